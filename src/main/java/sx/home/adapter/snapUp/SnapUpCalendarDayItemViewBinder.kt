/*
 * Declares an empty binder whose nested Holder has only a protected no-argument constructor.
 */
package sx.home.adapter.snapUp

import androidx.recyclerview.widget.RecyclerView

class SnapUpCalendarDayItemViewBinder {
    @Suppress("NULL_FOR_NONNULL_TYPE")
    class Holder protected constructor() : RecyclerView.ViewHolder(null)
}
