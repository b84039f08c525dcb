/*
 * Tracks live activities in creation order through the lifecycle callbacks that PlayerState
 * registers, so the newest activity is always at the end of the list.
 */
package com.lorretec

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

object ActivityStack : Application.ActivityLifecycleCallbacks {

    private val activities = ArrayList<Activity>()

    /**
     * Returns null when no activity is alive.
     */
    fun currentContext(): Context? = activities.lastOrNull()

    /**
     * Throws NoSuchElementException when the list is empty, unlike currentContext.
     */
    fun currentActivity(): Activity = activities.last()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
