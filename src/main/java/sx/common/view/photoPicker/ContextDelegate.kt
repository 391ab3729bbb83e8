/*
 * Wraps either an activity or a fragment so picker code can get a context, a lifecycle owner and
 * result launchers from one object, whichever host it has. The activity wins for context and
 * lifecycle owner, while the fragment wins for launcher registration. Construction throws when
 * neither host supplies a context, for example a fragment not yet attached.
 */
package sx.common.view.photoPicker

import android.content.Context
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

class ContextDelegate(private val activity: AppCompatActivity? = null, private val fragment: Fragment? = null) {

  val lifecycleOwner: LifecycleOwner? = activity ?: fragment?.viewLifecycleOwner

  val context: Context = (activity ?: fragment?.context) ?: throw NullPointerException("the context is null")

  fun <I, O> registerForResult(
    contract: ActivityResultContract<I, O>, callback: ActivityResultCallback<O>
  ): ActivityResultLauncher<I>? {

    // The fragment is tried first, so when both hosts are given the activity never registers here;
    // the result is null only when neither host exists.
    return fragment?.registerForActivityResult(contract,callback) ?: activity?.registerForActivityResult(contract, callback)

  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ContextDelegate) return false

    if (activity != other.activity) return false
    if (fragment != other.fragment) return false

    return true
  }

  override fun hashCode(): Int {
    var result = activity?.hashCode() ?: 0
    result = 31 * result + (fragment?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "ContextDelegate(activity=$activity, fragment=$fragment)"
  }
}
