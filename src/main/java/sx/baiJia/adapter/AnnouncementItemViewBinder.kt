/*
 * Binds announcement models into a row that is a single TextView. The text gets a fixed label as a
 * prefix, and the announcement body becomes a tappable URLSpan when the model carries a non-empty
 * link.
 */
package sx.baiJia.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.livecore.models.imodels.IAnnouncementModel
import com.drakeet.multitype.ItemViewBinder
import sx.baiJia.R

class AnnouncementItemViewBinder : ItemViewBinder<IAnnouncementModel, AnnouncementItemViewBinder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: IAnnouncementModel) {
        // Null or empty content yields null, which clears the row's text, and in that case no link
        // is applied.
        val content =
            item.content?.takeIf {
                it.isNotEmpty()
            }?.let { SpannableString("公告：" + item.content) }
                .also {
                    // The span skips the 3-character label and covers exactly the body. For
                    // content "Hi!" the string is 6 characters long and the span runs from 3 to 6.
                    // A null or empty link leaves plain text.
                    item.link?.takeIf { it.isNotEmpty() }?.let { link ->
                        it?.setSpan(
                            URLSpan(link),
                            3,
                            3 + item.content.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
        holder.content.text = content

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // Inflated without attaching, so the layout's root must itself be a TextView or the cast
        // below throws.
        val v = inflater.inflate(R.layout.bj_item_announcement_layout, parent, false)
        return Holder(v as TextView)
    }

    inner class Holder(val content: TextView) : RecyclerView.ViewHolder(
        content
    )

}
