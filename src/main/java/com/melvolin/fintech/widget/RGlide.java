package com.melvolin.fintech.widget;

import android.content.Context;
import android.widget.ImageView;

import com.melvolin.fintech.R;
import com.squareup.picasso.Picasso;

/**
 * Loads images from URLs into ImageViews with Picasso, showing no_img while loading or on error.
 */
public class RGlide {

    public static void loadImage(Context context, String url, ImageView imageView) {
        load(url, imageView);
    }

    public static void loadImageBitmap(Context context, String url, ImageView imageView) {
        load(url, imageView);
    }

    public static void loadImageProfile(Context context, String url, ImageView imageView) {
        load(url, imageView);
    }

    private static void load(String url, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(R.drawable.no_img);
            return;
        }
        Picasso.get().load(url).placeholder(R.drawable.no_img).error(R.drawable.no_img).into(imageView);
    }
}
