/*
 * Runs per-source searches over HTTP and reports each outcome to a ResponseCallback. SearchSession
 * walks its keys in order and resolves each one through SourceRepository. It requests that
 * source's API with the encoded title, then hands either the converted body to handleResponse or
 * an error message to validateResponse. EventBusHelper decides whether a session runs on one
 * shared background thread or on the caller's thread.
 */
package com.lorretec

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.greenrobot.eventbus.ThreadMode
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.Executors

class CallbackResult(val data: Any?, val message: String?)

interface ResponseCallback {
    fun handleResponse(result: CallbackResult)
    fun validateResponse(result: CallbackResult)
    fun convert(response: Response): Any
}

object EventBusHelper {
    /**
     * With one thread, background jobs run one at a time in submission order, so a job queued
     * after a session starts only once that session ends.
     */
    private val background = Executors.newSingleThreadExecutor()

    /** BACKGROUND and ASYNC run off the calling thread. */
    fun attach(mode: ThreadMode, session: Runnable) {
        if (mode == ThreadMode.BACKGROUND || mode == ThreadMode.ASYNC) {
            background.execute(session)
        } else {
            session.run()
        }
    }
}

class SearchSession(private val keys: List<String?>, private val controller: SiteSearchController, title: String?) : Runnable {
    private val text = title.orEmpty()
    /**
     * For the title Blue Moon this gives Blue+Moon, so the request becomes api?wd=Blue+Moon.
     */
    private val query = URLEncoder.encode(text, "UTF-8")

    override fun run() {
        for (key in keys) {
            // Null or unknown keys are skipped without any report.
            val source = SourceRepository.get().getSource(key) ?: continue
            val callback = SourceResponseParser(source, controller, text)
            try {
                client.newCall(Request.Builder().url("${source.api}?wd=$query").build()).execute().use {
                    if (it.isSuccessful) {
                        callback.handleResponse(CallbackResult(callback.convert(it), it.message))
                    } else {
                        // A non-2xx reply gives, for example, "moor: 404 Not Found".
                        callback.validateResponse(CallbackResult(null, "${source.key}: ${it.code} ${it.message}"))
                    }
                }
            } catch (e: IOException) {
                callback.validateResponse(CallbackResult(null, "${source.key}: $e"))
            }
        }
    }

    companion object {
        /**
         * One client is shared by every session.
         */
        private val client = OkHttpClient()
    }
}
