/*
 * Clears the cached search history and the fragment's live history value on click. Clicks within
 * interval milliseconds of the last accepted one are ignored.
 */
package sx.home.ui.search

import android.view.View
import app.base.ext.lastTime
import sx.common.util.AppCache

class DebouncedClickListener(private val interval: Long, private val fragment: SearchRankFragment) : View.OnClickListener {

    /**
     * 清空搜索历史，距上次点击不足 interval 毫秒时忽略
     */
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (lastTime == 0L || now - lastTime >= interval) {
            lastTime = now
            AppCache.historySearch = null
            fragment.searchViewModel?.searchHistoryData?.value = null
        }
    }
}
