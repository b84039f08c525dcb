/*
 * Maps an XStream document whose root is rss onto a list of Video items, with each repeated video
 * element becoming one entry in videoList.
 */
package com.github.tvbox.osc.bean

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamImplicit

@XStreamAlias("rss")
class AbsXml {
    var list: VideoList? = null
}

class VideoList {
    @XStreamImplicit(itemFieldName = "video")
    var videoList: List<Video>? = null
}

class Video(var id: String? = null, var name: String? = null) {
    var year = 0
    var state = 0
    var sourceKey: String? = null
}
