/*
 * Holds a banner's image and link settings, and turns the raw integer codes into LinkAppPage and
 * LinkType values through fromCode on every read.
 */
package sx.common.bean.goods

import sx.common.LinkAppPage
import sx.common.LinkType

data class BannerBean(
    val thumbnailAddress: String? = null,
    val linkType: Int = 0,
    val linkApppage: Int = 0,
    val linkCourseNo: String? = null,
    val externalLink: String? = null,
    val labelIdList: List<Int>? = null,
) {
    val linkAppPageMenu: LinkAppPage
        get() = LinkAppPage.fromCode(linkApppage)
    val linkTypeMenu: LinkType
        get() = LinkType.fromCode(linkType)
}
