/*
 * Plain holders for a search source and for the item now playing.
 */
package com.github.tvbox.osc.bean

/** type 0 answers searches in XML */
class SourceBean(var key: String, var name: String, var api: String, var type: Int, var isSearchable: Boolean)

class VodInfo(var name: String?, var sourceKey: String?)
