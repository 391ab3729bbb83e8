// Stand-in for LoadSir (com.kingja.loadsir:loadsir 1.3.8), which no registry here serves: only the members this app calls.
// The "success" state: the registered target's own content is shown, so it has no layout of its own.
package com.kingja.loadsir.callback;

public final class SuccessCallback extends Callback {
    @Override
    public int onCreateView() {
        return 0;
    }
}
