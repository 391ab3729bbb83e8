// Stand-in for the BaiJiaYun live UI base kit (com.baijiayun.liveuibase, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.liveuibase.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LinearLayoutWrapManager extends LinearLayoutManager {
    public LinearLayoutWrapManager(Context context) {
        super(context);
    }
}
