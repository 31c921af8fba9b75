/*
 * Stand-in for the PagerSlidingTabStrip variant this app was built with, which no public registry
 * serves (the served 1.0.1 has no setItemAnimator). It is a horizontal RecyclerView of the pager's
 * page titles: the current page's tab is highlighted and kept in view, a tap on a tab moves the
 * pager there, and the pager's page changes are handed on to the listener given here.
 */
package com.astuetz;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tabs are only RecyclerView items told apart by alpha, and the styling attributes are handed to
 * RecyclerView alone; the library's strip is a HorizontalScrollView that draws an indicator under
 * the current tab and reads its own pstsXxx attributes.
 */
public class PagerSlidingTabStrip extends RecyclerView {
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new TabAdapter());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        // A pager without an adapter fails here with a NullPointerException, whereas the library's
        // setViewPager checks first and throws an IllegalStateException.
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                getAdapter().notifyDataSetChanged();
            }
        });
        getAdapter().notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            getAdapter().notifyDataSetChanged();
            scrollToPosition(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }

    private class TabAdapter extends Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tab = new TextView(parent.getContext());
            tab.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextColor(0xFFFFFFFF);
            return new ViewHolder(tab) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            TextView tab = (TextView) holder.itemView;
            tab.setText(pager.getAdapter().getPageTitle(position));
            // the current tab in full white, the others dimmed
            tab.setAlpha(position == pager.getCurrentItem() ? 1f : 0.6f);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        }
    }
}
