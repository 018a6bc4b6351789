/*
 * Keeps a process-wide map from activity hash code to activity so other code can look up the
 * foreground activity. register() seeds the map with the first activity and subscribes to
 * application lifecycle callbacks. After that, created, started and resumed events move
 * currentHash to that activity, and finishing activities are dropped on pause, stop or destroy.
 * When the map becomes empty the tracker unsubscribes, clears itself and drops the singleton, so
 * the next getInstance() builds a fresh tracker that must be registered again.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

public final class ActivityStateTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Keyed by hashOf(activity); it stays null until register() runs, which is how register() and
     * the lookups tell whether tracking has started.
     */
    private SparseArray activities;
    private SparseArray pendingActivities;
    private int initialHash;
    private int currentHash;

    private static ActivityStateTracker instance;

    public synchronized static ActivityStateTracker getInstance() {
        if (instance == null) {
            instance = new ActivityStateTracker();
        }
        return instance;
    }

    private synchronized void unregisterAndReset(Application app) {
        if (activities != null) {
            activities.clear();
        }
        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(this);
        }
        instance = null;
    }

    public static int hashOf(Activity activity) {
        if (activity != null) {
            return activity.hashCode();
        } else {
            return 0;
        }
    }

    /**
     * Clears currentHash if it names the removed activity, then removes the entry; removing the
     * last entry tears the tracker down through unregisterAndReset.
     */
    private synchronized void removeActivity(Activity activity) {
        final int hash = hashOf(activity);
        if (currentHash == hash) {
            currentHash = 0;
        }
        if (activities != null) {
            activities.remove(hash);
            if (activities.size() <= 0) {
                unregisterAndReset(activity != null ? activity.getApplication() : null);
            }
        }
    }

    public Activity getActivityByHash(int hash) {
        SparseArray activities = this.activities;
        if (activities != null) {
            return (Activity) activities.get(hash);
        } else {
            return null;
        }
    }

    /**
     * Only the first call with a non-null activity does anything; later calls are ignored while
     * the map exists, even for other activities.
     */
    public synchronized void register(Activity activity) {
        if (activity == null ) {
            return;
        }
        if (activities == null) {
            currentHash = hashOf(activity);
            initialHash = currentHash;

            activities = new SparseArray();
            activities.put(currentHash, activity);

            pendingActivities = null;
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public Activity getCurrentActivity() {
        SparseArray activities = this.activities;
        if (activities != null) {
            return (Activity) activities.get(currentHash);
        } else {
            return null;
        }
    }

    public int getCurrentActivityHash() {
        return currentHash;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every activity created after register() is added to the map and made current.
        currentHash = hashOf(activity);
        SparseArray activities = this.activities;
        if (activities != null) {
            activities.put(currentHash, activity);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Finishing activities leave the map as soon as they pause instead of waiting for destroy,
        // except the last one: the activity it may be starting is created only after this pause.
        if (activity != null && activity.isFinishing() && activities != null && activities.size() > 1) {
            removeActivity(activity);
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        currentHash = hashOf(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        currentHash = hashOf(activity);
    }

    /**
     * Finishing activities that onActivityPaused kept, such as the last one in the map, are
     * removed here.
     */
    @Override
    public final void onActivityStopped(Activity activity) {
        if (activity != null && activity.isFinishing()) {
            removeActivity(activity);
        }
    }
}
