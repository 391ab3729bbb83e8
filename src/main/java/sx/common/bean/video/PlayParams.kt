/*
 * Carries a course number, optional cover URL and optional video through Android parcels; the
 * parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package sx.common.bean.video

import android.os.Parcel
import android.os.Parcelable

data class PlayParams(val courseNo: String, var coverUrl: String? = null, val video: Video? = null): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { Video.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(courseNo)
        parcel.writeString(coverUrl)
        if (video == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            video.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlayParams> {
        override fun createFromParcel(parcel: Parcel): PlayParams {
            return PlayParams(parcel)
        }

        override fun newArray(size: Int): Array<PlayParams?> {
            return arrayOfNulls(size)
        }
    }
}
