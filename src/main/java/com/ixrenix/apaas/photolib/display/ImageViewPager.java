/*
 * A ViewPager that gets its page count, image loading, page identity and long-press handling from
 * an ImageViewPagerCallback, through a private adapter. It shows no pages until setCallback is
 * called, which also refreshes the adapter. After the caller changes its data, reload makes the
 * adapter re-check every live page, and getItemPosition drops any page whose stored index no
 * longer matches the callback's index for its tag. Touch interception catches two runtime
 * exceptions and reports no interception instead.
 */
package com.ixrenix.apaas.photolib.display;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrenix.apaas.widget.R;

import uk.co.senab.photoview.PhotoView;

public class ImageViewPager extends ViewPager {
    private MyPagerAdapter awesomeAdapter;

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        awesomeAdapter = new MyPagerAdapter(context);
        setAdapter(awesomeAdapter);
        // Keeps one page on each side alive; pages further away are destroyed and inflated again
        // when the user reaches them.
        setOffscreenPageLimit(1);
    }

    public void setCallback(ImageViewPagerCallback callback) {
        awesomeAdapter.setCallback(callback);
        // Refreshes at once, because getCount reads the callback on each change notification.
        reload();
    }

    public void reload() {
        awesomeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Exceptions thrown while the base pager inspects touch data are printed and treated as no
        // interception, so the event goes on to the child views.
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
        ImageViewPagerCallback callback;

        public MyPagerAdapter(Context context) {
            this.context = context;
        }

        void setCallback( ImageViewPagerCallback callback){
            this.callback = callback;
        }

        @Override
        public int getCount() {
            // Zero pages until a callback is set.
            return callback == null ? 0 : callback.numberOfPager();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own root view, because instantiateItem returns that view.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            if(object instanceof View && callback != null) {
                View view = (View) object;
                int position = getCurrentItem();
                // Reads the two tags set in instantiateItem: the index the page had when created,
                // and the callback's tag for it, which the preview activity sets to a file name.
                int tag = (int) view.getTag(R.id.item_prewview_tvprogress);
                Object tag2 = view.getTag();
                // Example: pages A, B, C, and B is deleted. C's view still stores 2, but
                // indexOfPager now returns 1, so C is rebuilt; B's tag gives -1, so B is dropped.
                if(callback.indexOfPager(tag2) != tag) {
                    return POSITION_NONE;
                }
                // The page on screen is always rebuilt on reload, so its image loads again even
                // when its index has not changed.
                if (position == tag){
                    return POSITION_NONE;
                }
            }
            return POSITION_UNCHANGED;

        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // The adapter's context must be an Activity for this cast to work.
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_prewview, null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.item_prewview_image);
            LinearLayout layoutprogress = (LinearLayout) view.findViewById(R.id.item_prewview_layoutprogress);
            TextView tvprogress = (TextView) view.findViewById(R.id.item_prewview_tvprogress);

            // The progress overlay starts hidden, and nothing in this adapter shows it.
            layoutprogress.setVisibility(View.GONE);

            if (callback != null) {
                view.setTag(callback.pagerTag(position));
                // 记录该页创建时的位置，供 getItemPosition 比较
                view.setTag(R.id.item_prewview_tvprogress, position);

                // The callback is responsible for putting the image into the PhotoView.
                callback.loadPagerImage(position, imageView);

                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        callback.itemLongClick(position, imageView);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }

            ((ViewPager) container).addView(view, 0);
            return view;
        }

        /**
         * The object returned by instantiateItem is the page view itself, so it is removed
         * directly.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
