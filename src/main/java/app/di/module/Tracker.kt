package app.di.module

import android.app.Activity

/**
 * Keeps the app's live activities in the order they were last shown; a destroyed one drops out.
 */
class Tracker {
    val activities = mutableListOf<Activity>()

    fun trackActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isDestroyed) activities.add(activity)
    }

    companion object {
        val instance = Tracker()
    }
}
