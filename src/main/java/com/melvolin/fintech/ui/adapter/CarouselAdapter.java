/*
 * Backs a ViewPager whose page count equals the size of contents, with a row of page indicators
 * kept in a separate ViewGroup. addContent replaces contents and rebuilds one indicator view per
 * entry in the supplied group. setPrimaryItem then colours the indicator matching the current page
 * black and the rest white. A non-null list and group must reach addContent before the pager
 * selects a page, since setPrimaryItem reads the stored group.
 */
package com.melvolin.fintech.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CarouselAdapter extends PagerAdapter {
    private static final String TAG = CarouselAdapter.class.getSimpleName();
    private Activity activity;
    private Context context;
    private ArrayList<Integer> contents = new ArrayList<>();
    private ViewGroup bottomPages;
    private Timer timer;
    private long sec = 0;
    private OnItemLongClickListener listener;

    public CarouselAdapter(Activity activity) {
        this.activity = activity;
        this.context = Application.getContext();
    }

    @Override
    public int getCount() {
        return contents != null?contents.size():0;
    }

    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        // Each page inflates the same layout and shows one fixed drawable; neither the position
        // nor the Integer values in contents are read here.
        final View view = View.inflate(container.getContext(), R.layout.item_carousel, null);
        ImageView ivImage = view.findViewById(R.id.iv_image);

        ivImage.setImageResource(R.drawable.image);

        // The returned view is also the page's key object, which isViewFromObject compares by
        // equals and destroyItem removes.
        container.addView(view,0);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,  @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        //bind bottompages
        int childCount = bottomPages.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = bottomPages.getChildAt(i);
            if (i == position) {
                //bind warna ke slider yang sesuai
                childView.setBackgroundResource(R.drawable.round_circle_black);
            } else {
                childView.setBackgroundResource(R.drawable.round_circle_white);
            }
        }
    }

    @Override
    public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
        // Skips the superclass call when handed a null observer.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Returning null saves no pager state, so restoreState has nothing to read and stays
        // empty.
        return null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {

    }

    public void addContent(ArrayList<Integer> contents, ViewGroup bottomPages){
        // Contents are cleared even for a null list, which leaves the pager empty and the
        // indicator row as it was.
        this.contents.clear();
        if (contents != null){
            this.contents.addAll(contents);
            //add bottompage
            addBottomPages(bottomPages);
        }
        notifyDataSetChanged();
    }

    private void addBottomPages(ViewGroup bottomPages){
        if (bottomPages != null){
            this.bottomPages = bottomPages;
            // Old indicators are removed first so the row holds exactly one view per entry. Each
            // new view is added at index 0, in front of the last one, which makes no difference
            // while they stay identical until setPrimaryItem colours them.
            this.bottomPages.removeAllViews();

            int totalSlider = contents != null?contents.size() : 0;
            //jika tidak 0 maka diisi indicator
            if (totalSlider != 0){
                for (int i = 0; i < totalSlider; i++) {
                    View view = LayoutInflater.from(context).inflate(R.layout.item_indicator, this.bottomPages, false);
                    this.bottomPages.addView(view,0);
                }
            }
        }
    }

    public void clearCarousel(){
        try{
            // Only the page list is emptied; the indicator views stay in place.
            contents.clear();
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.listener = listener;
    }

    private void startTimer(){
        long delay = 0;
        long period = 3*1000;

        sec = 0;
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                sec++;
            }
        };
        timer.scheduleAtFixedRate(timerTask,delay, period);
    }

    public interface OnItemLongClickListener{
        void onActionDown();
        void onActionUp();
    }
}
