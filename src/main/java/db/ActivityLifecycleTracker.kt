package db

import android.app.Activity

/**
 * Keeps the activity that is in the foreground: set on resume, cleared when that activity pauses.
 */
class ActivityLifecycleTracker {

    var foregroundActivity: Activity? = null
        private set

    fun onActivityResumed(activity: Activity) {
        foregroundActivity = activity
    }

    fun onActivityPaused(activity: Activity) {
        if (foregroundActivity === activity) {
            foregroundActivity = null
        }
    }
}
