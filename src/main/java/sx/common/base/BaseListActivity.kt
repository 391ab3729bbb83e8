/*
 * Activity base that gives subclasses a multi-type adapter and reuses a single item list for it.
 */
package sx.common.base

import androidx.annotation.CallSuper
import com.drakeet.multitype.MultiTypeAdapter
import sx.base.BaseViewModel

abstract class BaseListActivity<VM : BaseViewModel> : BaseActivity<VM>() {

    protected val adapter = MultiTypeAdapter()
    protected val items = ArrayList<Any>()

    @CallSuper
    override fun init() {
        // The adapter is given this same list, so later edits to items are what it shows.
        items.clear()
        adapter.items = items
    }
}
