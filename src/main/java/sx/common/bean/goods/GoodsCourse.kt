/*
 * Holds one course product's sale, activity, lecturer and purchase data, and flattens it into an
 * Android Parcel so it can be passed between components. writeToParcel writes the fields in
 * constructor order, and CREATOR reads them back in the same order, so the two must be changed
 * together. Each nullable Int or nested object is preceded by an int flag, where 0 means null. The
 * coupon list also carries a count before its entries.
 */
package sx.common.bean.goods

import android.os.Parcel
import android.os.Parcelable
import sx.common.CourseType

data class GoodsCourse(val activityId: Int? = null, val courseNo: String, val courseName: String, val coverUrl: String? = null,
                       val watchType: Int, val courseType: Int, val sellingType: Int, val showSellingPriceType: Int,
                       val sellingPrice: Float, val scribePrice: Float, val studyNum: Int, val showStudyNum: Int,
                       val dutyStartDate: String? = null, val couponList: List<CouponBean>?, val isActivityCourse: Int,
                       val activityName: String? = null, val activityStartTime: String? = null, val activityEndTime: String? = null,
                       val remainLimitNum: Int, val totalLimitNum: Int, val showRemainNum: Int,
                       val lecturerNo: Int? = null, val lecturerName: String? = null, val lecturerIntroduction: String? = null,
                       val content: String? = null, var isCollected: Int, var isBuy: Int,
                       val courseGuide: CourseGuide? = null, var isSelected: Boolean) : Parcelable {

    /**
     * price is a body property, so it is not written to the parcel; a copy built by
     * createFromParcel starts again at sellingPrice.
     */
    var price: Float = sellingPrice

    /**
     * Computed on every read by mapping the raw courseType int through CourseType.fromIndex.
     */
    val type: CourseType get() = CourseType.fromIndex(courseType)

    val isLive: Boolean get() = watchType == 1      // 是否是直播课

    val isSnapUp: Boolean get() = isActivityCourse == 1     // 是否参与抢购


    override fun describeContents() = 0

    /**
     * The write order here is the whole format, with no field names or tags, so it must match
     * createFromParcel argument for argument.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // Presence flag first: an activityId of 7 writes 1 then 7, while null writes only 0.
            if (activityId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(activityId)
            }
            writeString(courseNo)
            writeString(courseName)
            // Nullable strings need no flag because Parcel.writeString accepts null and readString
            // returns it.
            writeString(coverUrl)
            writeInt(watchType)
            writeInt(courseType)
            writeInt(sellingType)
            writeInt(showSellingPriceType)
            writeFloat(sellingPrice)
            writeFloat(scribePrice)
            writeInt(studyNum)
            writeInt(showStudyNum)
            writeString(dutyStartDate)
            // Encoded as flag, size, then each coupon inline; two coupons write 1, 2, coupon,
            // coupon. An empty list writes 1, 0 and reads back as an empty list, not null.
            if (couponList == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(couponList.size)
                couponList.forEach { bean ->
                    bean.writeToParcel(this, flags)
                }
            }
            writeInt(isActivityCourse)
            writeString(activityName)
            writeString(activityStartTime)
            writeString(activityEndTime)
            writeInt(remainLimitNum)
            writeInt(totalLimitNum)
            writeInt(showRemainNum)
            if (lecturerNo == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(lecturerNo)
            }
            writeString(lecturerName)
            writeString(lecturerIntroduction)
            writeString(content)
            writeInt(isCollected)
            writeInt(isBuy)
            // The guide's fields follow its flag directly with no length, so CourseGuide.CREATOR
            // must read exactly what its writeToParcel writes.
            if (courseGuide == null) {
                writeInt(0)
            } else {
                writeInt(1)
                courseGuide.writeToParcel(this, flags)
            }
            // The Boolean is stored as 1 or 0 and read back as true for any nonzero int.
            writeInt(if (isSelected) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GoodsCourse> {
            // Kotlin evaluates the arguments left to right, which makes the reads follow the write
            // order. courseNo and courseName use !! because they are always written non-null.
            override fun createFromParcel(source: Parcel) = GoodsCourse(
                if (source.readInt() == 0) null as Int? else source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readFloat(),
                source.readFloat(),
                source.readInt(),
                source.readInt(),
                source.readString(),
                if (source.readInt() == 0) null
                else {
                    // Reads the count written before the coupons, presizes the list, then parses
                    // that many CouponBean records.
                    val len = source.readInt()
                    ArrayList<CouponBean>(len).apply {
                        for (i in 0 until len) {
                            add(CouponBean.CREATOR.createFromParcel(source))
                        }
                    }
                },
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                if (source.readInt() == 0) null as Int? else source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readInt(),
                if (source.readInt() == 0) null else CourseGuide.CREATOR.createFromParcel(source),
                source.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<GoodsCourse>(size)
        }
    }
}
