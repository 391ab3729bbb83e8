/*
 * Carries one course video or live session between Android components as a Parcelable. The parcel
 * constructor reads the 29 values in exactly the order writeToParcel writes them, so adding,
 * removing or reordering a property means changing both lists the same way; any mismatch shifts
 * every later value. Nullable Ints go through writeValue and readValue so that null survives the
 * trip, and each Boolean travels as one byte.
 */
package sx.common.bean.video

import android.os.Parcel
import android.os.Parcelable

/**
 * 课程视频（录播/直播值班）
 * @param type 0 点播, 1 直播, 2 百家云直播
 * @param liveState 0 结束, 1 直播中, 2 未开始
 * @param livingType 1 真直播, 2 伪直播
 * @param tryLength 试看时长(分钟)
 * @param length 时长(分钟)
 */
data class Video(
    val dutyId: Int = 0,
    val dutyName: String? = null,
    val dutyStartTime: String? = null,
    val dutyEndTime: String? = null,
    val fileName: String? = null,
    var fileUrl: String? = null,
    val type: Int = 0,
    val livingType: Int = 0,
    val liveState: Int = 0,
    val liveSellType: Int = 0,
    val playbackTranscodingState: Int = 0,
    val roomId: String? = null,
    val sessionId: Long = 0L,
    val token: String? = null,
    val sign: String? = null,
    val domain: String? = null,
    val tryLength: Int? = null,
    val length: Int? = null,
    var duration: Int = 0,
    var watchSchedule: Int = 0,
    var watchSchedulePercentage: Float = 0f,
    var recentlyWatch: Int = 0,
    val isLast: Boolean = false,
    var isCurLive: Boolean = false,
    val courseNo: String? = null,
    val courseName: String? = null,
    val courseType: Int? = null,
    val coverUrl: String? = null,
    val userName: String? = null,
) : Parcelable {
    /**
     * The argument order follows the primary constructor; a null Int read by readValue stays null
     * through the safe cast.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString()
    )

    /**
     * This order is the contract with the parcel constructor, from dutyId first to userName last.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(dutyId)
        parcel.writeString(dutyName)
        parcel.writeString(dutyStartTime)
        parcel.writeString(dutyEndTime)
        parcel.writeString(fileName)
        parcel.writeString(fileUrl)
        parcel.writeInt(type)
        parcel.writeInt(livingType)
        parcel.writeInt(liveState)
        parcel.writeInt(liveSellType)
        parcel.writeInt(playbackTranscodingState)
        parcel.writeString(roomId)
        parcel.writeLong(sessionId)
        parcel.writeString(token)
        parcel.writeString(sign)
        parcel.writeString(domain)
        // writeValue writes a type tag before the value, so a null tryLength or length reads back
        // as null, not 0.
        parcel.writeValue(tryLength)
        parcel.writeValue(length)
        parcel.writeInt(duration)
        parcel.writeInt(watchSchedule)
        parcel.writeFloat(watchSchedulePercentage)
        parcel.writeInt(recentlyWatch)
        // 1 for true and 0 for false; the reader treats any nonzero byte as true.
        parcel.writeByte(if (isLast) 1 else 0)
        parcel.writeByte(if (isCurLive) 1 else 0)
        parcel.writeString(courseNo)
        parcel.writeString(courseName)
        // courseType is nullable like tryLength, so it also uses writeValue.
        parcel.writeValue(courseType)
        parcel.writeString(coverUrl)
        parcel.writeString(userName)
    }

    /**
     * 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that it appears as the static CREATOR field the Parcelable
     * framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video {
            return Video(parcel)
        }

        override fun newArray(size: Int): Array<Video?> {
            return arrayOfNulls(size)
        }
    }
}
