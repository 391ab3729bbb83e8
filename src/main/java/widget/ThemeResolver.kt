/*
 * A dialog behaviour that delegates everything to ModalDialog except the theme, which the supplied
 * function picks from the dark-mode flag.
 */
package widget

import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.ModalDialog

/**
 * 弹窗行为：按深色/浅色模式选择主题，其余同默认的 ModalDialog
 */
class ThemeResolver(private val themeFor: (isDark: Boolean) -> Int) : DialogBehavior by ModalDialog {
    override fun getThemeRes(isDark: Boolean): Int = themeFor(isDark)
}
