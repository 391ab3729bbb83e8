package sx.common.bean

import sx.common.LinkAppPage
import sx.common.LinkType

/**
 * 弹框信息
 */
data class DialogInfo (
        //弹窗key
        val dialogNo: String,
        //弹窗标题
        val dialogTitle: String,
        //弹窗图片地址
        val dialogPicture: String?,
        //链接类型
        val linkType: Int,
        //app内页面
        val linkApppage: Int,
        //链接课程编号
        val linkCourseNo:String? = null,
        //课程标签列表
        val labelIdList:List<Int>? = null,
        //外链跳转路径
        val externalLink:String? = null,
) {
        /**
         * Converts the stored Int code into a LinkAppPage through fromCode on every read; the
         * result is not kept.
         */
        val linkAppPageMenu: LinkAppPage
                get() = LinkAppPage.fromCode(linkApppage)
        
        /**
         * Same conversion for linkType, through LinkType.fromCode.
         */
        val linkTypeMenu: LinkType
                get() = LinkType.fromCode(linkType)
}
