/*
 * One page of the tab board. It holds a delegate plus the hidden flag and title that
 * FormTabBoardView copies from its item. It inflates a RelativeLayout and has the delegate fill it
 * once. This fill happens in onCreateView if the delegate is already set; otherwise it happens in
 * setUserVisibleHint, once both the view and the delegate exist.
 */
package com.ixrenix.apaas.widget.view.tabboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ixrenix.apaas.widget.R;

/**
 * 分栏元素
 */
public class TabFragment<T extends TabBoardDelegate> extends Fragment {
    private RelativeLayout relativeLayout;

    /**
     * Whether the current RelativeLayout has already been filled by the delegate.
     */
    private boolean isInit = false; //分栏内容初始化完成标识
    private boolean isHidden = false; //分栏隐藏标识
    private String title; //分栏标题
    private T delegate; // 代理方法

    /**
     * 用于跳转时传递值
     */
    public static TabFragment newInstance(int someInt) {
        // The "someInt" argument stores the tab index and is not read in this class.
        TabFragment<TabBoardDelegate> tabFragment = new TabFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        tabFragment.setArguments(args);

        return tabFragment;
    }

    /**
     * Set this before the view is created to have the content filled in onCreateView.
     */
    public void setDelegate(T delegate) {
        this.delegate = delegate;
    }

    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
    }

    public boolean getHidden() {
        return this.isHidden;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //创建视图
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.tab_board_fragment, container, false);
        isInit = false;

        // isInit tracks whether the current view has been filled. Each view built by onCreateView
        // starts unfilled.
        if (!isInit && delegate != null) {
            isInit = true;
            delegate.fillContent(relativeLayout);
        }
        return relativeLayout;
    }

    /**
     * 视图已创建而内容尚未填充时，填充分栏内容
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Fills only when a view exists, it is not yet filled and a delegate is present, for
        // example when the delegate was set after the view was created.
        if (!isInit && delegate != null && null != this.relativeLayout) {
            isInit = true;
            delegate.fillContent(relativeLayout);
        }
    }
}
