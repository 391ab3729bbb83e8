/*
 * Bridges live-room events into the fields of the shared RouterViewModel: subscribe() wires likes,
 * gifts, product visibility, kick-out, class start and end, teacher presence and online user count
 * to those fields, keeping each subscription in compositeDisposable. Gifts are held in a queue
 * capped at the newest 20 entries, and a 500 ms timer drains it one gift at a time. A batch
 * holding one gift sent by the current user skips that queue. Gift totals are tracked only when
 * the current user is a teacher or assistant.
 */
package com.baijiayun.liveshow.ui

import android.text.TextUtils
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.liveshow.ui.base.BaseViewModel
import com.baijiayun.liveshow.ui.base.RouterViewModel
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import app.mainthread.a_2

class LiveRoomViewModel(val routerViewModel: RouterViewModel) : BaseViewModel() {

    /**
     * Gifts waiting to be shown, oldest first; filled by resetGiftSendHandler and drained from
     * index 0 by giftSendHandler.
     */
    private val waitingToShowGifts = ArrayList<LPLiveGiftModel>()

    /**
     * Sums the count of every gift model in the map; an empty map gives 0.
     */
    private fun getAllGiftCount(gifts: Map<Int, LPLiveGiftModel>): Int {
        var sum = 0
        gifts.values.forEach { sum += it.count }
        return sum
    }

    /**
     * Appends the new batch, then keeps only the newest 20 entries: with 15 waiting and 10
     * arriving, 25 are held and the oldest 5 are dropped.
     */
    private fun resetGiftSendHandler(list: List<LPLiveGiftModel>) {
        waitingToShowGifts.addAll(list)
        if (waitingToShowGifts.size > 20) {
            // copy the newest 20 before clearing, the sub list is only a view
            val subList = ArrayList(waitingToShowGifts.subList(waitingToShowGifts.size - 20, waitingToShowGifts.size))
            waitingToShowGifts.clear()
            waitingToShowGifts.addAll(subList)
        } else if (waitingToShowGifts.size > 0) {

        }
    }

    /**
     * Subscribes as soon as the view model is built, not in subscribe(). Each 500 ms tick moves at
     * most one gift to actionLiveGiftSend, so at most two queued gifts show per second.
     */
    private val giftSendHandler = Observable.interval(500, TimeUnit.MILLISECONDS)
            .observeOn(a_2.a())
            .subscribe {
                if (waitingToShowGifts.size > 0) {
                    routerViewModel.actionLiveGiftSend.value = waitingToShowGifts.removeAt(0)
                }
            }

    override fun subscribe() {
        compositeDisposable.addAll(
                //点赞
                routerViewModel.liveRoom.liveShowVM.observableOfLiveLikeCountChange
                        .observeOn(a_2.a())
                        .subscribe { t ->
                            routerViewModel.actionLiveLikeCount.value = t
                        },
                routerViewModel.liveRoom.liveShowVM.observableOfSendGift
                        .observeOn(a_2.a())
                        .subscribe { t: MutableList<LPLiveGiftModel> ->
                            if (t.size == 1 && t[0].userId?.equals(routerViewModel.liveRoom.currentUser.userId)!!) {
                                // The current user's own single gift is shown at once, ahead of
                                // anything queued and without the 500 ms pacing.
                                routerViewModel.actionLiveGiftSend.value = t[0]
                            } else {
                                // Batches of more than one gift, or a single gift from another
                                // user, are queued and trimmed to the newest 20.
                                resetGiftSendHandler(t)
                            }
                        },
                routerViewModel.liveRoom.liveShowVM.observableOfProductVisible
                        .observeOn(a_2.a())
                        .subscribe { show ->
                            routerViewModel.actionProductVisible.value = show
                        },
                giftSendHandler,
                routerViewModel.liveRoom.observableOfKickOut  //监听被踢下线
                        .observeOn(a_2.a())
                        .subscribe { t ->
                            routerViewModel.actionShowError.value = t
                        },

                //进行上课状态
                routerViewModel.liveRoom.observableOfClassStart
                        .observeOn(a_2.a())
                        .subscribe {
                            routerViewModel.isClassStarted.value = true
                        },
                routerViewModel.liveRoom.observableOfClassEnd
                        .observeOn(a_2.a())
                        .subscribe {
                            routerViewModel.isClassStarted.value = false
                        },

                //老师进出
                routerViewModel.liveRoom.observableOfUserIn
                        .filter{
                            // Only teachers entering set isTeacherIn; other user types are dropped
                            // before observeOn.
                            it.user.type == LPConstants.LPUserType.Teacher
                        }
                        .observeOn(a_2.a())
                        .subscribe {
                            routerViewModel.isTeacherIn.value = it.user
                        },
                routerViewModel.liveRoom.onlineUserVM.observableOfUserOut
                        .filter {
                            // Matches the leaving user against the room's current teacher;
                            // TextUtils.equals treats two nulls as equal, so a null userId with no
                            // teacher also clears isTeacherIn.
                            TextUtils.equals(it.userId, routerViewModel.liveRoom.teacherUser?.userId)
                        }
                        .observeOn(a_2.a())
                        .subscribe {
                            routerViewModel.isTeacherIn.value = null
                        }
        )
        // Issued after the like-count subscription above is set up, so any change it triggers on
        // that stream is observed.
        routerViewModel.liveRoom.liveShowVM.requestLiveLikeCount()
        if (routerViewModel.liveRoom.isTeacherOrAssistant()){
            // Seeds giftCount from the current totals before listening for changes, so the count
            // is right even if no change event ever arrives.
            routerViewModel.giftCount.value = getAllGiftCount(routerViewModel.liveRoom.liveShowVM.giftAll)
            compositeDisposable.add(
                    routerViewModel.liveRoom.liveShowVM.observableOfGiftChange
                            .observeOn(a_2.a())
                            .subscribe { t ->
                                routerViewModel.giftCount.value = getAllGiftCount(t)
                            }
            )
        }
        // Same seeding for userCount: the current allCount comes first, then two streams keep it
        // updated, one with the pushed count and one recomputing allCount.
        routerViewModel.userCount.value = routerViewModel.liveRoom.onlineUserVM.allCount
        compositeDisposable.addAll(
                routerViewModel.liveRoom.onlineUserVM.observableOfOnLineUserCount
                        .observeOn(a_2.a())
                        .subscribe {
                            routerViewModel.userCount.value = it
                        },
                routerViewModel.liveRoom.onlineUserVM.observableOfOnlineUser
                                .throttleLast(1, TimeUnit.SECONDS)
                                .observeOn(a_2.a())
                                .subscribe {
                                    // throttleLast lets at most one recompute through per second,
                                    // using the last event of each window, however often the
                                    // online user list changes.
                                    routerViewModel.userCount.value = routerViewModel.liveRoom.onlineUserVM.allCount
                                }
        )
    }


}
