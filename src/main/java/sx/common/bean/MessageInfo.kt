/*
 * Holds a message record that can be passed through Android Parcels. writeToParcel writes the
 * fields in declaration order, and CREATOR.createFromParcel reads them back in that same order, so
 * both must change together. The computed properties turn the integer codes into LinkAppPage and
 * LinkType through fromCode, and readState stays mutable so the read status can change after
 * creation.
 */
package sx.common.bean

import android.os.Parcel
import android.os.Parcelable
import sx.common.LinkAppPage
import sx.common.LinkType

data class MessageInfo(
    val messageNo: String,
    val title: String? = null,
    val content: String,
    val linkTitle: String? = null,
    val linkType: Int,
    val linkApppage: Int,
    val linkCourseNo: String? = null,
    val labelIdList: List<Int>? = null,
    val externalLink: String? = null,
    val timeStamp: Long = 0,
    var readState: Int
) : Parcelable {

    val linkAppPageMenu: LinkAppPage get() = LinkAppPage.fromCode(linkApppage)

    val linkTypeMenu: LinkType get() = LinkType.fromCode(linkType)

    /**
     * Only a readState of exactly 2 counts as read; every other value reads as unread.
     */
    val isRead: Boolean get() = readState == 2

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(messageNo)
        out.writeString(title)
        out.writeString(content)
        out.writeString(linkTitle)
        out.writeInt(linkType)
        out.writeInt(linkApppage)
        out.writeString(linkCourseNo)
        // A flag marks whether the list is present: null writes 0, otherwise 1, then the count,
        // then each id. For example, [4, 7] writes 1, 2, 4, 7.
        if (labelIdList == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(labelIdList.size)
            for (labelId in labelIdList) {
                out.writeInt(labelId)
            }
        }
        out.writeString(externalLink)
        out.writeLong(timeStamp)
        out.writeInt(readState)
    }

    companion object CREATOR : Parcelable.Creator<MessageInfo> {
        /**
         * The !! on messageNo and content throws if a null string was written for either.
         */
        override fun createFromParcel(parcel: Parcel): MessageInfo = MessageInfo(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null
            else {
                val size = parcel.readInt()
                ArrayList<Int>(size).apply {
                    for (i in 0 until size) {
                        add(parcel.readInt())
                    }
                }
            },
            parcel.readString(),
            parcel.readLong(),
            parcel.readInt()
        )

        override fun newArray(size: Int): Array<MessageInfo?> = arrayOfNulls(size)
    }
}
