/*
 * Stateless static helpers. Device and app facts come from Application.getContext(). Dates are
 * formatted in the Indonesian locale, except the UTC token, which uses Locale.US.
 */
package com.melvolin.fintech.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.constant.AppConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Device, time and view helpers shared by the screens.
 */
public class Util {
    /**
     * The Indonesian locale gives the Indonesian month names in the "MMMM" formats below.
     */
    private static final Locale LOCALE = new Locale("id");

    /**
     * "<app>/<version> (Android <release>; <manufacturer> <model>)".
     */
    public static String getUserAgentApp() {
        // The version comes from getAppVersion, so its fallback applies here too.
        return "Fintech/" + getAppVersion() + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }

    /**
     * The current UTC time to the minute, "yyyyMMddHHmm", as the transaction sign token uses it.
     */
    public static String getTimeUTC() {
        // Locale.US keeps the digits ASCII, and UTC makes the value the same on any device. A time
        // of 09:05 UTC ends in "0905".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static String getDeviceId() {
        // The platform's ANDROID_ID for this device.
        return Settings.Secure.getString(Application.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion() {
        try {
            Context context = Application.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName, or any exception from the package lookup, falls back to
            // AppConstant.APP_VERSION.
            return info.versionName != null ? info.versionName : AppConstant.APP_VERSION;
        } catch (Exception e) {
            return AppConstant.APP_VERSION;
        }
    }

    /**
     * "a=1&b=2" as a map; a pair without '=' maps to "".
     */
    public static Map<String, String> getHashMapFromQuery(String query) {
        Map<String, String> map = new HashMap<>();
        // Splits only at the first '='. "a=1&b&t=x=y" gives a→"1", b→"" and t→"x=y". A repeated
        // key keeps the last value, and an empty query gives one entry, ""→"".
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return map;
    }

    /**
     * Buckets a duration in milliseconds for analytics event names: "0_1s", "1_3s", "3_5s",
     * "5_10s" or "10s_more".
     */
    public static String timeRangeGa(long millis) {
        // Each lower bound is inclusive: 999 gives "0_1s", 1000 gives "1_3s" and 10000 gives
        // "10s_more".
        if (millis < 1000) return "0_1s";
        if (millis < 3000) return "1_3s";
        if (millis < 5000) return "3_5s";
        if (millis < 10000) return "5_10s";
        return "10s_more";
    }

    public static boolean isAvailableNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network counts as unavailable.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input manager this does nothing.
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A run of "*" of the given length, to mask the rest of a customer's name.
     */
    public static String hideNameSymbol(int length) {
        StringBuilder builder = new StringBuilder();
        // A length of zero or less gives "".
        for (int i = 0; i < length; i++) {
            builder.append('*');
        }
        return builder.toString();
    }

    public static String getInboxFormatTime(Date date) {
        return new SimpleDateFormat("dd MMMM yyyy", LOCALE).format(date);
    }

    public static String getHourMin(Date date) {
        return new SimpleDateFormat("HH:mm", LOCALE).format(date);
    }

    public static String getFormatTime(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", LOCALE).format(date);
    }

    /**
     * Puts a drawable at a side of the view's text: 0 left, 1 top, 2 right, 3 bottom.
     */
    public static void setVectorForPreLollipop(TextView view, int resId, Context context, int position) {
        // position must be 0 to 3, or the array write throws. The other three slots stay null, so
        // any drawables already on those sides are removed.
        Drawable icon = ContextCompat.getDrawable(context, resId);
        Drawable[] drawables = new Drawable[4];
        drawables[position] = icon;
        view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Drops the view tree's background drawables and children so a closing screen frees them.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            // Clearing the callback detaches the background drawable from this view.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each child is processed before removeAllViews detaches it, so the whole tree is
                // covered depth-first.
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
