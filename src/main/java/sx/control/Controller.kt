/*
 * A FrameLayout that inflates the video control layout, holds its child views, and passes button
 * clicks and seek gestures to itemListener. The owner drives what is shown through the internal
 * setters, which store flags and then update icons and visibility. setActive, setLock and
 * setShowCenterPlay share applyVisibility, so isLocked, isFull and showCenterPlay together decide
 * which bars and buttons appear. All click handlers read and write the one imported lastTime, so a
 * click on any button delays the next click on every button.
 */
package sx.control

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import app.base.ext.formatDuration
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.setInvisible
import app.base.ext.setVisibleOrGone
import app.base.ext.setVisibleOrInvisible
import app.base.ext.show
import moe.codeest.enviews.ENDownloadView

class Controller @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr), SeekBar.OnSeekBarChangeListener {
    private var showCenterPlay = false
    private var isLive = false
    private var showSwitch = false
    private var isPlaying = false
    private var isLoading = false
    private var isLocked = false
    private var isActive = false
    private var isFull = false
    /**
     * Updates the elapsed-time label and the SeekBar position together. A SeekBar clamps progress
     * to its max, so assign totalValue first; otherwise a progress of 5000 against an old max of
     * 100 stays at 100.
     */
    internal var progressValue = 0
        set(value) {
            field = value
            currentTimeView.text = formatDuration(value.toLong())
            progressBar.progress = value
        }
    /**
     * Updates the duration label and the SeekBar max, which is the range for progressValue.
     */
    internal var totalValue = 0
        set(value) {
            field = value
            durationView.text = formatDuration(value.toLong())
            progressBar.max = value
        }


    /**
     * When this is null, clicks still update lastTime but nothing else happens.
     */
    internal var itemListener: ItemListener? = null
    private val container: View
    private val containerTop: View
    private val containerBottom: View
    private val lockView: ImageView
    private val centerPlayView: ImageView
    private val backView: ImageView
    private val titleView: TextView
    private val switchView: ImageView
    private val downloadView: ImageView
    private val playView: ImageView
    private val currentTimeView: TextView
    private val progressBar: SeekBar
    private val durationView: TextView
    private val speedView: TextView
    private val fullView: ImageView
    private val loadingView: ENDownloadView
    private val seekBar: VideoSeekBar
    private val stateContainer: View
    private val stateTextView: TextView
    private val stateImageView: ImageView


    internal fun getContainer() = container
    internal fun getDownload() = downloadView
    internal fun getSeekBar() = seekBar
    internal fun getSpeed() = speedView
    internal fun getTitle() = titleView
    internal fun getStartState() = startState
    fun isActive() = isActive
    fun isFull() = isFull
    fun isLocked() = isLocked



    /**
     * When visible, a lock hides the top and bottom bars and the center play button, while the
     * lock button appears only in full screen, whether locked or not. When not visible, all four
     * are hidden whatever the flags say.
     */
    private fun applyVisibility(visible: Boolean) {
        if (visible) {
            containerTop.setVisibleOrInvisible(!isLocked)
            containerBottom.setVisibleOrInvisible(!isLocked)
            centerPlayView.setVisibleOrGone(showCenterPlay && !isLocked)
            lockView.setVisibleOrGone(isFull)
        } else {
            containerTop.setInvisible()
            containerBottom.setInvisible()
            centerPlayView.hide()
            lockView.hide()
        }
    }



    override fun onStartTrackingTouch(bar: SeekBar?) {
        itemListener?.onSeekStart()
    }

    /**
     * Dragging does not update the time label, because the label changes only through
     * progressValue.
     */
    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {}
    /**
     * The bar is passed on so the listener can read the progress where the drag ended.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        itemListener?.onSeekStop(seekBar)
    }

    internal fun setActive(active: Boolean) {
        isActive = active
        applyVisibility(isActive)
    }

    /**
     * This only stores the flag. The lock button's visibility follows on the next applyVisibility
     * call, for example from setActive.
     */
    internal fun setFull(full: Boolean) {
        isFull = full
    }

    /**
     * Passing false does not show the hidden controls again.
     */
    internal fun setLive(live: Boolean) {
        isLive = live
        if (live) {
            playView.hide()
            centerPlayView.hide()
            playView.hide()
            currentTimeView.hide()
            progressBar.hide()
            durationView.hide()
            speedView.hide()
        }
    }

    internal fun setLoading(loading: Boolean) {
        isLoading = loading
        if (loading) {
            loadingView.show()
            loadingView.start()
        } else {
            loadingView.stop()
            loadingView.hide()
        }
    }

    /**
     * Locking makes the controller active and visible with only the lock button left in full
     * screen. Unlocking sets it inactive and hides everything.
     */
    internal fun setLock(locked: Boolean) {
        isLocked = locked
        lockView.setImageResource(if (isLocked) R.mipmap.icon_lock else R.mipmap.icon_unlock)
        setActive(isLocked)
        applyVisibility(isLocked)
    }

