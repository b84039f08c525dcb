/*
 * Handles the HTTP response of one source's search for a given text, reading the body as a string
 * and routing it to the controller. The constructor used fixes kind: the (sourceBean, controller,
 * text) order parses type 0 sources as XML into AbsXml, while the (controller, sourceBean, text)
 * order always forwards the raw body. Failed requests are passed to ErrorHelper.
 */
package com.lorretec

import com.github.tvbox.osc.bean.AbsXml
import com.github.tvbox.osc.bean.SourceBean
import com.thoughtworks.xstream.XStream
import com.thoughtworks.xstream.io.xml.DomDriver
import com.thoughtworks.xstream.security.NoTypePermission
import com.thoughtworks.xstream.security.NullPermission
import com.thoughtworks.xstream.security.PrimitiveTypePermission
import okhttp3.Response

class SourceResponseParser : ResponseCallback {

    val controller: SiteSearchController
    val sourceBean: SourceBean
    val text: String

    // 0: parse according to the source type, otherwise hand the raw body to the controller
    val kind: Int

    constructor(sourceBean: SourceBean, controller: SiteSearchController, text: String) {
        this.kind = 0
        this.sourceBean = sourceBean
        this.controller = controller
        this.text = text
    }

    override fun handleResponse(result: CallbackResult) {
        when (kind) {
            0 -> {
                // Only type 0 sources are parsed as XML here; other types reach handleRaw as the
                // raw string.
                if (sourceBean.type == 0) {
                    val response = result.data as String?
                    try {
                        val xstream = XStream(DomDriver())
                        xstream.autodetectAnnotations(true)
                        xstream.processAnnotations(AbsXml::class.java)
                        xstream.ignoreUnknownElements()
                        // Permissions start from none and then admit only null, primitives,
                        // collections, String and classes in AbsXml's package or its subpackages,
                        // so the XML can map only onto these types.
                        xstream.addPermission(NoTypePermission.NONE)
                        xstream.addPermission(NullPermission.NULL)
                        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES)
                        xstream.allowTypeHierarchy(Collection::class.java)
                        xstream.allowTypes(arrayOf(String::class.java))
                        xstream.allowTypesByWildcard(arrayOf(AbsXml::class.java.`package`!!.name + ".**"))
                        var rep = response
                        // Empty year and state elements are filled with 0 before parsing, e.g.
                        // "<year></year>" becomes "<year>0</year>", so those fields get a value
                        // instead of empty text.
                        if (response != null && response.contains("<year></year>")) {
                            rep = response.replace("<year></year>", "<year>0</year>")
                        }
                        if (rep != null && rep.contains("<state></state>")) {
                            rep = rep.replace("<state></state>", "<state>0</state>")
                        }
                        // Any parse or cast failure lands in the catch below, and the controller
                        // is not called.
                        val absXml = xstream.fromXML(rep) as AbsXml
                        controller.handleXml(absXml, sourceBean.key, text)
                    } catch (th: Exception) {
                        // unparsable results are ignored
                    }
                } else {
                    controller.handleRaw(result.data as String?, sourceBean, text)
                }
            }
            else -> {
                controller.handleRaw(result.data as String?, sourceBean, text)
            }
        }
    }

    constructor(controller: SiteSearchController, sourceBean: SourceBean, text: String) {
        this.kind = 1
        this.controller = controller
        this.sourceBean = sourceBean
        this.text = text
    }

    /**
     * Only the result's message is reported; no controller method is called.
     */
    override fun validateResponse(result: CallbackResult) {
        ErrorHelper.report(result.message)
    }

    override fun convert(response: Response): Any {
        return readBody(response)
    }

    /**
     * The whole body is read into memory as a string; body!! throws if the response has none.
     */
    fun readBody(response: Response): String {
        return response.body!!.string()
    }
}
