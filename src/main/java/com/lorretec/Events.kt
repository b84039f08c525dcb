/*
 * Event payloads, where ChangeResData types 0, 1 and 2 mark parse, flag and site changes.
 */
package com.lorretec

class ChangeEvent(val type: Int, val data: Any?, val message: String?)

class ChangeResData(val type: Int, val data: Any?) {
    companion object {
        const val PARSE_TYPE = 0
        const val FLAG_TYPE = 1
        const val SITE_TYPE = 2
    }
}

class EventMessage(val type: Int, val obj: Any?)
