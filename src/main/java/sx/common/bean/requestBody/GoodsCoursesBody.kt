/*
 * Holds optional search filters plus paging values (size defaults to 10, current to 1) and makes
 * them Parcelable. writeToParcel and the Parcel constructor must read and write fields in exactly
 * the same order. Each nullable Int and the label list is preceded by a 1 or 0 flag so that null
 * values survive the round trip.
 */
package sx.common.bean.requestBody

import android.os.Parcel
import android.os.Parcelable

data class GoodsCoursesBody(
        val groupId: Int? = null,
        val courseType: Int? = null,
        val order: Int? = null,
        val searchKey: String? = null,
        val courseNoList: MutableList<String>? = null,
        val labelIdList: MutableList<Int>? = null,
        val couponNo: String? = null,
        var size: Int = 10,
        var current: Int = 1
) : Parcelable {
    /**
     * Rebuilds the object in the order writeToParcel wrote it. A flag of 0 gives null, and a flag
     * of 1 followed by 5 gives 5.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.let {
                // Reads a flag, then a count, then that many ints, so the labels [3, 7] arrive as
                // 1, 2, 3, 7.
                if (it.readInt() != 0) {
                    val labels = arrayListOf<Int>()
                    val count = it.readInt()
                    repeat(count) {_->
                        labels.add(it.readInt())
                    }
                    labels
                } else {
                    null
                }
            },
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            groupId?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            courseType?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            order?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            writeString(searchKey)
            // Android's string-list write and createStringArrayList carry null themselves, so this
            // field needs no extra flag.
            writeStringList(courseNoList)
            // Writes the count before the items, which lets the reader know how many ints to take.
            labelIdList?.let {
                writeInt(1)
                writeInt(it.size)
                repeat(it.size) { index ->
                    writeInt(it[index])
                }
            } ?: writeInt(0)
            writeString(couponNo)
            writeInt(size)
            writeInt(current)
        }
    }

    /**
     * Must be named CREATOR for Parcelable lookup. newArray returns an all-null array of the
     * requested size.
     */
    companion object CREATOR : Parcelable.Creator<GoodsCoursesBody> {
        override fun createFromParcel(parcel: Parcel): GoodsCoursesBody {
            return GoodsCoursesBody(parcel)
        }

        override fun newArray(size: Int): Array<GoodsCoursesBody?> {
            return arrayOfNulls(size)
        }
    }
}
