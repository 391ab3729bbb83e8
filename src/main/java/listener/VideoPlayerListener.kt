/*
 * Implementers handle two player button clicks through no-argument callbacks.
 */
package listener

/**
 * 播放器按钮事件（VideoPlayerView 的更多、下载按钮）
 */
interface VideoPlayerListener {
    fun onMoreClick()

    fun onDownloadClick()
}
