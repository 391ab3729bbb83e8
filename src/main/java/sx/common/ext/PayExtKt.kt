/*
 * Observes payment events on AppGlobal.viewModel and copies an Alipay result map into an
 * ALiPayResult.
 */
package sx.common.ext

import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import sx.common.AppGlobal
import sx.common.bean.order.ALiPayResult

/**
 * 观察支付结果
 */
fun FragmentActivity.observeCode(result: (Int?) -> Unit) {
    AppGlobal.viewModel?.payResultEvent?.observe(this, Observer {
        result(it)
    })
}

/**
 * 支付成功
 */
fun Fragment.observeSuccess(onSuccess: () -> Unit) {
    // Uses the fragment itself as lifecycle owner, not viewLifecycleOwner, and ignores the emitted
    // value.
    AppGlobal.viewModel?.paySuccessEvent?.observe(this, Observer {
        onSuccess()
    })
}

/**
 * 解析支付宝支付结果
 */
fun Map<String, String>.parseAliPayResult(): ALiPayResult {
    val payResult = ALiPayResult()
    // Only the keys resultStatus, result and memo are copied. Other keys are ignored, and a
    // missing key leaves its field as constructed.
    this.keys.forEach {
        when {
            TextUtils.equals(it, "resultStatus") -> payResult.resultStatus = this[it]

            TextUtils.equals(it, "result") -> payResult.result = this[it]

            TextUtils.equals(it, "memo") -> payResult.memo = this[it]
        }
    }

    return payResult
}
