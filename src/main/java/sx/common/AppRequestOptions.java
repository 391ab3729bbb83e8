/*
 * Glide request options whose chained setters return AppRequestOptions, so an option chain keeps
 * the subtype. Each override forwards to RequestOptions and casts the result.
 * AppRequestManager.setRequestOptions passes these through unchanged and wraps any other
 * RequestOptions by calling apply() on a new AppRequestOptions. The class is final, so the casts
 * always target this exact type.
 */
package sx.common;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions {

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions placeholder(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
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
    public <Y> AppRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        // Y binds the value's type to the option's, so a mismatched pair fails to compile.
        return (AppRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions signature(@NonNull Key value) {
        return (AppRequestOptions) super.signature(value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) {
        // For example, 0.25 asks for a quarter of the target size; values outside 0 to 1 are
        // flagged by lint.
        return (AppRequestOptions) super.sizeMultiplier(value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions skipMemoryCache(boolean flag) {
        // Passing true keeps results of these options out of the in-memory cache.
        return (AppRequestOptions) super.skipMemoryCache(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Transformation<Bitmap> accepts only bitmap transformations.
        return (AppRequestOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions useAnimationPool(boolean flag) {
        return (AppRequestOptions) super.useAnimationPool(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        // AppRequestManager converts plain RequestOptions by calling apply() on a fresh instance,
        // so the values set in the argument end up on an AppRequestOptions.
        return (AppRequestOptions) super.apply(options);
    }

    @NonNull
    @Override
    public AppRequestOptions autoClone() {
        // Unlike most overrides here, autoClone() and lock() carry no @CheckResult, so dropping their
        // return value raises no lint warning.
        return (AppRequestOptions) super.autoClone();
    }

    @CheckResult
    @Override
    public AppRequestOptions clone() {
        // Copies the options so a later change to the copy leaves this instance unchanged.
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
    public AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy value) {
        return (AppRequestOptions) super.diskCacheStrategy(value);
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
    public AppRequestOptions error(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions format(@NonNull DecodeFormat format) {
        // DecodeFormat picks the bitmap pixel format, for example PREFER_RGB_565 rather than
        // PREFER_ARGB_8888.
        return (AppRequestOptions) super.format(format);
    }



    @NonNull
    @Override
    public AppRequestOptions lock() {
        // Once locked, changing these options throws IllegalStateException unless they are cloned
        // first.
        return (AppRequestOptions) super.lock();
    }





    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions optionalCenterCrop() {
        // The optional transformation is applied only where the resource supports a bitmap
        // transformation and is skipped otherwise.
        return (AppRequestOptions) super.optionalCenterCrop();
    }


    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }


    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }




    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions override(int width, int height) {
        // Loads at this width and height in place of the target's measured size.
        return (AppRequestOptions) super.override(width, height);
    }
}
