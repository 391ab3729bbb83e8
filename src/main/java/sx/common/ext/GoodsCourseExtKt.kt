/*
 * Turns coupon, course, video and study-course fields into display text and view styling. Coupon
 * helpers map couponState, couponType, effectiveType and courseApplicableScope codes to Chinese
 * labels and route clicks. The view helpers each accept a possibly null view, decide its
 * visibility from flag fields, and then set text, text colour and a rounded or stroked background.
 * The video helpers derive a status label from liveState and playbackTranscodingState;
 * bindLiveVideoState also consults livingType and getDutyState.
 */
package sx.common.ext

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import app.base.ext.Format
import app.base.ext.convertDateFormat
import app.base.ext.getViewColor
import app.base.ext.hide
import app.base.ext.setCornerRadiiBackground
import app.base.ext.setRoundBackground
import app.base.ext.setStrokeBackground
import app.base.ext.setVisibleOrGone
import app.base.ext.show
import app.base.ext.viewDpToPx
import sx.common.CouponState
import sx.common.CourseType
import sx.common.R
import sx.common.bean.goods.CouponBean
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.requestBody.GoodsCoursesBody
import sx.common.bean.study.StudyCourse
import sx.common.bean.video.Video
import sx.common.view.LabelsView

/**
 * 优惠券状态对应的文字
 */
fun CouponBean.couponStateLabel(): String = when (couponState) {
    // Maps the states to "received", "used" and "expired". A pending coupon shows the claim action
    // instead. The when has no else, so every CouponState value must appear here.
    CouponState.RECEIVED -> "已领取"
    CouponState.USED -> "已使用"
    CouponState.EXPIRED -> "已过期"
    CouponState.PENDING -> "领取"
}

/**
 * Only RECEIVED and PENDING react; clicks on USED or EXPIRED coupons are ignored. RECEIVED opens
 * "/home/courses" with a GoodsCoursesBody carrying this couponNo under "params". PENDING leaves
 * the action to block.
 */
fun CouponBean.handleCouponClick(block: (CouponBean) -> Unit) {
    when (couponState) {
        CouponState.RECEIVED -> {
            navigate("/home/courses"){
                withParcelable("params", GoodsCoursesBody(couponNo = this@handleCouponClick.couponNo))
            }
        }
        CouponState.PENDING -> {
            block(this)
        }
        else -> {
        }
    }
}

/**
 * Only a PENDING coupon is changed, by writing the RECEIVED index into receiveState. Any other
 * state is left alone, so repeated calls have no further effect.
 */
fun CouponBean.markReceived() {
    if (couponState == CouponState.PENDING) {
        receiveState = CouponState.RECEIVED.index
    }
}

/**
 * “¥20.0”“7.5折”
 */
fun CouponBean.couponDiscountText(): String {
    // couponType 1 shows a fixed amount with a yuan sign, e.g. 20.0 gives "¥20.0". Any other type
    // shows discount followed by 折, e.g. 7.5 gives "7.5折".
    return if (couponType == 1) {
        "¥${fullMinusDiscountPrice}"
    }else{
        "${discount.toString()}折"
    }
}

/**
 * “满50元可用”
 */
fun CouponBean.couponUsableText(): String {
    // fullMinusMustPrice is the spending threshold, e.g. 50 gives "满50元可用".
    return "满${fullMinusMustPrice}元可用"
}

fun setTextPair(itemTitle: String?, itemContent: String?, view: TextView?) {
    // Joins both parts with a pipe. A null part is formatted as the text "null", e.g. ("A", null)
    // gives "A|null".
    view?.text = "%s|%s".format(itemTitle, itemContent)
}

fun CouponBean.applicableScopeText(): String {
    // 1 means all courses and 2 means some courses. Every other value falls back to the
    // by-category label.
    return when (courseApplicableScope) {
        1 -> "全部可用"
        2 -> "部分可用"
        else -> "按品类"
    }
}

/**
 * “2022-03-12至2022-04-14” “领取后14天”
 */
fun CouponBean.effectiveText(): String {
    // 1 means unlimited. 2 counts days after claiming, e.g. effectiveDay 14 gives "领取后14天". Any
    // other value prints an absolute range in DATE_PATTERN2, and a null end of the range prints as
    // "null".
    return when (effectiveType) {
        1 -> {
            "无限期"
        }
        2 -> {
            "领取后" + effectiveDay + "天"
        }
        else -> {
            "${effectiveStartTime?.convertDateFormat(Format.DATE_PATTERN2)}至${
                effectiveEndTime?.convertDateFormat(
                    Format.DATE_PATTERN2
                )
            }"
        }
    }
}

