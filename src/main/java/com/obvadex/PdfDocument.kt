package com.obvadex

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * A PDF file opened with the platform's PdfRenderer. Its pages have fixed sizes: laying it out for
 * another view size keeps the page shown.
 */
class PdfDocument(path: String?) {
    /** Owns the opened file and closes it with itself. */
    private val renderer = PdfRenderer(ParcelFileDescriptor.open(File(path!!), ParcelFileDescriptor.MODE_READ_ONLY))

    fun countPages(): Int = renderer.pageCount

    fun isFixedLayout(): Boolean = true

    /** The page to show after laying the document out at width x height points with font size em. */
    fun layoutPage(page: Int, width: Int, height: Int, em: Int): Int = page

    /** PdfRenderer reads no document information, so there is no title. */
    fun getTitle(): String? = null

    /** The page drawn on white at the width given, its height in proportion. */
    fun renderPage(index: Int, width: Int): Bitmap = synchronized(renderer) {
        renderer.openPage(index).use { page ->
            Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888).apply {
                eraseColor(Color.WHITE)
                page.render(this, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            }
        }
    }

    fun close() = renderer.close()
}
