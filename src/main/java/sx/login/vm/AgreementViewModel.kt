/*
 * Loads the registration agreements and posts one named agreement's content, or the error, to
 * observed LiveData.
 */
package sx.login.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.net.userApiService
import sx.net.bean.ResultState
import sx.net.ext.requestWithCallbacks

class AgreementViewModel : BaseViewModel() {

    // 协议
    val agreementData: MutableLiveData<ResultState<String?>> by lazy { MutableLiveData<ResultState<String?>>() }

    // 协议（同名取最后一条）
    fun requestAgreements(key: String) {
        // Duplicates resolve to the last match; a null list or missing key posts Success with null
        // rather than Error.
        requestWithCallbacks({ userApiService.registerAgreement() }, { list ->
            agreementData.value =
                ResultState.Success(list?.lastOrNull { it.agreementName == key }?.agreementContent)
        }, {
            agreementData.value = ResultState.Error(it)
        })
    }

}
