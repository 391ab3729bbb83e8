/*
 * Player actions triggered by the overlay; each has an empty default, so override only what's
 * needed.
 */
package sx.control

/**
 * 播放器控制：控制条的下载、倍速、拖动、播放暂停与画面切换交给播放器；用不到的可不实现
 */
interface MediaControlListener {
    fun startDownload() {}

    fun setPlayRate(rate: Float) {}

    fun seekTo(position: Int) {}

    fun play() {}

    fun pause() {}

    fun switchSurface(pptMain: Boolean) {}
}
