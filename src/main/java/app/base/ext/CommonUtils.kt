/*
 * Small standalone helpers for date strings, generic type lookup, the soft keyboard, screen wake,
 * list access, gender labels and date formatting. None of them shares state with another.
 */
package app.base.ext

import android.app.Activity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import java.lang.reflect.ParameterizedType

fun parseDate(date:String?): List<String> {
    // A null date, or one that does not split into exactly three parts, gives the fallback triple.
    // Input "a-b-c" gives ["a","b","c"] as they stand, with no padding or number check.
    val ret = date?.split("-") ?: return listOf("2000","01","01")
    if (ret.size != 3) return listOf("2000","01","01")
    return ret
}

fun <VM> getGenericClass(obj: Any): VM {
    // Takes the first type argument of the direct superclass. The receiver's class must extend a
    // parameterized type directly, or the cast to ParameterizedType throws.
    return (obj.javaClass.genericSuperclass as ParameterizedType).run {
        actualTypeArguments[0] as VM
    }
}

/**隐藏键盘*/
fun hideKeyboard(activity: Activity?) {
    if (activity == null) return
    if (activity.currentFocus != null) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            activity.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
        )
    }
}

/**设置屏幕常亮*/
fun AppCompatActivity.keepScreenOn() {
    window?.setFlags(
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    )
}

/**从集合中获取元素*/
fun <T>List<T>?.getOrNull(index: Int): T? {
    return if (this != null && index >= 0 && size > index) this[index] else null
}

fun genderText(gender: Int?): String {
    return when (gender) {
        2 -> "女"
        else -> "男"
    }
}

/**拷贝集合*/
fun <T>List<T>.copyList(): ArrayList<T> {
    return ArrayList<T>().apply { addAll(this@copyList) }
}

// 格式化三个元素：年，月，日
fun Array<Int>.formatDate(): String {
    // Needs at least three elements in year, month, day order. Only month and day are zero-padded,
    // so [7, 3, 9] gives "7-03-09".
    val year = this[0]
    val month = String.format("%02d", this[1])
    val day = String.format("%02d", this[2])
    return "$year-$month-$day"
}