fun setTagText(show: Boolean, text: String?, vTag: TextView?) {
    // The tag is shown only when show is true and text is non-empty; otherwise the view is hidden.
    if (show && !text.isNullOrEmpty()) {
        vTag?.run {
            show()
            val radius = viewDpToPx(4).toFloat()
            // 只有右上角和右下角为圆角
            setCornerRadiiBackground(getViewColor(R.color.orange), floatArrayOf(0f, radius, 0f, radius))
            this.text = text
            setTextColor(getViewColor(R.color.white))
        }
    } else {
        vTag?.hide()
    }
}


/**
 * 课程类型标签
 */
fun CourseType.setCourseTypeLabel(view: TextView?) {
    // Shows the type's desc on a 2dp-rounded background. ALL uses colour 0, which is fully
    // transparent. Because the when has no else, a new CourseType must be added here.
    view?.run {
        text = this@setCourseTypeLabel.desc
        val color = when (this@setCourseTypeLabel) {
            CourseType.ALL -> 0
            CourseType.PUBLIC -> getViewColor(R.color.blue)
            CourseType.EXPERIENCE -> getViewColor(R.color.orange)
            CourseType.VIP -> getViewColor(R.color.colorPrimary)
            CourseType.CLASSIC -> getViewColor(R.color.green)
        }
        setRoundBackground(color, viewDpToPx(2))
    }
}

/**
 * 课程视频状态
 */
fun Video.setVideoStatusLabel(view: TextView) {
    val video = this
    view.show()

    // Primary colour applies when the video is marked last or is live, otherwise gray. It affects
    // only the replay and live branches, and liveState 1 always yields primary.
    val normalColor = if (video.isLast || video.liveState == 1)
        view.getViewColor(R.color.colorPrimary) else Color.GRAY

    // liveState 0 means finished: it shows "replay" when playbackTranscodingState is 1, else a
    // gray "not generated". liveState 1 means live. Any other value shows a gray "not started".
    when (video.liveState) {
        0-> {
            if (video.playbackTranscodingState == 1) {
                view.text = "回放"
                view.setStrokeBackground(normalColor, view.viewDpToPx(1), radius = view.viewDpToPx(2))
                view.setTextColor(normalColor)
            }else {
                view.text = "未生成"
                view.setStrokeBackground(Color.GRAY, view.viewDpToPx(1), radius = view.viewDpToPx(2))
                view.setTextColor(Color.GRAY)
            }

        }
        1->{
            view.text = "直播中"
            view.setStrokeBackground(normalColor, view.viewDpToPx(1), radius = view.viewDpToPx(2))
            view.setTextColor(normalColor)
        }
        else -> {
            view.text = "未开始"
            view.setStrokeBackground(Color.GRAY, view.viewDpToPx(1), radius = view.viewDpToPx(2))
            view.setTextColor(Color.GRAY)
        }
    }
}

//根据是否已购买、是否免费设置按钮文字和样式
fun GoodsCourse.setPurchaseButton(view: TextView?) {
    // isBuy 1 wins first: the button is disabled and labelled as purchased. Otherwise sellingType
    // 2 gives "join study" and any other type gives "buy now", both enabled. The radius 100 is
    // passed as-is, without dp conversion.
    view?.run {
        show()
        if (isBuy == 1) {//已购买
            isEnabled = false
            text = "已购买"
            setRoundBackground(getViewColor(R.color.color_ff8983), 100)
        } else if (sellingType == 2) {
            isEnabled = true
            text = "加入学习"
            setRoundBackground(getViewColor(R.color.colorPrimary), 100)
        } else {
            isEnabled = true
            text = "立即购买"
            setRoundBackground(getViewColor(R.color.colorPrimary), 100)
        }
    }
}

fun GoodsCourse.setPriceText(tvCurrentPrice: TextView?) {
    tvCurrentPrice?.run {
        val priceText: String
        // sellingType 2 is shown as a green "免费". Every other type shows sellingPrice after a yuan
        // sign in the primary colour.
        if (sellingType == 2) {
            this.setTextColor(getViewColor(R.color.green))
            priceText = "免费"
        } else {
            this.setTextColor(getViewColor(R.color.colorPrimary))
            priceText = "¥$sellingPrice"
        }
        setText(priceText)
    }
}

