package sx.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * RequestManager that builds every request through as(), returning AppRequestBuilder. The casts in
 * f(), g() and load() depend on the superclass creating their builders through as().
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(@NonNull Glide glide, @NonNull j2.e_2 lifecycle, @NonNull j2.h_2 treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Options of another type are wrapped into AppRequestOptions first
    @Override
    protected void q(@NonNull m2.c_2 requestOptions) {
        // This way everything passed to super.q is an AppRequestOptions.
        if (requestOptions instanceof AppRequestOptions) super.q(requestOptions);
        else super.q(new AppRequestOptions().apply(requestOptions));
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Passes this manager with its glide and context, so each builder is tied to this manager.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<Bitmap> f() {
        return (AppRequestBuilder<Bitmap>) super.f();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<Drawable> g() {
        return (AppRequestBuilder<Drawable>) super.g();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<Drawable> load(@Nullable Object model) {
        return (AppRequestBuilder<Drawable>) super.load(model);
    }
}
