package toast

import com.hjq.toast.Toaster

/**
 * 吐司提示，使用 CommonModuleInit 中初始化的 Toaster
 */
object ToastUtil {
    @JvmStatic
    fun show(text: CharSequence) = Toaster.show(text)
}
