/*
 * Hosts a two-page pager of downloaded content, where both pages come from the
 * /study/cache_courses route and differ only in the cache_type passed: page 0 gets CacheType.VIDEO
 * and every other position gets CacheType.FILE. The tab layout is bound to the pager once the
 * adapter is set, and it takes its titles from tabTitles.
 */
package sx.study.ui.cache

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.study_activity_cache_layout.*

import sx.base.BaseViewModel
import app.base.ext.init
import app.base.ext.getContextColor
import sx.common.CacheType
import sx.common.base.BaseActivity
import sx.common.ext.initToolbar
import sx.common.ext.navigateToFragment
import sx.study.R

@Route(path = "/study/cache")
class CacheActivity : BaseActivity<BaseViewModel>() {
    /**
     * Order must match createFragment: index 0 titles the VIDEO page and index 1 the FILE page.
     */
    private val tabTitles = listOf("视频", "资料")

    override fun getLayoutId(): Int {
        return R.layout.study_activity_cache_layout
    }

    override fun init() {
        initToolbar("我的下载", onNavigationClick = { onBackPressed() })
        // Any position other than 0 falls through to the FILE page, so the count of 2 here and the
        // two titles must be changed together.
        view_pager?.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                if (position == 0) {
                    return navigateToFragment("/study/cache_courses") {
                        withSerializable("cache_type", CacheType.VIDEO)
                    }
                }
                return navigateToFragment("/study/cache_courses") {
                    withSerializable("cache_type", CacheType.FILE)
                }
            }

            override fun getItemCount(): Int {
                return 2
            }

        }
        tab_layout.init(
            view_pager,
            tabTitles,
            selectedTextColor = getContextColor(R.color.colorPrimary)
        )
    }
}
