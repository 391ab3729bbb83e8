/*
 * Opens local files and web addresses from a Context. openByType picks the viewer from the file
 * type: images go to PhotoActivity through showPhoto, PDFs go to the "/pdf/pdf" route, and other
 * files go to an external app through openFile. openFile and openInBrowser both launch ACTION_VIEW
 * intents and catch any launch failure; only openFile reports it, with a toast.
 */
package sx.common.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import toast.ToastUtil
import app.base.ext.getFileExtension
import app.base.ext.getMimeType
import sx.common.FileType
import sx.common.ui.PhotoActivity
import java.io.File

/**
 * Does nothing when the file does not exist. The NEW_TASK flag lets the intent start from a
 * non-Activity context such as the application.
 */
fun File.openFile(context: Context, type: String, fileSuffix: String) {
    if (exists()) {
        Intent(Intent.ACTION_VIEW).run {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT > 23) {
                val uri = FileProvider.getUriForFile(context, "sx.kdd.fileProvider", this@openFile)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                setDataAndType(uri, type)
            } else {
                setDataAndType(Uri.fromFile(this@openFile), type)
            }
            // Any failure to start, such as no app handling the MIME type, shows a toast naming
            // fileSuffix.
            try {
                context.startActivity(this)
            } catch (e: Throwable) {
                ToastUtil.show("未检测到可以打开${fileSuffix}文件的应用")
            }
        }
    }
}

/**
 * The receiver is parsed as the URI and offered through a chooser. Launch errors are swallowed
 * without feedback.
 */
fun String.openInBrowser(context: Context) {
    val intent = Intent()
    intent.action = Intent.ACTION_VIEW
    intent.data = Uri.parse(this)//Url 就是你要打开的网址
    try {
        context.startActivity(Intent.createChooser(intent, "请选择浏览器"))
    } catch (e: Throwable) {
    }
}



/**
 * 图片和pdf在应用内打开，其他类型交给外部应用打开
 * @param path 本地文件路径
 * @param context 上下文
 * @param fileName pdf界面的标题，其他不需要
 * @param fileType 如果无法在path中获取文件是什么类型，这里可以传入
 * @return path为空时返回null，否则返回path
 */
fun openByType(
    path: String?,
    context: Context,
    fileName: String? = null,
    fileType: FileType? = null
): String? {
    if (path.isNullOrEmpty()) return null
    // An explicit fileType takes priority. The path's extension is consulted only when fileType is
    // null.
    val fType = fileType ?: FileType.fromExtension(path.getFileExtension())
    // Any FileType other than IMAGE, PDF or OTHER opens nothing, but path is still returned.
    when (fType) {
        sx.common.FileType.IMAGE -> path.showPhoto(context)
        sx.common.FileType.PDF -> {
            navigate("/pdf/pdf") {
                withString("path", path)
                withString("file_name", fileName)
            }
        }
        sx.common.FileType.OTHER -> {
            File(path).openFile(
                context, path.getMimeType(), path.getFileExtension()
            )
        }
        else -> {
        }
    }
    return path
}

/**
 * Wraps this single path in a one-element array and forwards checkable unchanged.
 */
fun String.showPhoto(context: Context, checkable: Boolean = false) {
    PhotoActivity.start(context, arrayOf(this), checkable)
}
