// Stand-in for LoadSir (com.kingja.loadsir:loadsir 1.3.8), which no registry here serves: only the members this app calls.
// The target view is replaced in its parent by a FrameLayout holding it; each callback's layout is inflated into that
// FrameLayout on first use, and showing a state makes its view the only visible child.
package com.kingja.loadsir.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadService<T> {
    private final Context context;
    private final View content;
    private final FrameLayout loadLayout;
    private final Map<Class<? extends Callback>, Callback> callbacks = new HashMap<>();
    private final Map<Class<? extends Callback>, View> views = new HashMap<>();

    LoadService(Object target, List<Callback> callbackList, Class<? extends Callback> defaultCallback) {
        content = target instanceof Activity
                ? ((ViewGroup) ((Activity) target).findViewById(android.R.id.content)).getChildAt(0)
                : (View) target;
        context = content.getContext();
        loadLayout = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(loadLayout, index, params);
        }
        loadLayout.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (Callback callback : callbackList) callbacks.put(callback.getClass(), callback);
        showCallback(defaultCallback != null ? defaultCallback : SuccessCallback.class);
    }

    public void showSuccess() {
        showCallback(SuccessCallback.class);
    }

    public void showCallback(Class<? extends Callback> callback) {
        View shown = viewOf(callback);
        for (int i = 0; i < loadLayout.getChildCount(); i++) {
            View child = loadLayout.getChildAt(i);
            child.setVisibility(child == shown ? View.VISIBLE : View.GONE);
        }
    }

    /** Runs transport on that callback's view (creating it if needed) without showing it. */
    public LoadService<T> setCallBack(Class<? extends Callback> callback, Transport transport) {
        transport.order(context, viewOf(callback));
        return this;
    }

    private View viewOf(Class<? extends Callback> cls) {
        if (cls == SuccessCallback.class) return content;
        View view = views.get(cls);
        if (view == null) {
            final Callback callback = callbacks.get(cls);
            if (callback == null) {
                throw new IllegalArgumentException(cls.getName() + " is not registered with LoadSir");
            }
            view = LayoutInflater.from(context).inflate(callback.onCreateView(), loadLayout, false);
            view.setOnClickListener(v -> callback.onReloadEvent(context, v));
            view.setVisibility(View.GONE);
            loadLayout.addView(view);
            views.put(cls, view);
        }
        return view;
    }
}
