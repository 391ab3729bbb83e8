/*
 * Holds a course's guide and QR-code display settings and passes them through a Parcel in a fixed
 * field order. guidePageType is a dash-separated list of page codes. isAlwaysShow and isPaidShow
 * check that list for the codes "1" and "3".
 */
package sx.common.bean.goods

import android.os.Parcel
import android.os.Parcelable

data class CourseGuide(
    val hasGuide: Int,
    val qrCodeType: Int,
    val qrCodeUrl: String? = null,
    val inboundIntroduction: String? = null,
    val qrCodeTitle: String? = null,
    val popupIntroduction: String? = null,
    val guidePageType: String? = null,
) : Parcelable {
    /**
     * Reads follow writeToParcel's order exactly, and the five strings may each come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(hasGuide)
        parcel.writeInt(qrCodeType)
        parcel.writeString(qrCodeUrl)
        parcel.writeString(inboundIntroduction)
        parcel.writeString(qrCodeTitle)
        parcel.writeString(popupIntroduction)
        parcel.writeString(guidePageType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseGuide> {
        override fun createFromParcel(parcel: Parcel): CourseGuide {
            return CourseGuide(parcel)
        }

        override fun newArray(size: Int): Array<CourseGuide?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * "1-3" splits into ["1", "3"], a null guidePageType stays null, and an empty string gives
     * [""].
     */
    fun getPageTypes(): List<String>? = guidePageType?.split("-")

    /**
     * The match is on whole elements, so "13" does not count as "1", and a null list gives false.
     */
    val isAlwaysShow: Boolean
        get() = getPageTypes()?.contains("1") ?: false

    fun isPaidShow(): Boolean {
        return getPageTypes()?.contains("3") ?: false
    }

    /**
     * Only the value 1 counts as having a guide.
     */
    val isHasGuide: Boolean get() = hasGuide == 1
}
