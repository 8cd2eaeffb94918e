package com.melvolin.fintech.widget;

import android.content.Context;
import android.widget.ImageView;

import com.melvolin.fintech.R;
import com.squareup.picasso.Picasso;

/**
 * Loads images from URLs into ImageViews with Picasso, showing no_img while loading or on error.
 */
public class RGlide {

    private static Context picassoContext;
    private static Picasso picasso;

    public static void loadImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }

    public static void loadImageBitmap(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }

    public static void loadImageProfile(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }

    /** Picasso built from the app's context: Picasso.get() works only once Picasso's content provider has run. */
    private static synchronized Picasso picasso(Context context) {
        Context app = context.getApplicationContext();
        // A different application context gets a new Picasso. Calls with the same one share a
        // single instance, and no Activity is kept in it.
        if (app != picassoContext) {
            picasso = new Picasso.Builder(app).build();
            picassoContext = app;
        }
        return picasso;
    }

    private static void load(Context context, String url, ImageView imageView) {
        // A null or empty URL shows no_img straight away, without a Picasso request.
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(R.drawable.no_img);
            return;
        }
        picasso(context).load(url).placeholder(R.drawable.no_img).error(R.drawable.no_img).into(imageView);
    }
}
