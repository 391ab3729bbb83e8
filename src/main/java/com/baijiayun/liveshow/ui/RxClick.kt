/*
 * Click-stream helpers: a main-thread check that reports a wrong thread through onError, and
 * View.clicks() building a ViewClickObservable.
 */
package com.baijiayun.liveshow.ui

import android.os.Looper
import android.view.View
import io.reactivex.Observable
import io.reactivex.Observer

internal fun Observer<*>.checkMainThread(): Boolean {
    val looper = Looper.myLooper()
    if (looper != Looper.getMainLooper()) {
        onError(IllegalStateException(
                "Expected to be called on the main thread but was " + Thread.currentThread().name))
        return false
    }
    return true
}

fun View.clicks(): Observable<Unit> = ViewClickObservable(this)
