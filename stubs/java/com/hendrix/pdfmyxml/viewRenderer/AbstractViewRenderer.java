// Stand-in for PdfMyXml (com.hendrix.pdfmyxml), which no registry serves here: only the members this app calls.
package com.hendrix.pdfmyxml.viewRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One PDF page made from a layout. The layout is inflated only when the page is rendered; the
 * subclass fills it in initView, then it is laid out at the render width and drawn into a bitmap.
 */
public abstract class AbstractViewRenderer {
    private final Context context;
    private final int layoutResId;
    private boolean reuseBitmap;
    private Bitmap bitmap;

    public AbstractViewRenderer(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    protected abstract void initView(View view);

    /** When true, a later render of this page draws into the same bitmap if the size is unchanged. */
    public void setReuseBitmap(boolean reuseBitmap) {
        this.reuseBitmap = reuseBitmap;
    }

    /**
     * Inflates and fills the layout, lays it out at this width, and draws it on white. A layout
     * wider on its own (fixed sizes, such as a label) is laid out at its own width and scaled
     * down to this width.
     */
    public Bitmap render(int width) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null, false);
        initView(view);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int layoutWidth = Math.max(width, view.getMeasuredWidth());
        view.measure(View.MeasureSpec.makeMeasureSpec(layoutWidth, View.MeasureSpec.EXACTLY), unspecified);
        view.layout(0, 0, layoutWidth, view.getMeasuredHeight());
        float scale = (float) width / layoutWidth;
        int height = Math.max(1, Math.round(view.getMeasuredHeight() * scale));

        Bitmap target = bitmap;
        if (!reuseBitmap || target == null || target.getWidth() != width || target.getHeight() != height) {
            target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bitmap = reuseBitmap ? target : null;
        target.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(target);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return target;
    }
}
