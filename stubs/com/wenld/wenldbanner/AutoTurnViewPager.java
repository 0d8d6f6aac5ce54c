package com.wenld.wenldbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ui.banner.support.internal.widget.BannerAdapter;
import ui.banner.support.internal.widget.BannerViewHolder;

/**
 * Stand-in for the self-turning ViewPager of the wenld banner library (com.wenld.wenldbanner),
 * which no registry serves. Pages come from a BannerAdapter (the holder creator) over a data
 * list; with auto turn on, the pager moves one page on every autoTurnTime ms while it is attached,
 * and from the last page back to the first while looping is on. Names are the obfuscated ones the
 * app's callers use.
 */
public class AutoTurnViewPager extends ViewPager {
    public long autoTurnTime = 3000;
    public boolean autoTurn = false;

    public final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            Adapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int next = getCurrentItem() + 1;
                if (next >= count) {
                    // The last page goes back to the first only while looping is on.
                    if (!adapter.canLoop) return;
                    next = 0;
                }
                setCurrentItem(next, true);
            }
            startTurning();
        }
    };

    public AutoTurnViewPager(@NonNull Context context) {
        this(context, null);
    }

    public AutoTurnViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made at once, so getAdapter() is never null for the callers.
        setAdapter(new Adapter<>());
    }

    @Override
    public Adapter getAdapter() {
        return (Adapter) super.getAdapter();
    }

    /**
     * Sets the creator that makes and fills each page; the pages are made again.
     */
    public void setHolderCreator(BannerAdapter holderCreator) {
        getAdapter().holderCreator = holderCreator;
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Sets the data of the pages, one page an entry; the list is copied. The pages change once
     * the adapter is told of the change.
     */
    public void టჅྛ்ོ(List list) {
        getAdapter().data.clear();
        if (list != null) getAdapter().data.addAll(list);
    }

    /**
     * Turning starts at once while the pager is attached, or when it is attached.
     */
    public void setAutoTurn(boolean autoTurn) {
        this.autoTurn = autoTurn;
        if (autoTurn) {
            startTurning();
        } else {
            stopTurning();
        }
    }

    public void startTurning() {
        if (!autoTurn || !isAttachedToWindow()) return;
        // One pending turn at a time.
        removeCallbacks(turnTask);
        postDelayed(turnTask, autoTurnTime);
    }

    public void stopTurning() {
        removeCallbacks(turnTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTurning();
        super.onDetachedFromWindow();
    }

    /**
     * Makes one page an entry of data through the holder creator.
     */
    public static class Adapter<T> extends PagerAdapter {
        public final List<T> data = new ArrayList<>();
        public BannerAdapter<T> holderCreator;
        public boolean canLoop = true;

        @Override
        public int getCount() {
            return holderCreator == null ? 0 : data.size();
        }

        /**
         * Tells the pager that the data changed, so every page is made again; canLoop says
         * whether auto turn goes from the last page back to the first.
         */
        public void ภঙჼচজ(boolean canLoop) {
            this.canLoop = canLoop;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Context context = container.getContext();
            int viewType = holderCreator.getItemViewType(position);
            // The pager names no layout: 0, and the creator inflates its own.
            BannerViewHolder holder = holderCreator.onCreateViewHolder(context, container, 0, viewType);
            holder.viewType = viewType;
            holder.setPosition(position);
            holderCreator.onBind(context, holder, position, data.get(position));
            container.addView(holder.getItemView());
            return holder;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(((BannerViewHolder) object).getItemView());
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == ((BannerViewHolder) object).getItemView();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are bound to their data when made, so after a change every page is made anew.
            return POSITION_NONE;
        }
    }
}
