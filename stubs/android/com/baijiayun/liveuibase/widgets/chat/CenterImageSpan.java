// Stand-in for the BaiJiaYun live UI base kit (com.baijiayun.liveuibase, vendor SDK no registry here serves): only the members this app calls.
// An expression picture inside a chat line.
package com.baijiayun.liveuibase.widgets.chat;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterImageSpan extends ImageSpan {
    public CenterImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }
}
