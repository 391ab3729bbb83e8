/*
 * Shows the main video area of a live room: the teacher's own camera preview or a remote speaker's
 * stream, along with a placeholder icon, a tip text and a start-class button. The flow starts in
 * observeActions, which registers a forever observer on actionNavigateToMain. When that observer
 * receives true, initSuccess takes the recorder and player from the room and sets up LiveData
 * observers. For non-teacher users it also adds Rx subscriptions that send each speaker's media
 * model to notifyRemoteView, which picks video, audio-only or closed playback. onStop and onResume
 * pause and restore the local preview, and onDestroyView removes every observer, subscription and
 * player listener added here.
 */
package com.baijiayun.liveshow.ui.mainvideopanel

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.livecore.wrapper.LPPlayer
import com.baijiayun.livecore.wrapper.LPRecorder
import com.baijiayun.livecore.wrapper.impl.LPCameraView
import com.baijiayun.livecore.wrapper.impl.LPVideoView
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.BasePadFragment
import com.baijiayun.liveshow.ui.isPPTMode
import app.mainthread.AndroidSchedulers
import rx.disposables.CompositeDisposable

class MainVideoFragment : BasePadFragment(){

    companion object {
        fun newInstance() : MainVideoFragment{
            return MainVideoFragment()
        }
    }
    /**
     * Collects the Rx subscriptions made in initSuccess so they can all be disposed together in
     * onDestroyView.
     */
    private val disposes by lazy { CompositeDisposable() }
    private var mediaModel:IMediaModel?=null

    /**
     * Both stay null until initSuccess runs, and every later use goes through ?. so calls made
     * before then do nothing.
     */
    private var recorder:LPRecorder?=null
    private var player:LPPlayer?=null

    /**
     * Created on the first showLoading call so that only one listener instance is ever added to
     * the player; it is removed and cleared in onDestroyView.
     */
    private var loadingListener: LoadingListener? = null
    private var loadingViewAnimation : Animation? = null
    /**
     * Set in onStop from the recorder's video-attached state and read in onResume to decide
     * whether the preview should be restarted.
     */
    private var isAttached = false

    /**
     * Kept in a field so the exact instance given to observeForever can be removed later; only a
     * true value triggers setup, while false or null is ignored.
     */
    private val navigateToMainObserver  by lazy {
        Observer<Boolean>{
            if (it == true) {
                initSuccess()
            }
        }
    }

    /**
     * Resolved on first access, so it needs the fragment view to exist; the Fill aspect ratio is
     * applied once, here.
     */
    private val lpCameraView by lazy {
        requireView().findViewById<LPCameraView>(R.id.cameraView).apply {
            setAspectRatio(LPConstants.LPAspectRatio.Fill)
        }
    }

