/*
 * Image view that always measures itself square, taking both sides from the width constraint while
 * keeping the shape styling of ShapeableImageView.
 */
package sx.common.view.photoPicker

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.imageview.ShapeableImageView

class SquareImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null ,defStyleAttr:Int=0): ShapeableImageView(context, attrs,defStyleAttr) {

  /**
   * Example: an exact 300px width spec is passed for both axes, so the view is 300×300 whatever
   * height the layout asked for.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    //让高度等于宽度
    super.onMeasure(widthMeasureSpec, widthMeasureSpec)
  }
}
