/*
 * Holds one coupon's settings and receive state, and carries it between Android components through
 * a Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same order
 * and with the same types, because a Parcel has no field names. The nullable receiveState is
 * stored as a presence flag followed by its value. couponState is derived from receiveState each
 * time it is read.
 */
package sx.common.bean.goods

import android.os.Parcel
import android.os.Parcelable

import sx.common.CouponState

data class CouponBean(
    var receiveState: Int?,
    val couponNo: String,
    val couponName: String,
    val couponType: Int,
    val fullMinusMustPrice: Float,
    val fullMinusDiscountPrice: Float,
    val discountMaximumPrice: Float,
    val discount: Float,
    val courseApplicableScope: Int,
    val courseType: Int,
    val memberApplicableScope: Int,
    val memberType: Int,
    val issueNum: Int,
    val remainingNum: Int,
    val receiveLimitNum: Int,
    val receiveStartTime: String? = null,
    val receiveEndTime: String? = null,
    val effectiveType: Int,
    val effectiveDay: Int,
    val effectiveStartTime: String? = null,
    val effectiveEndTime: String? = null,
    val shareState: Int,
    val showRemainingState: Int,
    val courseIntroductionState: Int,
    val autoDistributionState: Int,
    ) : Parcelable {

    /**
     * Each read here mirrors a write in writeToParcel; reordering either side shifts every later
     * value. A flag of 0 yields a null receiveState and consumes no second int, while any other
     * flag reads the value next, so 1 then 5 gives 5. The double-bang asserts that couponNo and
     * couponName were written non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()) {
    }

    /**
     * receiveState is a var, so computing this on every access keeps it in step with later
     * reassignments.
     */
    val couponState: CouponState get() = CouponState.fromIndex(receiveState)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // presence flag first, then the value if there is one
        val state = receiveState
        if (state == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(state)
        }
        // The remaining fields follow in declaration order, matching the constructor's reads one
        // for one.
        parcel.writeString(couponNo)
        parcel.writeString(couponName)
        parcel.writeInt(couponType)
        parcel.writeFloat(fullMinusMustPrice)
        parcel.writeFloat(fullMinusDiscountPrice)
        parcel.writeFloat(discountMaximumPrice)
        parcel.writeFloat(discount)
        parcel.writeInt(courseApplicableScope)
        parcel.writeInt(courseType)
        parcel.writeInt(memberApplicableScope)
        parcel.writeInt(memberType)
        parcel.writeInt(issueNum)
        parcel.writeInt(remainingNum)
        parcel.writeInt(receiveLimitNum)
        // The optional time strings may be null here, and readString gives null back on the
        // reading side.
        parcel.writeString(receiveStartTime)
        parcel.writeString(receiveEndTime)
        parcel.writeInt(effectiveType)
        parcel.writeInt(effectiveDay)
        parcel.writeString(effectiveStartTime)
        parcel.writeString(effectiveEndTime)
        parcel.writeInt(shareState)
        parcel.writeInt(showRemainingState)
        parcel.writeInt(courseIntroductionState)
        parcel.writeInt(autoDistributionState)
    }

    /**
     * Zero means the contents carry no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android rebuilds instances through the name CREATOR, so naming the companion CREATOR exposes
     * it as the static field that the framework expects.
     */
    companion object CREATOR : Parcelable.Creator<CouponBean> {
        override fun createFromParcel(parcel: Parcel): CouponBean {
            return CouponBean(parcel)
        }

        /**
         * Every slot starts as null for the caller to fill.
         */
        override fun newArray(size: Int): Array<CouponBean?> {
            return arrayOfNulls(size)
        }
    }


}
