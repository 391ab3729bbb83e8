package sx.control

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import app.base.ext.setVisibleOrGone

/**
 * Binds the control overlay (Controller) to a player: the overlay's buttons and seek bar go to
 * playerController, and the player's state and progress come back to the overlay. Full screen
 * turns the activity to landscape and lets the player container fill it.
 */
class MediaController(
    private val activity: Activity,
    private val container: FrameLayout,
    private val vc: Controller,
    private val playerController: MediaControlListener? = null
) : ItemListener {
    private var prepared = false
    private var playing = false
    private var seeking = false
    private var switched = false
    private var position = 0
    private var normalWidth = 0
    private var normalHeight = 0
    var duration = 0
        private set

    init {
        vc.itemListener = this
        vc.getContainer().setOnClickListener { if (!vc.isLocked()) vc.setActive(!vc.isActive()) }
    }

    fun isFullScreen() = vc.isFull()

    fun exitFullScreen() = setFullScreen(false)

    private fun setFullScreen(full: Boolean) {
        if (full) {
            normalWidth = container.layoutParams.width
            normalHeight = container.layoutParams.height
        }
        container.layoutParams = container.layoutParams.apply {
            width = if (full) ViewGroup.LayoutParams.MATCH_PARENT else normalWidth
            height = if (full) ViewGroup.LayoutParams.MATCH_PARENT else normalHeight
        }
        activity.requestedOrientation =
            if (full) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (!full && vc.isLocked()) vc.setLock(false)
        vc.setFull(full)
        vc.setActive(true)
    }

    fun setLoading(loading: Boolean) = vc.setLoading(loading)

    fun setPrepared(prepared: Boolean) {
        this.prepared = prepared
    }

    fun setPlaying(playing: Boolean) {
        this.playing = playing
        vc.setPlaying(playing)
    }

    /** Position and duration in milliseconds; the bar is left alone while the user drags it. */
    fun updateProgress(position: Int, duration: Int) {
        this.position = position
        this.duration = duration
        if (!seeking) {
            vc.totalValue = duration
            vc.progressValue = position
        }
    }

    fun getCurrentPosition() = position

    /** Mode 0 is a live: no play button, progress or speed. */
    fun setPlayMode(mode: Int) = vc.setLive(mode == 0)

    fun setPlayerAttached(attached: Boolean) = vc.setStartState(if (attached) 0 else -1)

    /** Scales the player container (from its top centre), e.g. to fit a landscape screen. */
    fun setVideoScale(scale: Float) {
        container.pivotX = container.width / 2F
        container.pivotY = 0F
        container.scaleX = scale
        container.scaleY = scale
    }

    fun setControlsEnabled(enabled: Boolean) = vc.setActive(enabled)

    fun setState(contentState: Int) = vc.setStartState(contentState)

    /** A video played from the device has nothing to download. */
    fun setOffline(offline: Boolean) = vc.getDownload().setVisibleOrGone(!offline)

    override fun onBack() {
        if (vc.isFull()) exitFullScreen() else activity.onBackPressed()
    }

    override fun onDownload() {
        playerController?.startDownload()
    }

    override fun onFull() = setFullScreen(!vc.isFull())

    override fun onLock() = vc.setLock(!vc.isLocked())

    override fun onPlay() {
        if (!prepared) return
        if (playing) playerController?.pause() else playerController?.play()
    }

    override fun onSeekStart() {
        seeking = true
    }

    override fun onSeekStop(seekBar: SeekBar) {
        seeking = false
        position = seekBar.progress
        playerController?.seekTo(seekBar.progress)
    }

    override fun onSpeed() {
        ListPopupWindow(activity)
            .setItems(listOf("1.0x", "1.25x", "1.5x", "2.0x"))
            .setOnItemSelectedListener {
                vc.getSpeed().text = it
                playerController?.setPlayRate(it.removeSuffix("x").toFloat())
            }
            .show(vc.getSpeed())
    }

    override fun onSwitch() {
        switched = !switched
        playerController?.switchSurface(switched)
    }
}
