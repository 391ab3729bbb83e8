// Stand-in for AndroidPicker WheelPicker (com.github.gzu-liyujiang.AndroidPicker:WheelPicker), which no registry here serves: only the members this app calls.
// An option picker of 男 and 女.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import java.util.Arrays;

public class SexPicker extends OptionPicker {
    public SexPicker(Activity activity) {
        super(activity);
        setData(Arrays.asList("男", "女"));
    }
}