    /**
     * The sign picks the overlay: a positive value shows the container and its text, a negative
     * value shows the container without text, and zero hides it. stateImageView is left as it is.
     */
    internal fun setStartState(state: Int) {
        startState = state
        if (startState > 0) {
            stateContainer.show()
            stateTextView.show()
        } else if (startState < 0) {
            stateContainer.show()
            stateTextView.hide()
        } else stateContainer.hide()
    }
    /**
     * This initializer runs before the init block because they are declared in that order, so it
     * starts at 0 with no overlay.
     */
    private var startState = 0

    /**
     * Both play buttons always show the same icon: stop while playing and start otherwise.
     */
    internal fun setPlaying(playing: Boolean) {
        isPlaying = playing
        playView.setImageResource(if (isPlaying) R.mipmap.icon_player_stop else R.mipmap.icon_player_start)
        centerPlayView.setImageResource(if (isPlaying) R.mipmap.icon_player_stop else R.mipmap.icon_player_start)
    }

    /**
     * Exactly one of the center and bottom play buttons is shown.
     */
    internal fun setShowCenterPlay(show: Boolean) {
        showCenterPlay = show
        centerPlayView.setVisibleOrGone(showCenterPlay)
        playView.setVisibleOrGone(!showCenterPlay)
    }

    fun setShowSwitch(show: Boolean) {
        showSwitch = show
        switchView.setVisibleOrGone(showSwitch)
    }

    init {
        // Passing this as the root attaches the inflated layout to the controller, so the lookups
        // below search its children.
        val rootView = inflate(context, R.layout.layout_video_control_view, this)
        container = rootView.findViewById<View>(R.id.container)
        containerTop = rootView.findViewById<View>(R.id.container_top)
        containerBottom = rootView.findViewById<View>(R.id.container_bottom)
        lockView = rootView.findViewById<ImageView>(R.id.iv_lock)
        centerPlayView = rootView.findViewById<ImageView>(R.id.iv_center_play)
        backView = rootView.findViewById<ImageView>(R.id.iv_back)
        titleView = rootView.findViewById<TextView>(R.id.tv_title)
        downloadView = rootView.findViewById<ImageView>(R.id.iv_download)
        switchView = rootView.findViewById<ImageView>(R.id.iv_switch)
        playView = rootView.findViewById<ImageView>(R.id.iv_play)
        currentTimeView = rootView.findViewById<TextView>(R.id.tv_current)
        progressBar = rootView.findViewById<SeekBar>(R.id.progress)
        durationView = rootView.findViewById<TextView>(R.id.tv_duration)
        speedView = rootView.findViewById<TextView>(R.id.tv_speed)
        fullView = rootView.findViewById<ImageView>(R.id.iv_full)
        loadingView = rootView.findViewById<ENDownloadView>(R.id.loading)
        seekBar = rootView.findViewById<VideoSeekBar>(R.id.video_seek_bar)
        stateContainer = rootView.findViewById<View>(R.id.container_state)
        stateTextView = rootView.findViewById<TextView>(R.id.tv_state)
        stateImageView = rootView.findViewById<ImageView>(R.id.iv_state)
        // Each click is ignored if it comes within the interval after the last accepted click
        backView.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            // Example: a back click at t=1000 stores 1000. A switch click at t=1600 is 600 ms
            // later, below its 1000 ms limit, so it is dropped. A lastTime of 0 lets the first
            // click through.
            if (lastTime == 0L || currentTime - lastTime >= 500L) {
                lastTime = currentTime
                itemListener?.onBack()
            }
        }
        switchView.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (lastTime == 0L || currentTime - lastTime >= 1000L) {
                lastTime = currentTime
                itemListener?.onSwitch()
            }
        }
        downloadView.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (lastTime == 0L || currentTime - lastTime >= 1000L) {
                lastTime = currentTime
                itemListener?.onDownload()
            }
        }
        lockView.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (lastTime == 0L || currentTime - lastTime >= 500L) {
                lastTime = currentTime
                itemListener?.onLock()
            }
        }
        // The center play button and the bottom play button both call onPlay, so the listener
        // cannot tell which one was clicked.
        centerPlayView.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (lastTime == 0L || currentTime - lastTime >= 1000L) {
                lastTime = currentTime
                itemListener?.onPlay()
            }
        }
        playView.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (lastTime == 0L || currentTime - lastTime >= 1000L) {
                lastTime = currentTime
                itemListener?.onPlay()
            }
        }
        speedView.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (lastTime == 0L || currentTime - lastTime >= 1000L) {
                lastTime = currentTime
                itemListener?.onSpeed()
            }
        }
        fullView.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (lastTime == 0L || currentTime - lastTime >= 1000L) {
                lastTime = currentTime
                itemListener?.onFull()
            }
        }
        // The controller itself receives the seek callbacks and forwards start and stop to
        // itemListener.
        progressBar.setOnSeekBarChangeListener(this)
        // These flags start as true without changing any view, so the layout's own visibility
        // holds until the matching setters run.
        showSwitch = true
        isActive = true
    }
}
