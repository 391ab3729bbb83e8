// Stand-in for LoadSir (com.kingja.loadsir:loadsir 1.3.8), which no registry here serves: only the members this app calls.
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;

public interface Transport {
    void order(Context context, View view);
}
