/*
 * Carries one course's details and makes them Parcelable, so an Android Parcel can store the
 * course and rebuild it. writeToParcel writes the fields in declaration order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together. The nullable lecturer number travels behind a presence flag.
 */
package sx.common.bean.study

import android.os.Parcel
import android.os.Parcelable
import sx.common.CourseType

data class StudyCourse(
  val courseNo: String,
  val courseName: String,
  val courseCoverUrl: String,
  val courseType: Int,
  val courseVideoType: Int,
  val serviceStatus: Int,
  val serviceStart: String,
  val serviceEnd: String,
  val totalLesson: Int,
  val courseStartDate: String? = null,
  val courseState: Int,
  val completeLesson: Int,
  val watchPercent: Float,
  val lecturerNo: Int? = null,
  val lecturerName: String? = null,
  val lecturerIntroduction: String? = null
) :
  Parcelable {
  /**
   * Reads values by position only, so any change in order or type here or in writeToParcel shifts
   * every later field; the `!!` reads throw if those strings arrive as null.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readInt(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readInt(),
    parcel.readString(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readFloat(),
    // a leading 0 marks a missing lecturer number
    if (parcel.readInt() == 0) null else parcel.readInt(),
    parcel.readString(),
    parcel.readString()
  )

  val type: CourseType get() = CourseType.fromIndex(courseType)
  /**
   * Only a serviceStatus of exactly 1 counts as enabled; 0, 2 or any other value does not.
   */
  val isEnable: Boolean get() = serviceStatus == 1
  val isLive: Boolean get() = courseVideoType == 1

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(courseNo)
    parcel.writeString(courseName)
    parcel.writeString(courseCoverUrl)
    parcel.writeInt(courseType)
    parcel.writeInt(courseVideoType)
    parcel.writeInt(serviceStatus)
    parcel.writeString(serviceStart)
    parcel.writeString(serviceEnd)
    parcel.writeInt(totalLesson)
    parcel.writeString(courseStartDate)
    parcel.writeInt(courseState)
    parcel.writeInt(completeLesson)
    parcel.writeFloat(watchPercent)
    // Writes 0 alone for a missing number, or 1 followed by the number, so lecturer 42 becomes 1
    // then 42.
    if (lecturerNo == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(lecturerNo)
    }
    parcel.writeString(lecturerName)
    parcel.writeString(lecturerIntroduction)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<StudyCourse> {
    override fun createFromParcel(parcel: Parcel): StudyCourse {
      return StudyCourse(parcel)
    }

    override fun newArray(size: Int): Array<StudyCourse?> {
      return arrayOfNulls(size)
    }
  }
}
