/*
 * Runs a three-page welcome pager of full-screen images that the user leaves only through the Done
 * button, since back is ignored. Prev and Next move through the pages within the bounds of the
 * background array. The page-change listener stores the current index and shows Done only on the
 * last page. The adapter's setPrimaryItem colors the dot under bottom_pages that matches the shown
 * page. On the first onResume after creation the pager and both position fields go back to page 0.
 */
package com.melvolin.fintech.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.helper.SingleActivity;

public class IntroActivity extends SingleActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private ImageView btnLeft;
    private ImageView btnRight;
    private TextView btnDone;
    private ViewGroup bottomPages;
    /**
     * One drawable per page, indexed by position. Next is bounded by its length while getCount
     * returns a fixed 3, so it must hold exactly three entries.
     */
    private int[] background;
    /**
     * Last page seen settled by the scroll-state listener, used to detect that the page really
     * changed.
     */
    private int lastPage = 0;
    /**
     * Index shared by the page listener and the Prev/Next buttons; the buttons change it before
     * they move the pager.
     */
    private int currentPosition = 0;

    /**
     * Set at the end of onCreate and cleared by the first onResume, so only that first resume
     * resets the pager.
     */
    private boolean justCreated = false;
    private boolean startPressed = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, IntroActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.intro_layout);

        background = new int[]{
                R.drawable.welcome1,
                R.drawable.welcome2,
                R.drawable.welcome3
        };

        viewPager = findViewById(R.id.intro_view_pager);
        btnLeft = findViewById(R.id.btnIntroPrev);
        btnRight = findViewById(R.id.btnIntroNext);
        btnDone = findViewById(R.id.btnIntroDone);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        btnDone.setVisibility(View.GONE);

        bottomPages = findViewById(R.id.bottom_pages);

        viewPager.setAdapter(new IntroAdapter());
        viewPager.setPageMargin(0);
        // Keeps one page on each side of the current one in memory.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

                // Index 2 is the last of the three pages, so Done is visible only there.
                if (IntroActivity.this.currentPosition == 2) {
                    btnDone.setVisibility(View.VISIBLE);
                }
                else {
                    btnDone.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Fires when the pager is idle or settling on an item different from lastPage; for
                // example, a swipe from page 0 to page 1 sets lastPage to 1 once.
                if ((state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) && lastPage != viewPager.getCurrentItem()) {
                    lastPage = viewPager.getCurrentItem();

                    Animation animationOut = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.fade_out_medium);
                    animationOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    Animation animationIn = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.fade_in_medium);
                    animationIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });

        // Below API 16 the window fullscreen flag hides the status bar. From KitKat,
        // immersive-sticky flags hide both the status and navigation bars. API 16 to 18 get
        // neither.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }

        justCreated = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the pager back on page 0 after creation, and resets the stored positions with it.
        if (justCreated) {
            viewPager.setCurrentItem(0);
            currentPosition = 0;
            lastPage = 0;
            justCreated = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Disable back button
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnIntroPrev:
                // Prev moves only when the current index is above 0; at 0 nothing happens.
                if (currentPosition > 0) {
                    viewPager.setCurrentItem(--currentPosition, true);
                }
                break;

            case R.id.btnIntroNext:
                // With three backgrounds, Next moves from 0 to 1 and from 1 to 2; at 2 the check 2
                // < 2 fails and nothing happens.
                if (currentPosition < background.length - 1) {
                    viewPager.setCurrentItem(++currentPosition, true);
                }
                break;

            case R.id.btnIntroDone:
                finish();
                break;
        }
    }

    /**
     * Adapter that inflates one image page per position and uses the page view itself as the key
     * object.
     */
    private class IntroAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The view is inflated with no parent and then added to the container.
            View view = View.inflate(container.getContext(), R.layout.intro_view_layout, null);

            ImageView iv = view.findViewById(R.id.welcome_iv);

            iv.setImageResource(background[position]);

            container.addView(view, 0);

            return view;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Matches because instantiateItem returns the inflated view itself as the key object.
            return view.equals(o);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * Gives the dot at index position the white circle and every other dot the half-opaque
         * black circle; this needs the children of bottom_pages in the same order as the pages.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            final int childCount = bottomPages.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = bottomPages.getChildAt(i);
                if (i == position) {
                    v.setBackgroundResource(R.drawable.round_circle_white);
                } else {
                    v.setBackgroundResource(R.drawable.round_circle_black_op_50);
                }
            }
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores whatever it is given.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // A null observer is skipped instead of being passed to the superclass.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }
}
