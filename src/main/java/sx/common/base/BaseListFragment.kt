/*
 * Fragment base that gives subclasses a multi-type adapter backed by one item list, reset on each
 * new view.
 */
package sx.common.base

import android.view.View
import androidx.annotation.CallSuper
import com.drakeet.multitype.MultiTypeAdapter
import sx.base.BaseViewModel

abstract class BaseListFragment<VM : BaseViewModel> : BaseFragment<VM>() {

    protected val adapter = MultiTypeAdapter()
    protected val items = ArrayList<Any>()

    @CallSuper
    override fun init(view: View) {
        // Cleared because init runs again each time the view is recreated.
        items.clear()
        adapter.items = items
    }

}
