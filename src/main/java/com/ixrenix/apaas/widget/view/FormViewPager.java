/*
 * Fragment pager used as a form component. refresh fills a list of fragments that the inner
 * adapter reads directly. The adapter is created only when the context is an AppCompatActivity and
 * the view is not in the layout editor. The touch overrides disable paging entirely when
 * horizonalScroll is false. While paging is allowed, they decide on each move whether a parent may
 * take the gesture, based on its dominant direction.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;

import java.util.ArrayList;
import java.util.List;

public class FormViewPager<T extends QuaroraBaseFragment> extends ViewPager implements FormViewBehavior<List<T>> {

    FormViewPagerAdapter     adapter;

    /**
     * Shared by reference with the adapter, so it is changed in place and never reassigned.
     */
    List<T>  pageData  = new ArrayList<>();

    // whether horizontal paging by touch is allowed
    private boolean horizonalScroll = true;
    PointF downP = new PointF();
    PointF curP = new PointF();

    public FormViewPager(Context context) {
        super(context);
        this.init(context);
    }

    public FormViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public void init(Context context) {
        if(isInEditMode()){
            return;
        }

        // With any other context no adapter is set, and refresh only updates the list.
        if(context instanceof AppCompatActivity){
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            this.adapter = new FormViewPagerAdapter<T>(fragmentManager,pageData);
            this.setAdapter(adapter);
        }


    }

    public FormViewData<List<T>> getData() {
        // Passes the same list object the adapter reads into FormViewData.
        return new FormViewData<>(pageData);
    }

    public void refresh(FormViewData<List<T>> pageData) {
        // A null list leaves the pager empty after the clear.
        this.pageData.clear();
        List<T> list = pageData.getValue();
        if(list!=null)
            this.pageData.addAll(list);

        if(adapter !=null){
            adapter.notifyDataSetChanged();
            setOffscreenPageLimit(this.pageData.size());// 预加载头页签；后面的页签切换不需要销毁数据；
        }
    }

    public void blockHorizontalScroll(){
        this.horizonalScroll = false;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is blocked, both touch methods return false, so this pager neither
        // intercepts nor consumes touches.
        if(!this.horizonalScroll){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!this.horizonalScroll){
            return false;
        }


        curP.x = ev.getX();
        curP.y = ev.getY();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downP.x = ev.getX();
            downP.y = ev.getY();
            // Claims the gesture at touch-down so that a parent cannot intercept before the
            // direction is known.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float moveX  = curP.x - downP.x;
            float moveY =  curP.y - downP.y;
            // A touch-down at (100,100) followed by a move to (130,110) gives 30 against 10, so
            // the parent stays blocked. A move to (105,140) gives 5 against 40, and the parent may
            // take it as a vertical scroll.
            if (Math.abs(moveX) > Math.abs(moveY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Unlike blockHorizontalScroll, this can also turn paging back on.
     */
    public void setScanScroll(boolean isCanScroll) {
        this.horizonalScroll = isCanScroll;
    }

    class FormViewPagerAdapter<E extends QuaroraBaseFragment> extends FragmentPagerAdapter{

        List<E> pageData;

        public FormViewPagerAdapter(@NonNull FragmentManager fm, List<E> pageData) {
            super(fm);
            this.pageData = pageData;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return pageData.get(position).getTitle();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return pageData.get(position);
        }

        @Override
        public int getCount() {
            return pageData.size();
        }

        @Override
        public long getItemId(int position) {
            // Uses the fragment instance's identity hash as its id, so a given fragment keeps the
            // same id wherever it moves in the list.
            return System.identityHashCode(pageData.get(position));
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // A fragment no longer in the list reports POSITION_NONE, so notifyDataSetChanged lets
            // the pager drop its page. A fragment still present reports its current index.
            int index = pageData.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean isReadonly) {

    }
}
