// Stand-in for the BaiJiaYun LiveShow UI kit (com.baijiayun.liveshow.ui, vendor SDK no registry here serves): only the members this app calls.
// A dialog panel of the room: the subclass gives its layout, sets itself up in init, and sets the
// window's size and place in setWindowParams.
package com.baijiayun.liveshow.ui.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment {
    protected abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState, Bundle arguments);

    protected void setWindowParams(WindowManager.LayoutParams wlp) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(savedInstanceState, getArguments());
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) return;
        WindowManager.LayoutParams wlp = window.getAttributes();
        setWindowParams(wlp);
        window.setAttributes(wlp);
    }

    /** No dimming behind the panel. */
    protected void hideBackground() {
        if (getDialog() != null && getDialog().getWindow() != null) getDialog().getWindow().setDimAmount(0f);
    }

    protected void contentBackgroundColor(int color) {
        if (getDialog() != null && getDialog().getWindow() != null) getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }
}
