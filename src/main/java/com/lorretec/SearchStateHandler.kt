/*
 * Reacts to ChangeEvent callbacks for a playback-and-search flow, keeping its state on the
 * SiteSearchController and PlayerState. A type 1 event either starts a new multi-source
 * SearchSession (payload "emptyData") or reopens FastSearchActivity for the current title and
 * clears the controller's queue. Any other event carries a ChangeResData: it consumes the queue
 * head, shows the event message and reposts the payload on the default EventBus with a code chosen
 * by the change type.
 */
package com.lorretec

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.github.tvbox.osc.bean.SourceBean
import com.github.tvbox.osc.ui.activity.DetailActivity
import com.github.tvbox.osc.ui.activity.FastSearchActivity
import kotlin.jvm.internal.Lambda
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode

/**
 * Implemented as a one-argument Kotlin Lambda so it can be passed wherever a (ChangeEvent) -> Unit
 * is expected.
 */
class SearchStateHandler(private val controller: SiteSearchController) : Lambda<Unit>(1), (ChangeEvent) -> Unit {

    override fun invoke(event: ChangeEvent) {
        val data = event.data
        if (event.type == 1) {
            if (data == "emptyData") {
                val vodInfo = PlayerState.app().vodInfo
                val title = vodInfo?.name
                val sourceKey = PlayerState.app().vodInfo?.sourceKey
                val list: MutableList<SourceBean> = ArrayList()
                list.addAll(SourceRepository.get().sourceBeanList)
                val homeSource = SourceRepository.get().homeSourceBean
                // Removing and then inserting at index 0 keeps the home source exactly once and
                // first, e.g. sources [A, H, B] with home H become [H, A, B].
                list.remove(homeSource)
                list.add(0, homeSource!!)
                // The source now playing is dropped, so with current B the list becomes [H, A];
                // only searchable sources present in the search map then contribute their keys.
                list.remove(SourceRepository.get().getSource(sourceKey))
                val keys: MutableList<String?> = ArrayList()
                val searchEnableSources = SearchMapStore.searchMap()
                for (sourceBean in list) {
                    if (sourceBean.isSearchable && searchEnableSources.containsKey(sourceBean.key)) {
                        keys.add(sourceBean.key)
                    }
                }
                val session = SearchSession(keys, controller, title)
                // The session is kept on the controller and registered on the EventBus, so its
                // events are delivered on a background thread.
                controller.session = session
                EventBusHelper.attach(ThreadMode.BACKGROUND, session)
                try {
                    val loadingHolder = controller.loadingHolder()
                    val dialog = loadingHolder.dialog
                    // The dialog is shown only when it is not already showing, with cancelled
                    // reset first; any exception while getting or showing it is swallowed and the
                    // search continues.
                    if (!(dialog != null && dialog.isShowing)) {
                        loadingHolder.cancelled = false
                        loadingHolder.dialog!!.show()
                    }
                } catch (ignored: Exception) {
                }
                controller.resultsReady = true
            } else {
                // Any other type 1 payload is treated as a failed playback: a toast is shown and
                // FastSearchActivity is opened with the current title.
                ToastHelper.show("视频播放失败,重新为你发起聚搜")
                val playerState = PlayerState.app()
                val vodInfo = PlayerState.app().vodInfo
                val title = vodInfo?.name
                val intent = Intent(playerState, FastSearchActivity::class.java)
                intent.putExtra("title", title)
                // CLEAR_TOP brings an existing search activity forward instead of stacking a new
                // one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val context: Context? = ActivityStack.currentContext()
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context!!.startActivity(intent)
                val currentActivity = ActivityStack.currentActivity()
                // A DetailActivity on top is finished after the search screen is started.
                if (currentActivity is DetailActivity) {
                    ActivityStack.currentActivity().finish()
                }
                // Pending queue entries are discarded because a fresh search replaces them.
                controller.queue().clear()
            }
        } else {
            // Events other than type 1 must carry ChangeResData; any other payload throws
            // ClassCastException here.
            val changeData = data as ChangeResData
            // One queue entry is removed for every such event, whatever its change type.
            controller.queue().poll()
            ToastHelper.show(event.message)
            val changeType = changeData.type
            // The change type picks the EventBus code: parse posts 21, flag posts 22, site posts
            // 23; other types only consume the queue entry and show the toast.
            if (changeType == ChangeResData.PARSE_TYPE) {
                val message = EventMessage(21, changeData.data)
                EventBus.getDefault().post(message)
            } else if (changeType == ChangeResData.FLAG_TYPE) {
                // touches the lazily created flag view model
                controller.flagViewModel
                val message = EventMessage(22, changeData.data)
                EventBus.getDefault().post(message)
            } else if (changeType == ChangeResData.SITE_TYPE) {
                val loadingHolder = controller.loadingHolder()
                val dialog = loadingHolder.dialog
                if (dialog != null && dialog.isShowing) {
                    controller.loadingHolder().dismiss()
                }
                val message = EventMessage(23, changeData.data)
                EventBus.getDefault().post(message)
                // After a site change both view model states are reset to 0.
                controller.flagViewModel.flagState = 0
                controller.siteViewModel.siteState = 0
            }
        }
    }
}
