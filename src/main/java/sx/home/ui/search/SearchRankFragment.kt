/*
 * Shows the search ranking list and saved search history labels from the activity-scoped
 * SearchViewModel. Tapping a rank item or a history label writes the keyword to onJumpEvent rather
 * than searching here. History reloads on each onResume and can be cleared through the debounced
 * clear button. The ranking is requested in onReady.
 */
package sx.home.ui.search

import android.annotation.SuppressLint
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.home_fragment_search_rank_layout.*
import sx.base.BaseViewModel
import app.base.ext.fragmentDpToPx
import app.base.ext.setVisibleOrInvisible
import app.base.ext.setupRecyclerView
import sx.common.adapter.TitleItemViewBinder
import sx.common.base.BaseListFragment
import sx.common.bean.goods.SearchRank
import sx.home.R
import sx.home.adapter.search.RankItemViewBinder
import sx.home.vm.SearchViewModel
import sx.net.bean.ResultState

@Route(path = "/home/search_rank")
class SearchRankFragment : BaseListFragment<BaseViewModel>() {
    /**
     * Internal so DebouncedClickListener can clear searchHistoryData.
     */
    internal var searchViewModel: SearchViewModel? = null

    override fun init(view: View) {
        super.init(view)
        searchViewModel = getActivityViewModel(SearchViewModel::class.java)
        adapter.register(TitleItemViewBinder.ItemData::class.java, TitleItemViewBinder())
        adapter.register(SearchRank::class.java, RankItemViewBinder { keyword ->
            onSearch(keyword)
        })
        recycler_view.setupRecyclerView(adapter, itemDecoration = { _, outRect ->
            outRect.top = fragmentDpToPx(15)
        })
        // Clicks within 500 ms of the last accepted one are ignored.
        iv_clear.setOnClickListener(DebouncedClickListener(500, this))
        labels_view.setOnLabelClickListener { _, data, _ ->
            onSearch(data.toString())
        }
    }

    override fun onResume() {
        // Runs on every resume, so the labels reflect the stored history each time the fragment
        // becomes visible again.
        searchViewModel?.loadSearchHistory()
        super.onResume()
    }

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_search_rank_layout
    }

    override fun onReady() {
        searchViewModel?.requestSearchRank()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewReady(view: View) {
        searchViewModel?.run {
            searchHistoryData.observe(viewLifecycleOwner) {
                // The container is hidden when the history is null or empty.
                history_container.setVisibleOrInvisible(!it.isNullOrEmpty())
                labels_view.setLabels(it)
            }
            searchRankData.observe(viewLifecycleOwner) {
                // Non-success states are ignored, which leaves the current list on screen.
                if (it is ResultState.Success) {
                    val list = it.data as List<SearchRank>?
                    items.clear()
                    if (!list.isNullOrEmpty()) {
                        items.add(TitleItemViewBinder.ItemData("搜索排名", titleSize = 15))
                        items.addAll(list)
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun onSearch(keyword: String) {
        // Only publishes the keyword, and whatever observes onJumpEvent does the actual search.
        searchViewModel?.onJumpEvent?.value = keyword
    }
}