    private fun initSuccess() {
        recorder = routerViewModel.liveRoom.recorder
        player = routerViewModel.liveRoom.player
        player?.setPlayTcpWitIjk(false)


        requireView().findViewById<Button>(R.id.btnStartClass).setOnClickListener {
            routerViewModel.liveRoom.requestClassStart()
        }

        // In PPT mode the tip is anchored to the parent's bottom: -1 is ConstraintLayout's UNSET
        // value, which drops the bottom-to-top link, and 0 is PARENT_ID.
        if (routerViewModel.isPPTMode()) {
            (requireView().findViewById<TextView>(R.id.tvTip).layoutParams as ConstraintLayout.LayoutParams).apply {
                bottomToTop = -1
                bottomToBottom = 0
                topMargin = DisplayUtils.dip2px(context, 0f)
            }
        }


        // Sets the state shown before the isClassStarted observer first fires: staff see the start
        // button (hidden in PPT mode) and no tip.
        if (routerViewModel.liveRoom.isTeacherOrAssistant && !routerViewModel.liveRoom.isClassStarted) {
            if (!routerViewModel.isPPTMode()) {
                requireView().findViewById<Button>(R.id.btnStartClass).visibility = View.VISIBLE
            } else {
                requireView().findViewById<Button>(R.id.btnStartClass).visibility = View.GONE
            }
            requireView().findViewById<View>(R.id.tvTip).visibility = View.GONE
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivEmptyHolderIcon).setImageDrawable(
                ContextCompat.getDrawable(requireContext(), if (routerViewModel.liveRoom.isTeacherOrAssistant) {
                    R.drawable.bjls_ic_video_leave
                } else {
                    R.drawable.bjls_ic_video_leave_stu
                })
        )

        // When the class starts, a teacher who has camera and mic permission begins publishing
        // audio and video. When it stops, the teacher's preview is stopped, and staff or other
        // users get the button and tip layout that fits their role.
        routerViewModel.isClassStarted.observe(this) {
            if (it == true) {
                if (routerViewModel.liveRoom.currentUser.type == LPConstants.LPUserType.Teacher) {
                    if (checkCameraAndMicPermission()) {
                        startLocalVideo()
                        recorder?.attachAVideo()
                    }
                }
                requireView().findViewById<Button>(R.id.btnStartClass).visibility = View.GONE
                requireView().findViewById<View>(R.id.tvTip).visibility = View.VISIBLE
            } else {
                if (routerViewModel.liveRoom.currentUser.type == LPConstants.LPUserType.Teacher) {
                    stopLocalVideo()
                }
                if (routerViewModel.liveRoom.isTeacherOrAssistant) {
                    if (!routerViewModel.isPPTMode()) {
                        requireView().findViewById<Button>(R.id.btnStartClass).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<Button>(R.id.btnStartClass).visibility = View.GONE
                    }
                    requireView().findViewById<View>(R.id.tvTip).visibility = View.GONE
                } else {
                    requireView().findViewById<Button>(R.id.btnStartClass).visibility = View.GONE
                    requireView().findViewById<View>(R.id.tvTip).visibility = View.VISIBLE
                }
            }
        }

        routerViewModel.isTeacherIn.observe(this) {
            // A null class state is treated the same as a started class.
            if (routerViewModel.isClassStarted.value == null || routerViewModel.isClassStarted.value!!) {
                if (routerViewModel.liveRoom.isTeacherOrAssistant) {
                    requireView().findViewById<AppCompatImageView>(R.id.ivEmptyHolderIcon).setImageDrawable(
                            ContextCompat.getDrawable(requireContext(), R.drawable.bjls_ic_video_leave_stu)
                    )
                }
                // A non-null teacher-presence value selects the "host camera off" text, while null
                // selects "host absent, please wait".
                requireView().findViewById<TextView>(R.id.tvTip).text = if (it != null) "主播未开摄像头" else "主播不在，请稍等"
            } else {
                // A class that is known to have ended shows "live ended", and staff get their own
                // icon back.
                requireView().findViewById<TextView>(R.id.tvTip).text ="直播已结束"
                if (routerViewModel.liveRoom.isTeacherOrAssistant) {
                    requireView().findViewById<AppCompatImageView>(R.id.ivEmptyHolderIcon).setImageDrawable(
                            ContextCompat.getDrawable(requireContext(), R.drawable.bjls_ic_video_leave)
                    )
                }
            }
        }

        // Only non-teacher users subscribe to remote streams, because a teacher sees their own
        // camera. Each active user is passed through notifyRemoteView in turn, so the last model
        // in the list decides what the shared view shows.
        if (routerViewModel.liveRoom.currentUser.type != LPConstants.LPUserType.Teacher) {
            disposes.add(routerViewModel.liveRoom.speakQueueVM.observableOfActiveUsers.observeOn(AndroidSchedulers.mainThread()).subscribe { lpModels ->
                lpModels.forEach { notifyRemoteView(it) }
            })

            disposes.add(
                routerViewModel.liveRoom.speakQueueVM.observableOfMediaPublish.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    notifyRemoteView(it)
                }
            )
        }

        // A local playable change attaches both audio and video, while a local video change below
        // attaches video only.
        routerViewModel.notifyLocalPlayableChanged.observe(this) {
            if (it != null) {
                startLocalVideo()
                recorder?.attachAVideo()
            }
        }

        routerViewModel.notifyLocalVideoChanged.observe(this) {
            it?.let {
                startLocalVideo()
                recorder?.attachVideo()
            }
        }

