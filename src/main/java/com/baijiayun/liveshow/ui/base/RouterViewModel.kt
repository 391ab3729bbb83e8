/*
 * Groups MutableLiveData channels and plain fields through which observers of one ViewModel
 * instance exchange player, exit, error, chat and count events. The class itself holds no logic.
 * Values are posted by one side and observed by another, and liveRoom must be assigned before it
 * is read.
 */
package com.baijiayun.liveshow.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.livecore.models.imodels.IUserModel

import app.unit.UnitValue

import kotlin.Pair

class RouterViewModel : ViewModel() {
    //播放器
    val notifyLocalPlayableChanged = MutableLiveData<Pair<Boolean, Boolean>>()
    val notifyLocalVideoChanged = MutableLiveData<Boolean>()
    val notifyRemotePlayableChanged = MutableLiveData<IMediaModel>()

    val actionAttachLocalVideo = MutableLiveData<Boolean>()
    val actionAttachLocalAVideo = MutableLiveData<Boolean>()
    val actionAttachLocalAudio = MutableLiveData<Boolean>()
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so callers
     * can check isLiveRoomInitialized first.
     */
    lateinit var liveRoom: LiveRoom
    //退出
    val actionExit = MutableLiveData<UnitValue>()
    /**
     * Declared var, so assigning a new instance leaves existing observers attached to the old one.
     */
    var actionNavigateToMain = MutableLiveData<Boolean>()
    //错误
    val actionShowError = MutableLiveData<LPError>()
    val actionReEnterRoom = MutableLiveData<Pair<Boolean, Boolean>>()
    val actionDismissError = MutableLiveData<UnitValue>()

    val isClassStarted = MutableLiveData<Boolean>()
    val isTeacherIn = MutableLiveData<IUserModel>()

    //聊天
    val actionShowSendMessageFragment = MutableLiveData<Boolean>()

    val shouldShowTecSupport  = MutableLiveData<Boolean>()

    /**
     * These three are plain fields, not LiveData, so changing them notifies no observer and they
     * must be read directly.
     */
    var checkUnique = true
    var lastClickTimeMillis = 0L
    var isReConnect = false

    //在线人数
    val userCount = MutableLiveData<Int>()
    //礼物数量
    val giftCount = MutableLiveData<Int>()
    //点赞
    val actionLiveLikeCount = MutableLiveData<Int>()
    //礼物
    val actionLiveGiftSend = MutableLiveData<LPLiveGiftModel>()
    // true once liveRoom has been assigned
    val isLiveRoomInitialized: Boolean
        get() = ::liveRoom.isInitialized
    val actionProductVisible = MutableLiveData<Boolean>()
}
