/*
 * Implementers receive end-of-trial events through three no-argument callbacks.
 */
package listener

/**
 * 试看结束事件（FreeVideoPlayerView 的结束页按钮与试看到时）
 */
interface FreeVideoCompletedListener {
    fun onEndEnter()

    fun onEndBack()

    fun onFreeVideoCompleted()
}
