/*
 * Hides and reveals the view it is attached to inside a CoordinatorLayout by sliding it vertically
 * as nearby content scrolls, and keeps any Snackbar placed above that view. The CoordinatorLayout
 * first asks onStartNestedScroll whether to follow a scroll, then passes each scroll step to
 * onNestedPreScroll, which shifts the view and clamps the shift. layoutDependsOn serves as a hook
 * that re-anchors a Snackbar to the view whenever the layout checks that dependency.
 */
package com.melvolin.fintech.ui.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

public class BottomNavigationHelper extends CoordinatorLayout.Behavior {

    public BottomNavigationHelper() {
    }

    public BottomNavigationHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                  @NonNull View child,
                                  @NonNull View target,
                                  int dx, int dy,
                                  @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target,
                dx, dy, consumed, type);

        // Adds the step dy to the current shift and clamps it to 0..height, so the view at most
        // slides fully out and never rises above its laid-out spot; with height 56, shift 40 and
        // dy 30 the sum 70 becomes 56, and with shift 20 and dy -50 the sum -30 becomes 0. The
        // consumed array is not written, so the scrolling view still gets the whole step.
        child.setTranslationY(Math.max(0f, Math.min(Float.parseFloat(String.valueOf(child.getHeight())),
                child.getTranslationY() + dy)));
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent,
                                   @NonNull View child,
                                   @NonNull View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            updateSnackbar(child, dependency);
        }
        // The snackbar change is a side effect; the dependency answer is left to the base class.
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull View child,
                                       @NonNull View directTargetChild,
                                       @NonNull View target,
                                       int axes, int type) {
        // Exact equality, so a scroll reporting only the horizontal axis, or both axes, is not
        // followed.
        return axes == (ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    private void updateSnackbar(View child, View snackbarLayout) {
        if (snackbarLayout.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarLayout.getLayoutParams();
            params.setAnchorId(child.getId());
            // Top anchor gravity together with top gravity put the snackbar above the view's upper
            // edge.
            params.anchorGravity = Gravity.TOP;
            params.gravity = Gravity.TOP;
            snackbarLayout.setLayoutParams(params);
        }
    }
}
