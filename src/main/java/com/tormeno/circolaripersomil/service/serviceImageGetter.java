package com.tormeno.circolaripersomil.service;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Gives each <img> of the HTML an empty drawable, filled through Glide once the image has loaded;
 * the label is then set again so that it is laid out and drawn with the image at its size.
 */
public class serviceImageGetter implements Html.ImageGetter {

    private final Context mContext;
    private final TextView label;

    public serviceImageGetter(Context mContext, TextView label) {
        this.mContext = mContext;
        this.label = label;
    }

    @Override
    public Drawable getDrawable(String source) {
        final imageDrawable holder = new imageDrawable();
        Glide.with(mContext).load(source).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                resource.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                holder.setBounds(resource.getBounds());
                holder.image = resource;
                label.setText(label.getText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        return holder;
    }

    private static class imageDrawable extends BitmapDrawable {

        private Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }
    }

}
