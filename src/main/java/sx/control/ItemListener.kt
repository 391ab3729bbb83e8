/*
 * Callbacks for the player overlay's buttons and seek bar; onSeekStop receives the bar so its
 * progress can be read.
 */
package sx.control

import android.widget.SeekBar

/**
 * 控制条按钮与进度条事件（Controller 发出，MediaController 处理）
 */
interface ItemListener {
    fun onBack()

    fun onDownload()

    fun onFull()

    fun onLock()

    fun onPlay()

    fun onSeekStart()

    fun onSeekStop(seekBar: SeekBar)

    fun onSpeed()

    fun onSwitch()
}
