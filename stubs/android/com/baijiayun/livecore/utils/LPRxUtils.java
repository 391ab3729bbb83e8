// Stand-in for the BaiJiaYun live SDK (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.livecore.utils;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class LPRxUtils {
    /** Each tap of the view, while subscribed. */
    public static Observable<Integer> clicks(View view) {
        return Observable.create(emitter -> {
            view.setOnClickListener(v -> emitter.onNext(0));
            emitter.setCancellable(() -> view.setOnClickListener(null));
        });
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }
}
