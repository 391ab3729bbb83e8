/*
 * Holds a navigation entry's name, icon, labels and integer link codes, which the getters map
 * through fromCode on every read.
 */
package sx.common.bean.goods

import sx.common.LinkAppPage
import sx.common.LinkType

data class NavigationBean(
    val name: String? = null,
    val icon: String? = null,
    val linkType: Int = 1,
    val linkApppage: Int = 1,
    val labelIdList: MutableList<Int>? = null
) {
    val linkAppPageMenu: LinkAppPage
        get() = LinkAppPage.fromCode(linkApppage)

    val linkTypeMenu: LinkType
        get() = LinkType.fromCode(linkType)
}
