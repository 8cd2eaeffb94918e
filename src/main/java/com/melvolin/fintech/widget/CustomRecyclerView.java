/*
 * Extends RecyclerView so that one optional listener, set through setScrollViewListener, hears
 * each scroll step: first the raw deltas, then the direction read from the vertical delta.
 */
package com.melvolin.fintech.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that tells a listener how it scrolls: every change, and whether it moved down or up.
 */
public class CustomRecyclerView extends RecyclerView {

    public interface ScrollListener {
        void onScrollChanged(CustomRecyclerView customRecyclerView, int x, int y, int oldx, int oldy);

        void onScrollDown();

        void onScrollUp();
    }

    private ScrollListener scrollListener;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (scrollListener == null) {
            return;
        }
        // x and y carry the step's deltas, and the old values are always 0, so receivers see
        // relative movement rather than positions; a dy of 0 fires neither direction callback.
        scrollListener.onScrollChanged(this, dx, dy, 0, 0);
        if (dy > 0) {
            scrollListener.onScrollDown();
        } else if (dy < 0) {
            scrollListener.onScrollUp();
        }
    }
}
