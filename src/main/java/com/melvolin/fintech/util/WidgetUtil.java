/*
 * Stateless Android screen helpers: dp conversion, form validation, and error display on
 * TextInputLayout fields, guarded visibility/enabled/refresh toggles, expand and collapse height
 * animations, spinner adapters, and builders that configure and show the app's dialog classes.
 * Receipt dialogs hand a rendered Bitmap to shareRecieptFromCache, which writes a PNG to the cache
 * and opens a share chooser. Input fields pair showError, which sets an error and focuses the
 * layout, with setTextChange, whose watcher clears that error on the next edit. All methods are
 * static except showDatePicker and saveRecieptIntoLocal, which need a WidgetUtil instance.
 */
package com.melvolin.fintech.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.network.response.HistoryResponse;
import com.melvolin.fintech.network.response.TransactionResponse;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.dialog.DepositDialog;
import com.melvolin.fintech.ui.dialog.GeneralDialog;
import com.melvolin.fintech.ui.dialog.HistoryDetailDialog;
import com.melvolin.fintech.ui.dialog.InputBillerDialog;
import com.melvolin.fintech.ui.dialog.InquiryDialog;
import com.melvolin.fintech.ui.dialog.PajakPKBDialog;
import com.melvolin.fintech.ui.dialog.PrepaidDialog;
import com.melvolin.fintech.ui.dialog.SpinnerDialog;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetUtil {

    /**
     * Converts dp to pixels by multiplying by the display density and rounding to nearest: 16dp at
     * density 2.0 gives 32px, and 3dp at density 1.5 gives 4.5, which rounds to 5.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Each tick shows whole seconds remaining through integer division, so 59,999 ms left shows
     * 59. When the timer ends, the text switches to the resend prompt. The timer is started here
     * and not returned, so it keeps writing to tv until delayTime has elapsed.
     */
    public static void startCountDown(final TextView tv, long delayTime, long interval) {
        new CountDownTimer(delayTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv.setText("Resend code : " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                tv.setText("Kirim ulang?");
            }
        }.start();
    }

    /**
     * Parses the string as a double, formats it with thousands grouping and no fraction digits,
     * then swaps commas for dots: "1500000" becomes "1,500,000" and then "1.500.000". Fractions
     * are rounded half-even, so "1234.5" gives "1.234". Null or non-numeric input is caught and
     * returned unchanged.
     */
    public static String formatDecimal(String integer) {
        try {
            double number = Double.valueOf(integer);
            DecimalFormat formatter = new DecimalFormat("#,###");
            return formatter.format(number).replace(",", ".");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return integer;
    }

    /**
     * Attaches a watcher that turns off the layout's error as soon as the text changes, so an
     * error set by showError disappears on the next keystroke. The isErrorEnabled check avoids
     * redundant calls. Each call adds another watcher, so call it once per field.
     */
    public static void setTextChange(EditText editText, final TextInputLayout layout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (layout.isErrorEnabled())
                    layout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Valid only when the text is non-empty and longer than seven characters: "0812345" (7) fails,
     * and "08123456" (8) passes. The text is not trimmed, so spaces count toward the length.
     */
    public static boolean validatePhoneField(TextView view) {
        if (!TextUtils.isEmpty(view.getText().toString())) {
            if (view.getText().toString().length() <= 7)
                return false;
        } else return false;

        return true;
    }

    /**
     * Trims before the emptiness check, so text made only of spaces is treated as empty and fails.
     */
    public static boolean validateEditText(TextView view) {
        if (TextUtils.isEmpty(view.getText().toString().trim()))
            return false;

        return true;
    }

    /**
     * Net result is true for any non-empty text and false for empty text. Unlike validateEditText
     * it does not trim, so spaces alone pass.
     */
    public static boolean validateField(TextView view) {
        boolean isEmpty = TextUtils.isEmpty(view.getText().toString());
        if (!isEmpty)
            return true;
        else {
            if (view.getText().toString().length() == 6)
                return true;
        }

        return false;
    }

    /**
     * Shows the message under the field and moves focus to it. The error stays until
     * setTextChange's watcher or another call clears it.
     */
    public static void showError(TextInputLayout layout, String message) {
        layout.setError(message);
        layout.requestFocus();
    }

    /**
     * TextUtils.isEmpty already covers null, so any null or empty server message is replaced with
     * the app's string resource for that error; other messages pass through as given.
     */
    public static String getErrorMessage(Activity activity, String message) {
        if (message == null || TextUtils.isEmpty(message))
            return activity.getString(R.string.error_message_server_not_connected);

        return message;
    }

    /**
     * Whitespace-only text counts as filled here, unlike validateEditText.
     */
    public static boolean textFilled(String text) {
        if (text != null && text.isEmpty() == false)
            return true;

        return false;
    }

    /**
     * Switches only between VISIBLE and GONE. A view that is INVISIBLE is left unchanged whichever
     * way isVisible points, and calls that match the current state do nothing.
     */
    public static void setViewVisibility(View view, boolean isVisible) {
        if (isVisible) {
            if (view.getVisibility() == View.GONE)
                view.setVisibility(View.VISIBLE);
        } else {
            if (view.getVisibility() == View.VISIBLE)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * Calls setEnabled only when the state actually changes, so repeated calls with the same flag
     * are no-ops.
     */
    public static void setEnableView(View view, boolean isEnable) {
        if (isEnable) {
            if (!view.isEnabled())
                view.setEnabled(true);
        } else {
            if (view.isEnabled())
                view.setEnabled(false);
        }
    }

    /**
     * Same guard pattern: setRefreshing is called only when the spinner's current state differs
     * from the requested one.
     */
    public static void showSwipeRefresh(SwipeRefreshLayout layout, boolean show) {
        if (show) {
            if (!layout.isRefreshing())
                layout.setRefreshing(true);
        } else {
            if (layout.isRefreshing()) {
                layout.setRefreshing(false);
            }
        }
    }

    /**
     * Uses reflection to clear the private mShiftingMode flag on the menu view that is the
     * navigation view's first child. It then turns off shifting on every item and re-applies each
     * item's checked state. Any failure, such as the field being absent or a child of another
     * type, is caught and printed. If the failure occurs before the loop, the menu is left as it
     * was.
     */
    public static void setShiftMode(BottomNavigationView view) {
        try {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");

            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);

            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);

                item.setShifting(false);
                item.setChecked(item.getItemData().isChecked());
            }

            // Refreshes the menu so the changed shifting state takes effect.
            menuView.updateMenuView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is an instance method, unlike its neighbours, so it needs a WidgetUtil object. The
     * month argument follows DatePickerDialog's zero-based convention, where 0 is January.
     */
    public void showDatePicker(Context context, DatePickerDialog.OnDateSetListener listener, int year, int month, int date) {
        DatePickerDialog dialog = new DatePickerDialog(context, listener, year, month, date);

        dialog.show();
    }

    /**
     * Inflates the custom toast layout without a parent and puts the message in its text view. The
     * length value goes straight to setDuration, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, String message, int length) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_custom_toast, null, false);
        TextView tvMessage = view.findViewById(R.id.text);
        tvMessage.setText(message);

        Toast t = new Toast(context);
        t.setDuration(length);
        t.setView(view);
        t.show();
    }

    /**
     * Measures the view's natural height, makes it visible at 1px, and grows its height with the
     * animation's progress up to that target. Duration is the height divided by density, in ms:
     * 300px at density 2.0 takes 150 ms, and a zero height gives zero duration.
     */
    public static void expand(final View v) {
        // Measured at the parent's width with an unbounded height.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Starting at 1px keeps the view collapsed during the frame it becomes visible, so the
        // growth starts from nothing.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height becomes WRAP_CONTENT rather than the fixed target,
                // so the view can still resize if its content changes later. Before that, the
                // height is a fraction of the target: 200px at progress 0.25 gives 50px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Animates from the last measured height down to zero and marks the view GONE on the final
     * frame. The layout height is left at its last shrunken value, which expand overwrites because
     * it re-measures and resets the height before growing. Duration is the height in pixels
     * divided by ten with integer division: 250px takes 25 ms, and anything under 10px gets zero
     * duration.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 10px/ms
        a.setDuration(initialHeight / 10);
        v.startAnimation(a);
    }

    /**
     * Width of the default display in pixels, as filled into DisplayMetrics by getMetrics;
     * getHeightScreen does the same for the height.
     */
    public static int getWidthScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getHeightScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * The array is copied into a new ArrayList because Arrays.asList returns a fixed-size list,
     * and ArrayAdapter's add, remove and clear would throw on it.
     */
    public static ArrayAdapter<String> simpleSpinnerAdapter(Activity activity, String[] items) {
        return new ArrayAdapter<>(activity, R.layout.item_spinner, new ArrayList<String>(Arrays.asList(items)));
    }

    /**
     * The caller's list is handed to the adapter directly, so later changes to it appear after
     * notifyDataSetChanged, and adapter edits change the caller's list.
     */
    public static ArrayAdapter<String> simpleSpinnerAdapter(Context context, ArrayList<String> items) {
        return new ArrayAdapter<>(context, R.layout.item_spinner, items);
    }

    /**
     * Builds a non-cancelable bill-input dialog: back presses and outside touches are ignored, so
     * only its buttons act. The positive button goes to the caller's listener with the product
     * code and phone number, and the negative button only dismisses.
     */
    public static void showBillerDialog(Activity activity, String phoneNumber, String productCode, String productName, InputBillerDialog.InputDialogListener listener) {
        InputBillerDialog dialog = new InputBillerDialog(activity);
        dialog.setResIcon(R.drawable.ic_help);
        dialog.setTitle(activity.getString(R.string.tagihan));
        dialog.setProductCode(productCode);
        dialog.setPhoneNumber(phoneNumber);
        dialog.setProductName(productName);
        dialog.setButtonPositive(activity.getString(R.string.tagihan), listener);
        dialog.setButtonNegative(activity.getString(R.string.cancel), new InputBillerDialog.InputDialogListener() {
            @Override
            public void onClick(Dialog dialog, View view, String productCode, String phoneNumber) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same pattern as showBillerDialog for PajakPKBDialog, without a phone number. Its negative
     * listener's last argument is the product name.
     */
    public static void showPajakPKBDialog(Activity activity, String productCode, String productName, PajakPKBDialog.InputDialogListener listener) {
        PajakPKBDialog dialog = new PajakPKBDialog(activity);
        dialog.setResIcon(R.drawable.ic_help);
        dialog.setTitle(activity.getString(R.string.tagihan));
        dialog.setProductCode(productCode);
        dialog.setProductName(productName);
        dialog.setButtonPositive(activity.getString(R.string.tagihan), listener);
        dialog.setButtonNegative(activity.getString(R.string.cancel), new PajakPKBDialog.InputDialogListener() {
            @Override
            public void onClick(Dialog dialog, View view, String productCode, String productName) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The argument order here is phoneNumber, productName, productCode, which differs from
     * showBillerDialog's phoneNumber, productCode, productName. Swapping them compiles silently
     * because all three are Strings.
     */
    public static void showPrepaidDialog(Activity activity, String phoneNumber, String productName, String productCode, PrepaidDialog.OnClickListener listener) {
        PrepaidDialog dialog = new PrepaidDialog(activity);
        dialog.setResIcon(R.drawable.ic_help);
        dialog.setTitle(activity.getString(R.string.confirmation));
        dialog.setProductName(productName);
        dialog.setProductCode(productCode);
        dialog.setPhoneNumber(phoneNumber);
        dialog.setButtonPositive(activity.getString(R.string.pay), listener);
        dialog.setButtonNegative(activity.getString(R.string.cancel), new PrepaidDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The print action is wired only when isPrinted is true; otherwise null is passed. Even when
     * wired, printing happens only if the host is a MainActivity, and it prints the same response
     * the dialog shows. Here only outside touches are blocked, because setCancelable is not
     * called, unlike in the bill dialogs.
     */
    public static void showInquiryDialog(Activity activity, TransactionResponse.Data response, DialogClickListener listener, boolean isPrinted) {
        InquiryDialog inquiryDialog = new InquiryDialog(activity);
        inquiryDialog.setTitle(activity.getString(R.string.confirmation));
        inquiryDialog.setButtonPositive(activity.getString(R.string.pay), listener);
        inquiryDialog.setButtonNegative(activity.getString(R.string.cancel), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
        inquiryDialog.setOnPrintListener(isPrinted ? new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).processPrintInquiry(response);
                }
            }
        } : null);
        inquiryDialog.setCanceledOnTouchOutside(false);
        inquiryDialog.setResponse(response);
        inquiryDialog.show();
    }

    /**
     * Sharing dismisses the dialog first, then hands the rendered bitmap to shareRecieptFromCache.
     * The dismiss listener calls listener with a null view on every dismissal, after sharing or
     * any other close. So listener must not be null and must not rely on the view argument.
     */
    public static void showRecieptDialog(Activity activity, TransactionResponse.Data response, DialogClickListener listener) {
        HistoryDetailDialog dialog = new HistoryDetailDialog(activity);
        dialog.setupDetail(response);
        dialog.setOnClickListener(new HistoryDetailDialog.RecieptListener() {
            @Override
            public void onSourceReady(Dialog dialog, View view, Bitmap bitmap) {
                dialog.dismiss();
                shareRecieptFromCache(activity, bitmap);
            }
        });
        dialog.setOnDismissListener(d -> listener.onClick(dialog, null));
        dialog.show();
    }

    /**
     * Same share flow as showRecieptDialog for history data, but with no callback when the dialog
     * closes.
     */
    public static void showDepositDialog(Activity activity, HistoryResponse.Data data) {
        DepositDialog dialog = new DepositDialog(activity);
        dialog.setupDetail(data);
        dialog.setOnClickListener(new DepositDialog.RecieptListener() {
            @Override
            public void onSourceReady(Dialog dialog, View view, Bitmap bitmap) {
                dialog.dismiss();
                shareRecieptFromCache(activity, bitmap);
            }
        });
        dialog.show();
    }

    /**
     * Blocks back and outside-touch dismissal, so the single OK button, whose listener comes from
     * the caller, is the only action left.
     */
    public static void showSingleButtonDialog(Activity activity, String title, String message, DialogClickListener listener) {
        GeneralDialog dialog = new GeneralDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setButtonPositive("OK", listener);
        dialog.show();
    }

    /**
     * Differs from showSingleButtonDialog only by giving the dialog the tag "info".
     */
    public static void showGeneralInfoDialog(Activity activity, String title, String message, DialogClickListener listener) {
        GeneralDialog dialog = new GeneralDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setButtonPositive("OK", listener);
        dialog.setTag("info");
        dialog.show();
    }

    /**
     * This dialog is left cancelable. The negative button only dismisses, and the positive button
     * goes to the caller's listener.
     */
    public static void showSwitchServerDialog(Activity activity, String title, String message, DialogClickListener listener) {
        GeneralDialog d = new GeneralDialog(activity);
        d.setTitle(title);
        d.setMessage(message);
        d.setButtonNegative("TIDAK", new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
        d.setButtonPositive("YA", listener);
        d.show();
    }

    /**
     * Overload taking a Context and an icon resource; otherwise it matches the Activity version
     * with a non-cancelable single OK button.
     */
    public static void showSingleButtonDialog(final Context context, int resId, String title, String message, DialogClickListener listener) {
        GeneralDialog d = new GeneralDialog(context);
        d.setTitle(title);
        d.setMessage(message);
        d.setIcon(resId);
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        d.setButtonPositive("OK", listener);
        d.show();
    }

    /**
     * Both buttons use caller-supplied listeners. No dismiss handler is added here, unlike the
     * other builders.
     */
    public static void showDialog(Activity activity, String title, String message, String positiveText, String negativeText, DialogClickListener positiveListener, DialogClickListener negativeListener) {
        GeneralDialog d = new GeneralDialog(activity);
        d.setTitle(title);
        d.setMessage(message);
        d.setButtonPositive(positiveText, positiveListener);
        d.setButtonNegative(negativeText, negativeListener);
        d.show();
    }

    public static void showSpinnerDialog(Activity activity, String title, SpinnerDialog.SpinnerDialogClickListener listener, ArrayList<String> items) {
        SpinnerDialog dialog = new SpinnerDialog(activity);
        dialog.setTitle(title);
        dialog.setButtonListener(listener);
        dialog.addItems(items);
        dialog.show();
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, at four bytes per pixel, so
     * a 1080 by 1920 view takes about 8.3 MB. The view must already be laid out, because a zero
     * width or height makes createBitmap throw.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);

        return b;
    }

    /**
     * Writes a PNG into a reciept folder under the external storage root. The folder is not
     * created here, so if it is missing the stream cannot open, and the FileNotFoundException is
     * only printed. PNG is lossless, so the quality value 100 has no effect.
     */
    public void saveRecieptIntoLocal(Bitmap bitmap, String filename) {
        try {
            FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/reciept/" + filename + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the bitmap as resi.png in the app cache's pictures folder, overwriting the previous
     * receipt, then exposes it through FileProvider and opens a share chooser. The authority
     * string must match the FileProvider declared for the app, or getUriForFile throws. Read and
     * write grants go to every package the query returns before the chooser starts. File access
     * and the URI use the application context, while the package manager and startActivity use the
     * caller's context, which callers here pass as an Activity.
     */
    public static void shareRecieptFromCache(Context context, Bitmap bitmap) {
        try {
            Context appContext = Application.getContext();
            File imagePath = new File(appContext.getCacheDir(), "pictures");
            // mkdirs returns false when the folder already exists. Its result is ignored, so if
            // the folder cannot be made, the stream open below fails with an IOException that is
            // only printed.
            imagePath.mkdirs();
            FileOutputStream stream = new FileOutputStream(imagePath + "/resi.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();

            // now you have image in created directory
            File imageDir = new File(appContext.getCacheDir(), "pictures");
            Uri contentUri = FileProvider.getUriForFile(
                    appContext,
                    "com.melvolin.fintech.fileprovider",
                    new File(imageDir, "resi.png"));

            if (contentUri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                Intent chooserIntent = Intent.createChooser(shareIntent, "Share File");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Bagikan Resi");

                List<ResolveInfo> resInfoList =
                        context.getPackageManager()
                                .queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(
                            packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                context.startActivity(chooserIntent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the receipt layout without a parent, so the returned view is neither attached nor
     * measured; it must be measured and laid out before viewToBitmap can draw it. With null data,
     * the layout's own default texts stay. The admin fee is always shown as "Rp. 0", and the total
     * shows the raw amount without formatDecimal grouping.
     */
    public static View recieptView(Context context, HistoryResponse.Data data) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.layout_reciept, null, false);
        TextView tvDate = root.findViewById(R.id.tv_date);
        TextView tvNumber = root.findViewById(R.id.tv_biller_number);
        TextView tvName = root.findViewById(R.id.tv_product_name);
        TextView tvInfo = root.findViewById(R.id.tv_info);
        TextView tvAdmin = root.findViewById(R.id.tv_admin_pay);
        TextView tvPrice = root.findViewById(R.id.tv_price);
        TextView tvTotal = root.findViewById(R.id.tv_total);

        if (data != null) {
            tvDate.setText(data.trxDatetime);
            tvNumber.setText(data.trxBillNumber);
            tvName.setText(data.description);
            tvInfo.setText(data.infoPrintable);
            tvAdmin.setText("Rp. 0");
            tvPrice.setText(" " + data.amount);
            tvTotal.setText("Rp. " + data.amount);
        }

        return root;
    }

    /**
     * The message/rfc822 type narrows the chooser to apps that handle e-mail, and EXTRA_EMAIL
     * takes the recipient array as given.
     */
    public static void sendEmail(Activity activity, String[] recipient, String subject, String message) {
        Intent mEmailIntent = new Intent(Intent.ACTION_SEND);
        mEmailIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
        mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        mEmailIntent.putExtra(Intent.EXTRA_TEXT, message);
        mEmailIntent.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(mEmailIntent, "Select Email Sending App :"));
    }

    /**
     * Posting defers the scroll until after the pending layout pass, so getBottom reflects the
     * view's laid-out position. The scroll brings the view's bottom edge to the top of the
     * viewport. getBottom is in the parent's coordinates, which match the scroll content's only
     * for a direct child of that content.
     */
    public static void scrollToView(final NestedScrollView scrollView, final View view) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, view.getBottom());
            }
        });
    }

    /**
     * Same behaviour as the NestedScrollView overload, for a plain ScrollView.
     */
    public static void scrollToView(final ScrollView scrollView, final View view) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, view.getBottom());
            }
        });
    }

    /**
     * Opens this app's system details page. The result arrives in the activity's onActivityResult
     * under requestCode when the user returns.
     */
    public static void openSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Maps null to an empty string so the result can be set on a TextView or concatenated without
     * printing "null". Any other string, empty included, passes through unchanged.
     */
    public static String textUtils(String txt) {
        if (txt != null) {
            return txt;
        }

        return "";
    }
}
