/*
 * An Application that stores itself in a static instance and registers ActivityStack, so app()
 * throws if it is called before onCreate has run.
 */
package com.lorretec

import android.app.Application
import com.github.tvbox.osc.bean.VodInfo

class PlayerState : Application() {

    var vodInfo: VodInfo? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(ActivityStack)
    }

    companion object {
        private lateinit var instance: PlayerState

        fun app(): PlayerState = instance
    }
}
