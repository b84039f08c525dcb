/*
 * Robolectric tests that drive DetailActivity with EventBus ChangeEvents and check the results
 * through toasts, logs, dialogs, the controller's queue and EventMessages. Each test builds a
 * fresh detail activity with the title Blue Moon and the source key river, then destroys it so its
 * EventBus registration ends.
 */
package com.lorretec

import android.content.Intent
import com.github.tvbox.osc.bean.SourceBean
import com.github.tvbox.osc.bean.Video
import com.github.tvbox.osc.ui.activity.DetailActivity
import com.github.tvbox.osc.ui.activity.FastSearchActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.util.concurrent.*

/** Needs the stand-in sites, which the build starts. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val title = "Blue Moon"
    private val detail = buildActivity(DetailActivity::class.java, Intent().putExtra("title", title).putExtra("sourceKey", "river"))
    // This is a getter because controller is only set in onCreate, which runs in start().
    private val controller get() = detail.get().controller
    private val messages = ArrayList<String>()

    @Before
    fun start() {
        detail.setup()
    }

    @After
    fun stop() {
        detail.destroy()
    }

    @Subscribe
    fun on(message: EventMessage) {
        messages.add("${message.type} ${message.obj}")
    }

    private fun post(type: Int, data: Any?, message: String) = EventBus.getDefault().post(ChangeEvent(type, data, message))

    // Renders each queued video as its source key and id, for example hill h1.
    private fun queued() = controller.queue().map { "${(it.data as Video).sourceKey} ${it.data.id}" }

    private fun errors() = ShadowLog.getLogsForTag("ErrorHelper").map { it.msg }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun startHoldsThePlayingItemAndHandsEventsOn() {
        post(0, ChangeResData(ChangeResData.PARSE_TYPE, null), "handled")
        assertEquals("river", PlayerState.app().vodInfo!!.sourceKey)
        assertEquals("handled", toast())
    }

    @Test
    fun emptyDataSearchesTheOtherSourcesHomeFirst() {
        // Type 1 with emptyData is expected to show the loading dialog, mark results ready and
        // queue hits from hill, then lake.
        post(1, "emptyData", "failed")
        assertTrue(ShadowDialog.getLatestDialog().isShowing && controller.resultsReady)
        val done = CountDownLatch(1)
        // Because the background executor has one thread, this latch fires only after the search
        // queued before it has finished.
        EventBusHelper.attach(ThreadMode.BACKGROUND, done::countDown)
        assertTrue(done.await(30, TimeUnit.SECONDS))
        assertEquals(listOf("hill h1", "lake l1"), queued())
        assertEquals(listOf("moor: 404 Not Found"), errors())
    }

    @Test
    fun parserSkipsBadXmlAndHandsRawBodiesOn() {
        val xml = SourceBean("x", "X", "", 0, true)
        // Truncated XML is expected to add nothing and not to throw.
        SourceResponseParser(xml, controller, title).handleResponse(CallbackResult("<rss><list><video>", ""))
        // Built with the controller first, this parser is expected to take the JSON body and queue
        // item 2 under key x.
        SourceResponseParser(controller, xml, title).handleResponse(CallbackResult("""{"list": [{"id": "2", "name": "$title"}]}""", ""))
        SourceResponseParser(xml, controller, title).validateResponse(CallbackResult(null, "x: 500"))
        assertEquals(listOf("x 2"), queued())
        assertEquals(listOf("x: 500"), errors())
    }

    @Test
    fun otherDataFallsBackToTheSearchScreen() {
        controller.queue().add(ChangeResData(0, null))
        post(1, "other", "failed")
        assertEquals("视频播放失败,重新为你发起聚搜", toast())
        // The intent that DetailActivity started must carry the title on to FastSearchActivity.
        val search = buildActivity(FastSearchActivity::class.java, shadowOf(detail.get()).nextStartedActivity)
        assertEquals(title, search.setup().get().title)
        search.destroy()
        assertTrue(detail.get().isFinishing && controller.queue().isEmpty())
    }

    @Test
    fun changesArePostedAndASiteChangeResetsTheState() {
        EventBus.getDefault().register(this)
        // Four changes of types 0 to 3 are queued, and after the three posts one is expected to
        // remain.
        repeat(4) { controller.queue().add(ChangeResData(it, null)) }
        controller.loadingHolder().dialog!!.show()
        controller.flagViewModel.flagState = 2
        controller.siteViewModel.siteState = 3
        post(0, ChangeResData(ChangeResData.PARSE_TYPE, "p"), "parse")
        post(0, ChangeResData(ChangeResData.FLAG_TYPE, "f"), "flag")
        post(2, ChangeResData(ChangeResData.SITE_TYPE, "s"), "site")
        EventBus.getDefault().unregister(this)
        // Parse, flag and site changes come back as EventMessage types 21, 22 and 23, each with
        // its data.
        assertEquals(listOf("21 p", "22 f", "23 s"), messages)
        assertEquals("site", toast())
        assertEquals(1, controller.queue().size)
        // The site change is expected to dismiss the dialog and reset both states to zero.
        assertFalse(controller.loadingHolder().dialog!!.isShowing)
        assertEquals(0, controller.flagViewModel.flagState + controller.siteViewModel.siteState)
    }
}