        // Sent last, once the subscriptions above exist.
        routerViewModel.liveRoom.speakQueueVM.requestActiveUsers()
    }

    /**
     * Checks video first, then audio. Each branch closes any current playback for the media id
     * before starting something new, so moving from video to audio does not leave the video stream
     * running. For example, a model with video off and audio on hides both views, closes the
     * stream, plays audio only and hides the spinner.
     */
    private fun notifyRemoteView(model: IMediaModel) {
        mediaModel = model
        if (mediaModel!!.isVideoOn) {//开麦且视频开启，播放远端视频流
            requireView().findViewById<LPVideoView>(R.id.videoView).visibility = View.VISIBLE
            lpCameraView.visibility = View.GONE

            requireView().findViewById<LPVideoView>(R.id.videoView).setZOrderMediaOverlay(true)
            requireView().findViewById<LPVideoView>(R.id.videoView).setAspectRatio(LPConstants.LPAspectRatio.Fill)
            requireView().findViewById<LPVideoView>(R.id.videoView).setMixModeAspectRatio(LPConstants.LPAspectRatio.Fill)

            player?.playAVClose(mediaModel!!.mediaId)
            player?.playVideo(mediaModel!!.mediaId, requireView().findViewById<LPVideoView>(R.id.videoView), LPConstants.VideoDefinition._720P)
            requireView().findViewById<LPVideoView>(R.id.videoView).setWaterMarkVisibility(View.INVISIBLE)
            showLoading()
        } else if (mediaModel!!.isAudioOn) {
            requireView().findViewById<LPVideoView>(R.id.videoView).visibility = View.GONE
            lpCameraView.visibility = View.GONE

            player?.playAVClose(mediaModel!!.mediaId)
            player?.playAudio(mediaModel!!.mediaId)
            hideLoading()
        } else {
            requireView().findViewById<LPVideoView>(R.id.videoView).visibility = View.GONE
            lpCameraView.visibility = View.GONE

            player?.playAVClose(mediaModel!!.mediaId)
            hideLoading()
        }
    }

    /**
     * Only onReadyToPlay acts, hiding the spinner once the stream is ready; it is an inner class
     * so it can call the fragment's hideLoading.
     */
    inner class LoadingListener : LPPlayerListener {

        override fun onStreamConnectionChange(s: String, b: Boolean) {}

        override fun onReadyToPlay(mediaId: String) {
            hideLoading()
        }

        override fun onPlayVideoSuccess(mediaId: String) {}

        override fun onPlayAudioSuccess(mediaId: String) {}

        override fun onPlayClose(mediaId: String) {}
    }

    /**
     * The listener is registered only once, and the animation is loaded once and reused; the
     * linear interpolator keeps its speed constant.
     */
    private fun showLoading() {
        if (loadingListener == null) {
            loadingListener = LoadingListener()
            player?.addPlayerListener(loadingListener)
        }
        requireView().findViewById<LinearLayout>(R.id.loadingVideoContainer).visibility = View.VISIBLE
        if (loadingViewAnimation == null) {
            loadingViewAnimation = AnimationUtils.loadAnimation(context, R.anim.bjls_live_video_loading)
            loadingViewAnimation?.interpolator = LinearInterpolator()
        }

        requireView().findViewById<ImageView>(R.id.ivLoading).startAnimation(loadingViewAnimation)
    }

    /**
     * Shows the camera and hides the remote view, because both share the same area. publish is
     * skipped while the recorder is already publishing, so the repeated calls from observers and
     * onResume do not publish again.
     */
    private fun startLocalVideo() {
        lpCameraView.visibility = View.VISIBLE
        requireView().findViewById<LPVideoView>(R.id.videoView).visibility = View.GONE

        lpCameraView.setZOrderMediaOverlay(true)
        lpCameraView.setAspectRatio(LPConstants.LPAspectRatio.Fill)
        recorder?.apply {
            setPreview(lpCameraView)
            openBeautyFilter()
            if (!isPublishing) {
                publish()
            }
        }
    }

    /**
     * Only detaches video from the recorder; publishing itself is not stopped here.
     */
    private fun stopLocalVideo() {
        lpCameraView.visibility = View.GONE
        recorder?.detachVideo()
    }

    override fun getLayoutId() = R.layout.bjls_main_video

    /**
     * Also called from LoadingListener once the stream is ready; the watermark stays invisible in
     * both the show and hide paths.
     */
    fun hideLoading() {
        requireView().findViewById<LinearLayout>(R.id.loadingVideoContainer).visibility = View.GONE
        loadingViewAnimation?.cancel()
        requireView().findViewById<ImageView>(R.id.ivLoading).clearAnimation()
        requireView().findViewById<LPVideoView>(R.id.videoView).setWaterMarkVisibility(View.INVISIBLE)
    }

    /**
     * Clears the container before inflating, so repeated init calls do not stack placeholder
     * views.
     */
    override fun init(view: View) {
        requireView().findViewById<FrameLayout>(R.id.placeHolderContainer).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.placeHolderContainer).addView(View.inflate(context, R.layout.bjls_layout_placeholder, null))
    }

    override fun observeActions() {

        // observeForever is not bound to any lifecycle, which is why onDestroyView removes this
        // observer by hand.
        routerViewModel.actionNavigateToMain.observeForever(navigateToMainObserver)

    }

    override fun onDestroyView(){
        super.onDestroyView()
        LPRxUtils.dispose(disposes)
        routerViewModel.actionNavigateToMain.removeObserver(navigateToMainObserver)
        loadingListener?.let { player?.removePlayerListener(it) }
        loadingListener = null
    }

    /**
     * isAttached starts as false, so only a resume that follows an onStop in which video was
     * attached restarts the preview.
     */
    override fun onResume() {
        super.onResume()
        if (isAttached) {
            startLocalVideo()
            recorder?.attachVideo()
        }
    }

    /**
     * When the activity is finishing, the method returns early, so no attach state is recorded and
     * the preview is not detached here.
     */
    override fun onStop() {
        super.onStop()
        if (activity != null && activity!!.isFinishing) {
            return
        }
        isAttached = recorder?.isVideoAttached ?: false
        stopLocalVideo()
    }
}
