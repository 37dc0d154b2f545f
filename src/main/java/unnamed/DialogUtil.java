package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

/**
 * The dialogs of the carrier-billing screens.
 */
public class DialogUtil {

	/**
	 * Shows msg in a one-button ConfirmDialog. Type 1 ends the activity when the button is
	 * pressed; its result (1000, result=1, errorstr=msg) is set here. The Runnable is the task
	 * the caller had pending; the dialog does not run it.
	 */
	public static void exitDialog(Activity activity, String msg, Runnable task, int type) {
		// The result is set before the dialog shows, so it holds even if the activity ends some
		// other way.
		if (type == 1) {
			Intent intent = new Intent();
			intent.putExtra("result", 1);
			intent.putExtra("errorstr", msg);
			activity.setResult(1000, intent);
		}
		new ConfirmDialog(activity, type, msg).show();
	}

	/**
	 * Asks msg with a confirm and a cancel button; confirm sends okWhat to handler, cancel sends
	 * cancelWhat (-1: cancel only closes the dialog).
	 */
	public static void startConfirmDialog(Activity activity, String msg, final Handler handler,
			final int okWhat, final int cancelWhat) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ResourceUtil.GetResourceId(activity, "unicom_prompt", "string"));
		builder.setMessage(msg);
		builder.setPositiveButton(ResourceUtil.GetResourceId(activity, "unicom_confirm", "string"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handler.sendEmptyMessage(okWhat);
					}
				});
		builder.setNegativeButton(ResourceUtil.GetResourceId(activity, "unicom_cancel", "string"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (cancelWhat != -1) {
							handler.sendEmptyMessage(cancelWhat);
						}
					}
				});
		AlertDialog dialog = builder.create();
		// Neither back nor a tap outside closes the dialog, so one of the two buttons always
		// decides.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// On a finishing activity nothing is shown, and neither message is ever sent.
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Shows the progress dialog pd with msg.
	 */
	public static void startWaitDialog(String msg, ProgressDialog pd, Activity activity) {
		// Unlike startConfirmDialog, this does not check isFinishing. PayClickListener checks it
		// before calling.
		pd.setTitle(ResourceUtil.GetResourceId(activity, "unicom_waiting_title", "string"));
		pd.setMessage(msg);
		// Not cancellable, so whoever shows pd must dismiss it.
		pd.setCancelable(false);
		pd.show();
	}
}
