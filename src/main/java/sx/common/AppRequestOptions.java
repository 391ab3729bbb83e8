package sx.common;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

import u1.g_2;

/**
 * Options subclass whose overrides only narrow the return type, so chained calls stay typed as
 * AppRequestOptions. Each cast relies on the superclass returning an AppRequestOptions; any other
 * type fails with ClassCastException at the call.
 */
public final class AppRequestOptions extends m2.c_2 {

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions V(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.V(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> AppRequestOptions set(@NonNull u1.c_2<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions b0(@NonNull u1.b_2 value) {
        return (AppRequestOptions) super.b0(value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) {
        // The 0 to 1 range is an annotation checked by lint, not at runtime.
        return (AppRequestOptions) super.sizeMultiplier(value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions d0(boolean flag) {
        return (AppRequestOptions) super.d0(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions g0(@NonNull g_2<Bitmap> transformation) {
        return (AppRequestOptions) super.g0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions i0(boolean flag) {
        return (AppRequestOptions) super.i0(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Accepts options of any BaseRequestOptions type and merges them into this one.
        // AppRequestManager relies on this to convert foreign options.
        return (AppRequestOptions) super.apply(options);
    }

    @NonNull
    @Override
    public AppRequestOptions b() {
        // Unlike most overrides here, b() and O() carry no @CheckResult, so dropping their return
        // value raises no lint warning.
        return (AppRequestOptions) super.b();
    }

    @CheckResult
    @Override
    public AppRequestOptions clone() {
        // Keeps the copy typed as AppRequestOptions so further chaining needs no cast.
        return (AppRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions decode(@NonNull Class<?> transcodeType) {
        return (AppRequestOptions) super.decode(transcodeType);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions e(@NonNull w1.a_2 value) {
        return (AppRequestOptions) super.e(value);
    }


    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }



    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions h(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.h(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions format(@NonNull DecodeFormat format) {
        return (AppRequestOptions) super.format(format);
    }



    @NonNull
    @Override
    public AppRequestOptions O() {
        return (AppRequestOptions) super.O();
    }





    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions P() {
        return (AppRequestOptions) super.P();
    }


    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions Q() {
        return (AppRequestOptions) super.Q();
    }


    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions R() {
        return (AppRequestOptions) super.R();
    }




    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }
}