fun GoodsCourse.setStrikePrice(tvStrikePrice: TextView?) {
    tvStrikePrice?.run {
        // Shown only when showSellingPriceType is 1. Assigning flags replaces every existing paint
        // flag with just strike-through and anti-alias.
        if (showSellingPriceType == 1) {
            show()
            text = "¥%s".format(scribePrice)
            this.paint?.apply { flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG }
        } else {
            hide()
        }
    }
}

fun GoodsCourse.setLecturerInfo(
    container: View,
    title: TextView,
    subtitle: TextView
) {
    // Three cases. Both fields empty hides the container. A name without an introduction hides
    // title and puts the name in subtitle. Otherwise each view shows only if its own field is
    // non-empty, e.g. an empty name with intro "x" hides title and shows "x".
    if (lecturerName.isNullOrEmpty() && lecturerIntroduction.isNullOrEmpty()) {
        container.hide()
    } else if (!lecturerName.isNullOrEmpty() && lecturerIntroduction.isNullOrEmpty()) {
        container.show()
        title.hide()
        subtitle.text = lecturerName
    } else {
        container.show()
        title.setVisibleOrGone(!lecturerName.isNullOrEmpty())
        title.text = lecturerName
        subtitle.setVisibleOrGone(!lecturerIntroduction.isNullOrEmpty())
        subtitle.text = lecturerIntroduction
    }

}

/**
 * 展示优惠券标签
 * 满减券：无门槛显示“立减x”，否则显示“满x减y”
 * 折扣券：有门槛显示“满x打y折”，否则显示“y折”
 */
fun List<CouponBean>?.setCouponLabels(vCouponsLabels: LabelsView?) {
    // A null or empty list hides the view. For type 1, a threshold of 0 gives "立减" plus the
    // amount; otherwise it gives "满50.0减" plus the amount, since the Float threshold prints with a
    // decimal. For type 2, threshold 100 and discount 8.5 give "满100.0打8.5折", and a zero threshold
    // gives "8.5折". Any other type gets an empty label.
    if (!isNullOrEmpty()) {
        vCouponsLabels?.run {
            show()
            setData(this@setCouponLabels) { _, _, data ->
                if (data.couponType == 1) {
                    if (data.fullMinusMustPrice == 0f)
                        "立减" + data.fullMinusDiscountPrice
                    else
                        "满" + data.fullMinusMustPrice + "减" + data.fullMinusDiscountPrice
                } else if (data.couponType == 2) {
                    if (data.fullMinusMustPrice != 0f)
                        "满" + data.fullMinusMustPrice + "打" + data.discount + "折"
                    else
                        data.discount.toString() + "折"
                } else {
                    ""
                }
            }
        }
    } else {
        vCouponsLabels?.run {
            hide()
        }
    }

}

fun GoodsCourse.setRemainQuota(view: TextView?) {
    view?.run {
        // Both isSnapUp and showRemainNum == 1 are required; otherwise the view is hidden.
        if (isSnapUp && showRemainNum == 1) {
            show()
            text = "还剩名额%s人".format(remainLimitNum)
        } else {
            hide()
        }
    }
}

fun GoodsCourse.setStudyCount(view: TextView?) {
    view?.run {
        // Shown only when showStudyNum is 1, e.g. studyNum 30 gives "30人在学".
        if (showStudyNum == 1) {
            show()
            text = "%s人在学".format(studyNum)
        } else {
            hide()
        }
    }
}

/**
 * 直播状态
 */
