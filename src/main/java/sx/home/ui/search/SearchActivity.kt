/*
 * Runs a search screen with a text field above a two-page ViewPager2, where page 0 shows the
 * search rank fragment and page 1 the course results. A search hides the keyboard, switches to
 * page 1, publishes the keyword on onSearchEvent and saves it to history. Emptying the field
 * switches back to page 0. A search starts either from the keyboard's search action or from a
 * keyword posted on onJumpEvent.
 */
package sx.home.ui.search

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Route
import app.base.ext.getEditTrimmedString
import app.base.ext.getViewTrimmedString
import app.base.ext.hideKeyboard
import app.base.ext.lastTime
import app.base.ext.setVisibleOrInvisible
import sx.common.base.BaseListActivity
import sx.common.ext.navigateToFragment
import sx.home.R
import sx.home.vm.SearchViewModel

@Route(path = "/home/search")
class SearchActivity : BaseListActivity<SearchViewModel>() {

    private fun search(keyword: String) {
        hideKeyboard(this)
        findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(1, false)
        viewModel.onSearchEvent.value = keyword
        viewModel.saveSearchHistory(keyword)
    }

    override fun init() {
        super.init()
        findViewById<EditText>(R.id.et_content).also { editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s == null) {
                        return
                    }

                    val inputText = s.toString()
                    // The clear icon follows the trimmed text, so whitespace-only input hides it.
                    // The page switch below checks the untrimmed text, so whitespace-only input
                    // keeps the current page.
                    findViewById<ImageView>(R.id.iv_clear).setVisibleOrInvisible(
                        findViewById<EditText>(R.id.et_content).getEditTrimmedString().isNotEmpty()
                    )

                    if (inputText.isEmpty()) {
                        findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(0, false)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })

            editText.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val content = v.getViewTrimmedString()
                    // Blank input is ignored. The listener returns true for every action, so all
                    // editor actions are consumed here.
                    if (content.isNotEmpty()) {
                        search(content)
                    }
                }

                true
            }

            // Clearing sets the text to null, which runs afterTextChanged with empty text. That
            // hides the clear icon and returns the pager to page 0.
            findViewById<ImageView>(R.id.iv_clear).setOnClickListener(ClearTextClickListener(500, editText))
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(BackClickListener(500, this))

        findViewById<ViewPager2>(R.id.view_pager).also { viewPager ->
            viewPager.setUserInputEnabled(false)
            viewPager.adapter = object : FragmentStateAdapter(this) {
                override fun createFragment(position: Int) = if (position == 0) {
                    navigateToFragment("/home/search_rank")
                } else {
                    navigateToFragment("/home/search_course")
                }

                override fun getItemCount() = 2
            }
        }
        viewModel.onJumpEvent.observe(this) {
            findViewById<EditText>(R.id.et_content).apply {
                // Setting the text first runs the watcher, so the field and clear icon show the
                // keyword before search switches to page 1.
                setText(it)
            }
            search(it)
        }
    }

    override fun getLayoutId() = R.layout.home_activity_search_layout

    // Ignores clicks that come within [interval] ms of the last accepted click anywhere in the app.
    class ClearTextClickListener(
        private val interval: Long,
        private val editText: EditText
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            val delta = currentTime - lastTime
            // The shared lastTime links these listeners to the other throttled ones. A clear tap
            // at 1000 ms followed by a cancel tap at 1300 ms drops the cancel.
            if (lastTime == 0L || delta >= interval) {
                lastTime = currentTime
                editText.setText(null)
            }
        }
    }

    // Ignores clicks that come within [interval] ms of the last accepted click anywhere in the app.
    class BackClickListener(
        private val interval: Long,
        private val activity: SearchActivity
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            val delta = currentTime - lastTime
            if (lastTime == 0L || delta >= interval) {
                lastTime = currentTime
                with(activity) {
                    onBackPressed()
                }
            }
        }
    }
}
