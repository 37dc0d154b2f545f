/*
 * Lists running services through ActivityManager as ServiceInfo entries that hold the class name,
 * the package and an explicit Intent. The other two methods scan such a list for this app's
 * NetworkStateService, either to report whether it is there or to stop it. They see only what the
 * list held when it was built.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.torbero.seer.entity.ServiceInfo;
import com.torbero.seer.service.NetworkStateService;

import java.util.ArrayList;
import java.util.List;

/** Finds and stops the app's network-watching service (NetworkStateService). */
public class ServiceUtil {

	/** The services running now. */
	public static ArrayList<ServiceInfo> getRunningServiceInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 services are returned, so a running service beyond that number is missed.
		List<ActivityManager.RunningServiceInfo> running = am.getRunningServices(100);
		ArrayList<ServiceInfo> list = new ArrayList<ServiceInfo>();
		if (running != null) {
			for (ActivityManager.RunningServiceInfo rsi : running) {
				ServiceInfo info = new ServiceInfo();
				info.setServiceName(rsi.service.getClassName());
				info.setPkgName(rsi.service.getPackageName());
				// The Intent names only the component, so stopService reaches exactly that
				// service.
				info.setIntent(new Intent().setComponent(rsi.service));
				list.add(info);
			}
		}
		return list;
	}

	/** Whether this app's NetworkStateService is among the given services. */
	public static boolean isExists(Context context, ArrayList<ServiceInfo> list) {
		for (ServiceInfo info : list) {
			if (isNetworkStateService(context, info)) {
				return true;
			}
		}
		return false;
	}

	/** Stops this app's NetworkStateService where it is among the given services. */
	public static void stopServiceMethod(Context context, ArrayList<ServiceInfo> list) {
		for (ServiceInfo info : list) {
			if (isNetworkStateService(context, info)) {
				// Each matching entry gets its own stopService call.
				context.stopService(info.getIntent());
			}
		}
	}

	private static boolean isNetworkStateService(Context context, ServiceInfo info) {
		// The package and the class name must both match, so a class with the same name in another
		// app is not counted.
		return context.getPackageName().equals(info.getPkgName())
				&& NetworkStateService.class.getName().equals(info.getServiceName());
	}
}
