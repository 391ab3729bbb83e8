/*
 * Sends a ranked keyword to its binder's click callback, ignoring taps that come within the
 * interval of the last accepted tap.
 */
package sx.home.adapter.search

import android.view.View
import app.base.ext.lastTime
import sx.common.bean.goods.SearchRank

class RankItemClickListener(private val rank: SearchRank, private val binder: RankItemViewBinder, private val interval: Long = 500) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        val timeInterval = currentTime - lastTime
        // A lastTime of 0 lets the tap through whatever the gap is.
        if (lastTime == 0L || timeInterval >= interval) {
            lastTime = currentTime
            binder.onItemClick(rank.keyword)
        }
    }
}
