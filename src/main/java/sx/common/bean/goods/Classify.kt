/*
 * Represents a category tree node that can be passed through an Android Parcel. writeToParcel
 * writes the fields in a fixed order, putting a 0/1 presence flag before each nullable value.
 * CREATOR reads them back in exactly that order and recurses into the children, so any change to
 * the writer must be matched in the reader.
 */
package sx.common.bean.goods

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class Classify(
    val id: Int = 0,
    val groupId: Int = 0,
    val parentId: Int? = null,
    val groupName: String,
    val level: Int? = null,
    val sort: Int? = null,
    val childList: List<Classify>? = null,
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Classify> = object : Parcelable.Creator<Classify> {
            override fun createFromParcel(parcel: Parcel): Classify {
                val id = parcel.readInt()
                val groupId = parcel.readInt()
                // A flag of 0 means null with no value after it, and 1 means the value follows;
                // for example, parentId 5 is written as 1, 5 and read back as 5.
                val parentId = if (parcel.readInt() == 0) null else parcel.readInt()
                val groupName = parcel.readString()!!
                val level = if (parcel.readInt() == 0) null else parcel.readInt()
                val sort = if (parcel.readInt() == 0) null else parcel.readInt()
                // Each child is read by calling this same method, so the subtree is rebuilt
                // depth-first in the order writeToParcel wrote it.
                val childList = if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    val list = ArrayList<Classify>(size)
                    for (i in 0 until size) {
                        list.add(createFromParcel(parcel))
                    }
                    list
                }
                return Classify(id, groupId, parentId, groupName, level, sort, childList)
            }

            override fun newArray(size: Int): Array<Classify?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(groupId)
        if (parentId == null) {
            out.writeInt(0)
        }else{
            out.writeInt(1)
            out.writeInt(parentId)
        }
        out.writeString(groupName)
        if (level == null) {
            out.writeInt(0)
        }else{
            out.writeInt(1)
            out.writeInt(level)
        }
        if (sort == null) {
            out.writeInt(0)
        }else{
            out.writeInt(1)
            out.writeInt(sort)
        }
        if (childList == null) {
            out.writeInt(0)
        }else{
            out.writeInt(1)
            // The size goes ahead of the children so the reader can size its list and knows how
            // many recursive reads to make.
            out.writeInt(childList.size)
            for (classify in childList) {
                classify.writeToParcel(out, flags)
            }
        }
    }

    @get: JvmName("isLast")
    /**
     * It is declared outside the constructor, so the data class equals, hashCode, copy and
     * toString ignore it, and it is not parceled, so it reads back as false.
     */
    var isLast: Boolean = false
}
