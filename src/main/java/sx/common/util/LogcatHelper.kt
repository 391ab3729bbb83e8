/*
 * Copies error-level logcat output, filtered through grep, into log.txt under the app cache
 * directory on a background thread. startCapture creates a LogReaderThread whose run calls
 * execute. execute opens the file for appending, starts the shell pipeline and writes each line it
 * reads. The loop ends when the pipeline's output closes or an exception occurs, and then the
 * process and streams are released.
 */
package sx.common.util

import kotlin.LazyThreadSafetyMode
import app.base.ext.getCachePath
import app.base.ext.logWithTag
import sx.common.base.BaseApp
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader

class LogcatHelper private constructor() {

    companion object {
        private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LogcatHelper() }
        fun getInstance() = instanceLazy
    }

    /**
     * Each startCapture call overwrites this with a new thread; an earlier thread is not stopped
     * here.
     */
    private var logThread: LogReaderThread? = null

    /** 日志文件存放目录 */
    private val logDir: String = BaseApp.appContext.getCachePath()

    /** 自定义日志捕获命令，以“*:e”为后缀名，表示只捕获error类型的日志 */
    private val logcatCommand = "logcat *:e | grep \"" + "(sx.kdd.com)" + "\""

    /** 启动捕获线程 */
    fun startCapture() {
        // Call on the single instance; the log directory was fixed when that instance was created.
        logThread = LogReaderThread()
        logThread?.start()
    }

    /** 线程的类定义 */
    private inner class LogReaderThread : Thread() {
        override fun run() {
            execute()
        }
    }

    private fun execute() {
        val file = File(logDir, "log.txt")
        /** 设置各种读取流 */
        var proc: Process? = null
        var reader: BufferedReader? = null
        var os: FileOutputStream? = null
        try {
            /** 日志文件超过99MB时先删除再重新创建 */
            if (file.exists() && file.length() > 1024 * 1024 * 99) {
                // The limit is 99 × 1024 × 1024 = 103,809,024 bytes. A larger file is emptied by
                // deleting and recreating it before appending resumes.
                file.delete()
                file.createNewFile()
            }
            // Opened in append mode, so logs from earlier captures are kept below the size limit.
            os = FileOutputStream(file, true)
            // Runs through "sh -c" so the shell handles the pipe between logcat and grep.
            proc = Runtime.getRuntime().exec(arrayOf("sh", "-c", logcatCommand))
            reader = BufferedReader(InputStreamReader(proc.inputStream), 1024)
            var line: String?
            /** 读取捕获的日志内容，并保存到文本中 */
            while (reader.readLine().also { line = it } != null) {
                // Each line is also echoed to the app log. The file is flushed after every line,
                // so text survives the thread ending abruptly.
                line?.let {
                    it.logWithTag("log write")
                    val log = "$it\n"
                    os.write(log.toByteArray())
                    os.flush()
                }
            }
        } catch (e: Throwable) {
            // Any failure, including the shell command failing to start, is only printed, and the
            // thread then ends.
            e.printStackTrace()
        } finally {
            try {
                // Destroying the process first ends the logcat pipeline before the file and reader
                // are closed.
                proc?.destroy()
                os?.close()
                reader?.close()
            } catch (e: Throwable) {
                // 关闭失败时忽略
            }
        }
    }

}
