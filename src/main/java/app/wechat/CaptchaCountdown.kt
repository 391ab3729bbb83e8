/*
 * Wraps a CountDownTimer and tracks whether it is running: start sets the flag, cancel and
 * onFinish clear it, and ticks go to the abstract onTick.
 */
package app.wechat

import android.os.CountDownTimer

/**
 * 倒计时：共 [totalSeconds] 秒，每 [intervalMs] 毫秒回调一次 onTick，结束回调 onFinish
 */
abstract class CaptchaCountdown(totalSeconds: Long, intervalMs: Long) {

    var isRunning = false
        private set

    /**
     * totalSeconds is turned into milliseconds, so 60 gives 60000.
     */
    private val timer = object : CountDownTimer(totalSeconds * 1000, intervalMs) {
        override fun onTick(millisUntilFinished: Long) = this@CaptchaCountdown.onTick(millisUntilFinished)

        override fun onFinish() = this@CaptchaCountdown.onFinish()
    }

    fun start() {
        isRunning = true
        timer.start()
    }

    fun cancel() {
        timer.cancel()
        isRunning = false
    }

    abstract fun onTick(millisUntilFinished: Long)

    /**
     * A subclass that overrides this must call super, or isRunning stays true.
     */
    open fun onFinish() {
        isRunning = false
    }
}
