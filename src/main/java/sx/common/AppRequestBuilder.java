/*
 * A Glide request builder whose chained setters return AppRequestBuilder rather than the base
 * RequestBuilder, so a call chain keeps the subtype. Each override forwards to the superclass and
 * casts the result. The casts rely on the superclass returning this builder or a clone of it.
 * AppRequestManager.as() creates these builders, and its asBitmap, asDrawable and load casts
 * depend on that.
 */
package sx.common;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * The constructor is package-private, so outside sx.common builders come from
     * AppRequestManager rather than being constructed directly.
     */
    AppRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // addListener adds this listener to any already registered on the builder, rather than
        // replacing them.
        return (AppRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * Returns a separate builder, so options set on the copy leave this one unchanged.
     */
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        // Selects the resource class to decode and returns the builder typed as AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy value) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // load is overloaded; each overload needs its own override, otherwise a call with an
        // argument of the other type would resolve to the superclass method and return the plain
        // RequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        // For a byte array, this override is the one chosen over load(Object), so chains that
        // start from raw bytes stay typed as AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }


    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> lock() {
        // lock() has no @CheckResult, so ignoring its result raises no lint warning, unlike the other
        // overrides.
        return (AppRequestBuilder<TranscodeType>) super.lock();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        // Optional transformations are applied only where the decoded resource supports a bitmap
        // transformation, and are skipped otherwise instead of failing.
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }


    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }


    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }


    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        // Requests that the image be loaded at this width and height instead of the target view's
        // measured size.
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        // Like error(), this takes a drawable resource id; @DrawableRes lets lint reject ids of
        // other resource types.
        return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }




    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }


    @CheckResult
    @NonNull
    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        // Y ties the value's type to the option's type, so a mismatched pair fails at compile
        // time.
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }


    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> signature(@NonNull Key value) {
        return (AppRequestBuilder<TranscodeType>) super.signature(value);
    }


    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The multiplier scales the target size, so 0.5 on a 400 by 200 target loads about 200 by
        // 100; lint flags values outside 0 to 1.
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        // Passing true makes this request bypass the in-memory cache.
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }


    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        // Transformation<Bitmap> limits this override to bitmap transformations.
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }


    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        // The last override in the chain; like the others, it only narrows the return type.
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }
}
