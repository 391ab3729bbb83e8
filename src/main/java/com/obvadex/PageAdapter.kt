package com.obvadex

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

/** The document's pages, one PageView each. */
class PageAdapter(private val context: Context, private val document: PdfDocument?) : BaseAdapter() {
    override fun getCount(): Int = document?.countPages() ?: 0

    override fun getItem(position: Int): Any = position

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        PageView(context, document, position)
}

/** One page, drawn at the view's width once the view has a size. */
class PageView(context: Context, private val document: PdfDocument?, private val page: Int) : ImageView(context) {
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && document != null) {
            recycle()
            setImageBitmap(document.renderPage(page, w))
        }
    }

    /** Lets the page's bitmap go. */
    fun recycle() {
        val bitmap = (drawable as? BitmapDrawable)?.bitmap
        setImageDrawable(null)
        bitmap?.recycle()
    }
}
