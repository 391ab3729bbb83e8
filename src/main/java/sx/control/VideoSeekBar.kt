package sx.control

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * 控制条的进度条
 */
class VideoSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatSeekBar(context, attrs)
