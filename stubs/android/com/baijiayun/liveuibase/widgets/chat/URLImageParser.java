// Stand-in for the BaiJiaYun live UI base kit (com.baijiayun.liveuibase, vendor SDK no registry here serves): only the members this app calls.
// Loads an expression picture for a chat line: a drawable the size of the text, filled once Glide has the picture.
package com.baijiayun.liveuibase.widgets.chat;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class URLImageParser {
    private final TextView view;
    private final int size;

    public URLImageParser(TextView view, float textSize) {
        this.view = view;
        this.size = (int) textSize;
    }

    public Drawable getDrawable(String url) {
        Holder holder = new Holder();
        holder.setBounds(0, 0, size, size);
        Glide.with(view).load(url).into(new CustomTarget<Drawable>(size, size) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                resource.setBounds(0, 0, size, size);
                holder.drawable = resource;
                view.invalidate();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        return holder;
    }

    private static class Holder extends Drawable {
        Drawable drawable;

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (drawable != null) drawable.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
