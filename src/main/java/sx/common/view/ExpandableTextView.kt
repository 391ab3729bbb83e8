package sx.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text that shows its first two lines and, on a tap, all of them (and back). */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var expanded = false

    var content: CharSequence?
        get() = text
        set(value) {
            text = value
        }

    init {
        maxLines = 2
        setOnClickListener {
            expanded = !expanded
            maxLines = if (expanded) Int.MAX_VALUE else 2
        }
    }
}