fun Video.bindLiveVideoState(view: TextView) {
    val video = this
    view.show()
    // Branch order matters: liveState 0 and 1 are checked first, so livingType only decides videos
    // in other states. In the replay branch, the colour depends only on isLast. For livingType 2,
    // getDutyState -1 means not started, 0 means live and 1 means not generated. Other duty
    // values, or livingType other than 1 or 2, show the view but keep its previous text and style.
    when {
        video.liveState == 0 -> {
            if (video.playbackTranscodingState == 1) {
                val normalColor = if (video.isLast) view.getViewColor(R.color.colorPrimary) else Color.GRAY
                view.text = "回放"
                view.setStrokeBackground(normalColor, view.viewDpToPx(1), radius = view.viewDpToPx(2))
                view.setTextColor(normalColor)
            } else {
                view.text = "未生成"
                view.setStrokeBackground(Color.GRAY, view.viewDpToPx(1), radius = view.viewDpToPx(2))
                view.setTextColor(Color.GRAY)
            }
        }
        video.liveState == 1 -> {
            val normalColor = view.getViewColor(R.color.colorPrimary)
            view.text = "直播中"
            view.setStrokeBackground(normalColor, view.viewDpToPx(1), radius = view.viewDpToPx(2))
            view.setTextColor(normalColor)
        }
        video.livingType == 1 -> {
            view.text = "未开始"
            view.setStrokeBackground(Color.GRAY, view.viewDpToPx(1), radius = view.viewDpToPx(2))
            view.setTextColor(Color.GRAY)
        }
        video.livingType == 2 ->{
            when(video.getDutyState()){
                -1-> {
                    view.text = "未开始"
                    view.setStrokeBackground(Color.GRAY, view.viewDpToPx(1), radius = view.viewDpToPx(2))
                    view.setTextColor(Color.GRAY)
                }
                0-> {
                    val normalColor = view.getViewColor(R.color.colorPrimary)
                    view.text = "直播中"
                    view.setStrokeBackground(normalColor, view.viewDpToPx(1), radius = view.viewDpToPx(2))
                    view.setTextColor(normalColor)
                }
                1->{
                    view.text = "未生成"
                    view.setStrokeBackground(Color.GRAY, view.viewDpToPx(1), radius = view.viewDpToPx(2))
                    view.setTextColor(Color.GRAY)
                }
            }

        }
    }
}

/**
 * 服务期限
 */
fun StudyCourse.setServicePeriod(tvStudyCourseTime: TextView?) {
    tvStudyCourseTime?.run {
        // The view is hidden unless isEnable is set. Both service dates are formatted with
        // DATE_PATTERN2 and joined with 至.
        if (isEnable) {
            show()
            text = "%s至%s".format(
                serviceStart.convertDateFormat(Format.DATE_PATTERN2),
                serviceEnd.convertDateFormat(Format.DATE_PATTERN2)
            )
        } else {
            hide()
        }
    }
}

fun StudyCourse.setLecturerInfo(
    container: View,
    title: TextView,
    subtitle: TextView
) {
    // Applies the same three visibility cases as the GoodsCourse version: hide all, name in
    // subtitle, or each field in its own view.
    if (lecturerName.isNullOrEmpty() && lecturerIntroduction.isNullOrEmpty()) {
        container.hide()
    } else if (!lecturerName.isNullOrEmpty() && lecturerIntroduction.isNullOrEmpty()) {
        container.show()
        title.hide()
        subtitle.text = lecturerName
    } else {
        container.show()
        title.setVisibleOrGone(!lecturerName.isNullOrEmpty())
        title.text = lecturerName
        subtitle.setVisibleOrGone(!lecturerIntroduction.isNullOrEmpty())
        subtitle.text = lecturerIntroduction
    }
}

/**
 * 服务状态标签：0 未开始，2 已退费，3 已到期，1 不显示
 */
fun StudyCourse.setServiceStatus(serviceStatusTag: TextView?) {
    serviceStatusTag?.run {
        // States 0, 2 and 3 share the same styling: 10sp text in the primary colour with a 1dp
        // stroke. State 1 hides the tag. Any other value leaves the view exactly as it was.
        when (serviceStatus) {
            0 -> {
                show()
                text = "未开始"
                textSize = 10f
                setTextColor(getViewColor(R.color.colorPrimary))
                this.setStrokeBackground(
                    getViewColor(R.color.colorPrimary), viewDpToPx(1), radius = viewDpToPx(2)
                )
            }
            1 -> {
                hide()
            }
            2 -> {
                show()
                text = "已退费"
                textSize = 10f
                setTextColor(getViewColor(R.color.colorPrimary))
                this.setStrokeBackground(
                    getViewColor(R.color.colorPrimary), viewDpToPx(1), radius = viewDpToPx(2)
                )
            }
            3 -> {
                show()
                text = "已到期"
                textSize = 10f
                setTextColor(getViewColor(R.color.colorPrimary))
                this.setStrokeBackground(
                    getViewColor(R.color.colorPrimary), viewDpToPx(1), radius = viewDpToPx(2)
                )
            }
        }
    }
}
