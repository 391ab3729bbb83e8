/*
 * Supplies new RouterViewModel instances to the fragment's view model factory.
 */
package com.baijiayun.liveshow.ui.chat

import com.baijiayun.liveshow.ui.base.RouterViewModel

internal object RouterViewModelCreator : Function0<RouterViewModel> {
    override fun invoke(): RouterViewModel {
        return RouterViewModel()
    }
}
