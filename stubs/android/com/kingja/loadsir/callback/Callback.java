// Stand-in for LoadSir (com.kingja.loadsir:loadsir 1.3.8), which no registry here serves: only the members this app calls or overrides.
// A state page: its layout (onCreateView) is inflated by LoadService; a click on it goes to onReloadEvent.
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.View;

public abstract class Callback {
    /** The layout resource shown for this state. */
    public abstract int onCreateView();

    /** Called when the state's view is clicked; true means the click is consumed. */
    public boolean onReloadEvent(Context context, View view) {
        return false;
    }
}
