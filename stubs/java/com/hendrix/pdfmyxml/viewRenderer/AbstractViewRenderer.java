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

    /** Inflates and fills the layout, lays it out at this width, and draws it on white. */
    public Bitmap render(int width) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null, false);
        initView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);

        Bitmap target = bitmap;
        if (!reuseBitmap || target == null || target.getWidth() != width || target.getHeight() != height) {
            target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bitmap = reuseBitmap ? target : null;
        target.eraseColor(Color.WHITE);
        view.draw(new Canvas(target));
        return target;
    }
}
