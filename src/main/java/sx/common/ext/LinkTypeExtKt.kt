/*
 * Turns a link descriptor into an in-app action. The descriptor is a LinkType plus a LinkAppPage,
 * with optional label list, url, title, course number and MainViewModel. canOpen checks the same
 * inputs that openLink relies on, so a caller can test a link before acting on it. openLink then
 * switches a main tab through the view model, routes to a path with navigate, or opens WebActivity
 * on the current top activity.
 */
package sx.common.ext

import sx.common.LinkAppPage
import sx.common.LinkType
import sx.common.bean.requestBody.GoodsCoursesBody
import sx.common.ui.WebActivity
import sx.common.util.ActivityTask
import sx.common.vm.MainViewModel

/**
 * Returns false only when a required input is missing: the model for the three tab pages, a
 * non-empty courseNo for COURSE_DETAIL, or a non-empty url for URL. For example, COURSE_DETAIL
 * with courseNo "" gives false.
 */
fun LinkType.canOpen(linkAppPage: LinkAppPage, url: String?, courseNo: String?, model: MainViewModel?): Boolean {
    return when (this) {
        LinkType.APP_PAGE -> when (linkAppPage) {
            LinkAppPage.CLASSIFY,
            LinkAppPage.STUDY,
            LinkAppPage.MINE -> model != null //切换主界面 Tab 需要 MainViewModel
            else -> true
        }
        LinkType.COURSE_LIST -> true //跳转课程列表
        LinkType.COURSE_DETAIL -> !courseNo.isNullOrEmpty() //跳转课程详情
        LinkType.URL -> !url.isNullOrEmpty() //打开 H5 页面
    }
}

fun LinkType.openLink(
    linkAppPage: LinkAppPage,
    labelIdList: List<Int>? = null,
    url: String? = null,
    title: String? = null,
    courseNo: String? = null,
    model: MainViewModel? = null
) {
    when (this) {
        LinkType.APP_PAGE -> {
            when (linkAppPage) {
                //分类 Tab 主界面
                LinkAppPage.CLASSIFY -> model?.selectItemOne()
                //学习 Tab 主界面
                LinkAppPage.STUDY -> model?.selectItemTwo()
                //我的 Tab 主界面
                LinkAppPage.MINE -> model?.selectItemThree()
                //限时抢购
                LinkAppPage.SNAP_UP -> navigate("/home/snap_up")
                //限时领取
                LinkAppPage.COUPON_RECEIVE -> navigate("/home/coupon_receive")
                //我的优惠
                LinkAppPage.COUPON_MINE -> navigate("/home/coupon")
                //浏览历史
                LinkAppPage.HISTORY -> navigate("/mine/history")
                //消息通知
                LinkAppPage.MSG -> navigate("/mine/messages")
                else -> {}
            }
        }
        LinkType.COURSE_LIST -> navigate("/home/courses") {
            // A null labelIdList becomes an empty mutable list, so the parcelled body always
            // carries a list.
            val body = GoodsCoursesBody(labelIdList = labelIdList?.toMutableList() ?: mutableListOf())
            withParcelable("params", body)
        }
        LinkType.COURSE_DETAIL -> if (!courseNo.isNullOrEmpty()) {
            navigate("/home/course_detail") {
                withString("course_no", courseNo)
            }
        }
        LinkType.URL -> if (!url.isNullOrEmpty()) {
            // If ActivityTask has no top activity, the web page is not opened and nothing else
            // happens.
            ActivityTask.instanceLazy.getTopActivity()?.also { activity ->
                WebActivity.start(activity, url, title)
            }
        }
    }
}
