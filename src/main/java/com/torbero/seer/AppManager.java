package com.torbero.seer;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The stack of open screens: BaseActivity and BaseFragmentActivity add themselves when created and
 * leave when destroyed, and a screen can close every open instance of another screen by its class.
 */
public class AppManager {
    private static AppManager appManager;
    /**
     * Only getAppManager is synchronized; this list is not.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (appManager == null) {
            appManager = new AppManager();
        }
        return appManager;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Takes activity off the stack and finishes it unless it is finishing already. */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removed first, so removing it again when it is destroyed finds nothing.
            activities.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every open instance of cls. */
    public void finishActivity(Class<?> cls) {
        // Iterator.remove takes matches off while walking the list. List.remove inside a for-each
        // would throw ConcurrentModificationException.
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            // Matches the exact class only, so subclasses of cls stay open.
            if (activity.getClass().equals(cls)) {
                it.remove();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
