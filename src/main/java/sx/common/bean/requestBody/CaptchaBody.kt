/*
 * Mutable holder of a phone number plus optional password and code that can be passed through an
 * Android Parcel. writeToParcel and CREATOR must handle the three strings in the same order.
 */
package sx.common.bean.requestBody

import android.os.Parcel
import android.os.Parcelable

data class CaptchaBody(var cellPhone: String, var password: String? = null, var code: String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes cellPhone, password, then code; createFromParcel reads them back in exactly this
     * order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(cellPhone)
        out.writeString(password)
        out.writeString(code)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CaptchaBody> = object : Parcelable.Creator<CaptchaBody> {
            // The !! on the first read means a parcel holding a null cellPhone throws here.
            override fun createFromParcel(parcel: Parcel) = CaptchaBody(parcel.readString()!!, parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<CaptchaBody?> = arrayOfNulls(size)
        }
    }
}
