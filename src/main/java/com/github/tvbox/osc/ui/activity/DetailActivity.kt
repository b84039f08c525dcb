/*
 * Stores the item being played in the application state from the intent's title and sourceKey. It
 * then builds a SiteSearchController and a SearchStateHandler around it, and passes every
 * ChangeEvent posted on the default EventBus to that handler while the activity lives.
 * FastSearchActivity only shows the passed title as its window title.
 */
package com.github.tvbox.osc.ui.activity

import android.app.Activity
import android.os.Bundle
import com.github.tvbox.osc.bean.VodInfo
import com.lorretec.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** Plays an item. */
class DetailActivity : Activity() {

    lateinit var controller: SiteSearchController
    private lateinit var handler: SearchStateHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PlayerState.app().vodInfo = VodInfo(intent.getStringExtra("title"), intent.getStringExtra("sourceKey"))
        controller = SiteSearchController(this)
        handler = SearchStateHandler(controller)
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onChange(event: ChangeEvent) {
        handler(event)
    }

    override fun onDestroy() {
        // Unregistering first stops events from reaching a handler whose activity is being torn
        // down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}

class FastSearchActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
    }
}
