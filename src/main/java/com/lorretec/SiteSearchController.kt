/*
 * Collects search hits for the current title into a concurrent queue of SITE_TYPE changes, and
 * owns the loading dialog and view-model state that the event handler works on. Both handleXml and
 * handleRaw send each video through add, which keeps only exact name matches and stamps each kept
 * video with its source key.
 */
package com.lorretec

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import com.github.tvbox.osc.bean.AbsXml
import com.github.tvbox.osc.bean.SourceBean
import com.github.tvbox.osc.bean.Video
import org.json.JSONObject
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

class LoadingHolder(val dialog: Dialog?) {
    var cancelled = false

    fun dismiss() = dialog?.dismiss()
}

class FlagViewModel(var flagState: Int = 0)

class SiteViewModel(var siteState: Int = 0)

/** Queues the search results as pending site changes. */
class SiteSearchController(activity: Activity) {

    var session: SearchSession? = null
    var resultsReady = false
    val flagViewModel by lazy { FlagViewModel() }
    val siteViewModel = SiteViewModel()
    private val loadingHolder = LoadingHolder(ProgressDialog(activity))
    /**
     * A concurrent queue lets a background session add entries while the main thread reads them.
     */
    private val queue = ConcurrentLinkedQueue<ChangeResData>()

    fun loadingHolder() = loadingHolder

    fun queue(): Queue<ChangeResData> = queue

    fun handleXml(xml: AbsXml, sourceKey: String, text: String) {
        xml.list?.videoList?.forEach { add(it, sourceKey, text) }
    }

    /** body: {"list": [{"id", "name"}...]} */
    fun handleRaw(body: String?, source: SourceBean, text: String) {
        // A null body throws NullPointerException, and a body without a list array throws
        // JSONException.
        val list = JSONObject(body!!).getJSONArray("list")
        for (i in 0 until list.length()) {
            val item = list.getJSONObject(i)
            add(Video(item.optString("id"), item.optString("name")), source.key, text)
        }
    }

    private fun add(video: Video, sourceKey: String, text: String) {
        // The match is exact: with the text Blue Moon, an item named blue moon is dropped.
        if (video.name == text) {
            video.sourceKey = sourceKey
            queue.add(ChangeResData(ChangeResData.SITE_TYPE, video))
        }
    }
}
