package sx.common.base

import android.view.View
import androidx.annotation.CallSuper
import com.drakeet.multitype.MultiTypeAdapter
import sx.base.BaseViewModel

abstract class BaseListFragment<VM : BaseViewModel> : BaseFragment<VM>() {

    private val adapter = MultiTypeAdapter()
    private val items = ArrayList<Any>()

    protected fun getAdapter() = adapter
    protected fun getItems() = items

    /**
     * Overrides must call super so the list is emptied and set on the adapter before items are
     * added.
     */
    @CallSuper
    override fun init(view: View) {
        items.clear()
        adapter.items = items
    }

}
