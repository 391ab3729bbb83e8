/*
 * Helpers for coloured and clickable spans, input checks on length and phone numbers, logging
 * through Logger, and stripping of repeated prefixes or suffixes. Each build function creates one
 * SpannableString and calls the matching add function once for every target found in the text.
 */
package app.base.ext

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import logging.Logger
import java.util.regex.Pattern

fun SpannableString.addClickableSpan(start: Int, target: String, @ColorInt color: Int, action: (String) -> Unit) {
    val end = start + target.length
    setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            action(target)
        }

        // Because super is not called, the span takes only the given colour and gets no default
        // underline.
        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
        }
    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * indexOf finds only the first occurrence, so a target that appears twice is spanned once; a click
 * passes that target to action.
 */
fun String.buildClickableText(@ColorInt color: Int, action: (String) -> Unit, vararg targets: String): SpannableString {
    val string = SpannableString(this)
    targets.forEach { target ->
        val start = indexOf(target)
        // targets that do not occur in the text get no span
        if (start >= 0) {
            string.addClickableSpan(start, target, color, action)
        }
    }
    return string
}

fun SpannableString.addColorSpan(start: Int, target: String, @ColorInt color: Int) {
    val end = start + target.length
    setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

fun String.buildColorText(@ColorInt color: Int, vararg targets: String): SpannableString {
    val string = SpannableString(this)
    targets.forEach { target ->
        val start = indexOf(target)
        // targets that do not occur in the text get no span
        if (start >= 0) {
            string.addColorSpan(start, target, color)
        }
    }
    return string
}

/**
 * True only for a non-null string of exactly six characters.
 */
fun String?.isSixCharLength(): Boolean {
    return if (isNullOrEmpty()) {
        false
    } else {
        count() == 6
    }
}

/**
 * The trimmed length must be between 6 and 20 inclusive; a null view gives null, which the range
 * check reports as false.
 */
fun TextView?.isTextViewLengthValid(): Boolean {
    return this?.getViewTrimmedString()?.count() in 6..20
}

fun String?.isLengthValid(): Boolean {
    return this?.count() in 6..20
}

fun TextView?.isPhoneTextView(): Boolean {
    return this?.getViewTrimmedString()?.let {
        it.isPhoneNumber()
    } ?: false
}

fun String?.isPhoneNumber(): Boolean {
    if (null == this) return false
    // Eleven digits, with a leading 1 and a second digit from 3 to 9: 13812345678 passes and
    // 12812345678 fails.
    val regex = "^(13|14|15|16|17|18|19)[0-9]{9}$"
    return Pattern.matches(regex, this)
}

/**
 * Logs the value's text, or "null", only when logging is on, and returns the receiver unchanged so
 * it fits in a call chain.
 */
fun <T> T.logAndReturn(): T {
    if (Logger.isEnabled()) {
        (this?.toString()?.logInfo())
            ?: "null".logInfo()
    }
    return this
}

fun String.logInfo(): String {
    Logger.info(this)
    return this
}

fun String.logWithTag(tag: String): String {
    Logger.log(tag, this)
    return this
}

// logs the trimmed text in chunks of 4000 characters
fun String?.logLongText(tag: String) {
    if (!Logger.isEnabled()) return
    val text = if (this == null) return else trim()
    var index = 0
    while (index < text.length) {
        // With 9000 characters the chunks are 0..4000, 4000..8000 and 8000..9000, and each is
        // trimmed again before it is logged.
        val str = if (text.length <= index + 4000)
            text.substring(index) else {
            text.substring(
                index,
                index + 4000
            )
        }
        str.trim().logWithTag(tag)
        index += 4000
    }
}

/**
 * Recursion strips every leading repeat: "aaab".trimPrefix("a") gives "b".
 */
fun String.trimPrefix(target: String): String {
    var text = this
    if (text.startsWith(target)) {
        text = this.substring(target.length)
        text = text.trimPrefix(target)
    }
    return text
}

/**
 * Trailing repeats go the same way: "abcc".trimSuffix("c") gives "ab".
 */
fun String.trimSuffix(target: String): String {
    var text = this
    if (text.endsWith(target)) {
        text = this.substring(0, this.length - target.length)
        text = text.trimSuffix(target)
    }
    return text
}
