/*
 * Exposes a lazily created UnPeekLiveData of integer pairs that observers of this ViewModel share.
 */
package sx.common.vm

import androidx.lifecycle.ViewModel
import com.kunminx.architecture.ui.callback.UnPeekLiveData

class DeleteViewModel : ViewModel(){

    val event: UnPeekLiveData<Pair<Int,Int>> by lazy { UnPeekLiveData() }
}
