/*
 * Shows a swipeable set of zoomable photo pages whose count, content, identity and long-press
 * handling all come from an AIMigrateImageViewPagerCallback. The pager creates its own adapter;
 * setCallback hands the callback to it and reloads. On each reload the adapter decides, page by
 * page, whether a page's view must be rebuilt. Each page view stores its position and the
 * callback's tag, so after the data changes, pages whose item moved are recreated.
 */
package com.ixrenix.quarora.display;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrenix.apaas.aiphotolib.R;

import uk.co.senab.photoview.PhotoView;

/**
 * @Description: ImageViewPager
 */
public class AIMigrateImageViewPager extends ViewPager {
    private MyPagerAdapter awesomeAdapter;

    public AIMigrateImageViewPager(final Context context, AttributeSet attrs) {
        super(context, attrs);
        awesomeAdapter = new MyPagerAdapter(context);
        this.setAdapter(awesomeAdapter);
        // Keeps one page on each side of the current one alive.
        this.setOffscreenPageLimit(1);
    }

    public void setCallback(AIMigrateImageViewPagerCallback callback) {
        awesomeAdapter.setCallback(callback);
        reload();
    }

    /**
     * notify pager adapter reload data
     */
    public void reload() {
        awesomeAdapter.notifyDataSetChanged();
    }

    /**
     * Exceptions of these two types from the base implementation are printed and swallowed. The
     * event is then not intercepted, so the touch goes on to the child page view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return false;
    }

    private class MyPagerAdapter extends PagerAdapter {
        Context context;
        AIMigrateImageViewPagerCallback callback;

        public MyPagerAdapter(Context context) {
            this.context = context;
        }

        void setCallback(AIMigrateImageViewPagerCallback callback) {
            this.callback = callback;
        }

        @Override
        public int getCount() {
            return callback == null ? 0 : callback.numberOfPager();
        }

        /**
         * Called for each live page on notifyDataSetChanged. A page is recreated when its stored
         * position no longer equals the index the callback now gives for its tag. Example: after
         * item 1 is deleted, the view built at position 2 finds its file at index 1 and is
         * rebuilt. The current page is always rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof View && callback != null) {
                View view = (View) object;
                int pos = getCurrentItem();
                // The position tag is set in instantiateItem only when a callback exists; this
                // unboxing relies on it being present.
                int tag = (int) view.getTag(R.id.item_prewview_tvprogress);
                Object pagerTag = view.getTag();
                int pagerReloadTag = callback.indexOfPager(pagerTag);
                if (pagerReloadTag != tag) {
                    return POSITION_NONE;
                }
                if (pos == tag) return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // The context must be an Activity, since its layout inflater is used. The progress
            // area is hidden on every new page.
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_prewview, null);
            final PhotoView photoView = view.findViewById(R.id.item_prewview_image);
            LinearLayout layoutProgress = view.findViewById(R.id.item_prewview_layoutprogress);
            TextView tvProgress = view.findViewById(R.id.item_prewview_tvprogress);
            layoutProgress.setVisibility(View.GONE);
            if (callback != null) {
                view.setTag(callback.pagerTag(position));
                view.setTag(R.id.item_prewview_tvprogress, position);
                callback.loadPagerImage(position, photoView);
                // Returning false leaves the long press unconsumed.
                photoView.setOnLongClickListener(view1 -> {
                    callback.itemLongClick(position, photoView);
                    return false;
                });
            }
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * The identity check works because instantiateItem returns the page view itself as the key
         * object.
         */
        @Override
        public boolean isViewFromObject(View container, Object obj) {
            return container == obj;
        }
    }

}
