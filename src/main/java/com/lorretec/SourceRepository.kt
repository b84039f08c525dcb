/*
 * Parses the bundled sources.json once, on the first get(), into an ordered list of SourceBean
 * plus an optional home source. SearchMapStore builds a key-indexed map from that list on first
 * use.
 */
package com.lorretec

import com.github.tvbox.osc.bean.SourceBean
import org.json.JSONObject

/** The sources in sources.json. */
class SourceRepository private constructor() {

    val sourceBeanList: List<SourceBean>
    val homeSourceBean: SourceBean?

    init {
        // A missing resource, or any site lacking key, name, api, type or searchable, throws, so
        // get() fails.
        val json = JSONObject(SourceRepository::class.java.getResource("/sources.json")!!.readText())
        val sites = json.getJSONArray("sites")
        sourceBeanList = (0 until sites.length()).map {
            val site = sites.getJSONObject(it)
            SourceBean(site.getString("key"), site.getString("name"), site.getString("api"),
                site.getInt("type"), site.getBoolean("searchable"))
        }
        homeSourceBean = getSource(json.optString("home"))
    }

    /**
     * With duplicate keys the first site wins here, while associateByTo in SearchMapStore keeps
     * the last.
     */
    fun getSource(key: String?): SourceBean? = sourceBeanList.firstOrNull { it.key == key }

    companion object {
        private val instance by lazy { SourceRepository() }

        fun get() = instance
    }
}

object SearchMapStore {
    private val searchMap by lazy { SourceRepository.get().sourceBeanList.associateByTo(LinkedHashMap()) { it.key } }

    fun searchMap() = searchMap
}
