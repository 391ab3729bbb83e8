/*
 * Extensions for TextView and EditText that cap input length, toggle password visibility, read
 * text as plain or trimmed strings, and report the trimmed text after each edit.
 */
package app.base.ext

import android.text.InputFilter
import android.text.InputType
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

/**
 * TextView 和 EditText 扩展函数库
 */

/**
 * 设置输入长度过滤器
 */
fun TextView.setMaxLength(maxLength: Int) {
    // Replaces all existing input filters with this single length filter.
    this.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
}

/**
 * 设置密码显示或隐藏
 */
fun EditText.setPasswordVisible(visible: Boolean) {
    inputType = if (visible) {
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    } else {
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }
    // Moves the cursor to the end of the text after the input type changes.
    setSelection(getEditString().length)
}

/**
 * 获取EditText内容
 */
fun EditText.getEditString(): String = text.toString()

/**
 * 获取TextView内容
 */
fun TextView.getViewString(): String = text.toString()

/**
 * 获取EditText内容并去除首尾空格
 */
fun EditText.getEditTrimmedString(): String = getEditString().trim()

/**
 * 获取TextView内容并去除首尾空格
 */
fun TextView.getViewTrimmedString(): String = getViewString().trim()

/**
 * 输入变化后回调去掉首尾空格的文本
 */
fun EditText.afterTextChanged(onChanged: (String) -> Unit) {
    // Each call adds one more watcher, and earlier watchers stay registered.
    addTextChangedListener(object : TextWatcher {
        // Reads the field's current text rather than s and trims it, so an edit that only adds
        // spaces at either end reports the same string again.
        override fun afterTextChanged(s: Editable?) = onChanged(getEditTrimmedString())

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}
