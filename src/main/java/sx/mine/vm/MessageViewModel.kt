/*
 * Holds two lazily created LiveData streams, one for the pushed message list and one for the
 * result of marking messages read. Each method passes a userApiService call and its target
 * LiveData to requestToState.
 */
package sx.mine.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.bean.MessageInfo
import sx.common.bean.requestBody.MessageStateChangeBody
import sx.common.net.userApiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState

class MessageViewModel : BaseViewModel() {

    val messagesData by lazy { MutableLiveData<ResultState<List<MessageInfo>>>() }

    fun loadMessages() {
        requestToState({ userApiService.pushMessages() }, messagesData)
    }

    val stateData by lazy { MutableLiveData<ResultState<Any>>() }

    fun changeReadState(nos: List<String>) {
        // Copies nos into a mutable list for the request body. No check for an empty list is made
        // here.
        requestToState({ userApiService.updateReadState(MessageStateChangeBody(nos.toMutableList())) }, stateData)
    }
}
