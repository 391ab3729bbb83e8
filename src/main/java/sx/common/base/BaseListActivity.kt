package sx.common.base

import androidx.annotation.CallSuper
import com.drakeet.multitype.MultiTypeAdapter
import sx.base.BaseViewModel

abstract class BaseListActivity<VM : BaseViewModel> : BaseActivity<VM>() {

    private val adapter = MultiTypeAdapter()
    private val items = ArrayList<Any>()

    protected fun getItems() = items

    /**
     * Overrides must call super so the list is emptied and set on the adapter before items are
     * added.
     */
    @CallSuper
    override fun init() {
        items.clear()
        adapter.items = items
    }

    protected fun getAdapter() = adapter
}
