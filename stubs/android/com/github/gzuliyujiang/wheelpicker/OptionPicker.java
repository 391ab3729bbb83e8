// Stand-in for AndroidPicker WheelPicker (com.github.gzu-liyujiang.AndroidPicker:WheelPicker), which no registry here serves: only the members this app calls.
// A dialog with one wheel of options and a confirm button that reports the picked position and item.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;
import java.util.List;

public class OptionPicker extends Dialog {
    private final NumberPicker wheel;
    private List<?> data;
    private OnOptionPickedListener onOptionPickedListener;

    public OptionPicker(Activity activity) {
        super(activity);
        wheel = new NumberPicker(activity);
        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            if (onOptionPickedListener != null) {
                onOptionPickedListener.onOptionPicked(wheel.getValue(), data.get(wheel.getValue()));
            }
            dismiss();
        });
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(wheel);
        content.addView(confirm);
        setContentView(content);
    }

    /**
     * Items show only as String.valueOf(item), whereas the library's wheel also accepts a
     * formatter for item text; this stub has none.
     */
    public void setData(List<?> data) {
        this.data = data;
        String[] names = new String[data.size()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(data.get(i));
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
    }

    public void setDefaultValue(Object item) {
        int position = data.indexOf(item);
        if (position >= 0) wheel.setValue(position);
    }

    public void setOnOptionPickedListener(OnOptionPickedListener onOptionPickedListener) {
        this.onOptionPickedListener = onOptionPickedListener;
    }
}
