/*
 * Shows a tree of Node items in a RecyclerView. When scene is "navigation" it is a list that
 * reports the one tapped node; otherwise it is a picker with reset and done buttons. Input comes
 * from intent extras and from the static holders in ActivityInnerService, and results go back
 * through ActivityInnerService.dataTreeSelectListener. onCreate must run getIntentData first,
 * because initView and initData read the fields it sets, and initView must give the RecyclerView
 * its layout manager before initData attaches the adapter. Pressing Enter in the search box passes
 * the text to whichever adapter exists.
 */
package com.ixrenix.quarora.datatree.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.datatree.adapter.NavTreeRecyclerAdapter;
import com.ixrenix.quarora.datatree.adapter.SimpleTreeRecyclerAdapter;
import com.ixrenix.quarora.datatree.adapter.TreeRecyclerAdapter;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.widget_master.R;

import java.util.ArrayList;
import java.util.List;

public class DataTreeActivity extends NavigationActivity {
    private RecyclerView recyclerView;
    private TreeRecyclerAdapter mAdapter;
    private NavTreeRecyclerAdapter navAdapter;
    /**
     * Stays an empty list when the dataTreeNodes holder is unset or empty.
     */
    private List<Node> mDatas = new ArrayList<Node>();
    private List<Node> multiSelectNodes = new ArrayList<Node>();
    private String scene;
    private boolean multiselectable;
    private Node singleSelectNode;
    private String intermediateselectmode;
    private RelativeLayout searchContainer;
    private EditText editText;
    private boolean searchable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏虚拟按键
        hideNavigationBar();
        setContentView(R.layout.activity_datatree);
        // scene, searchable and the selection fields must be set before the views and the adapter
        // are built.
        getIntentData();
        initView();
        initData();
    }

    /**
     * Extras must be present. Values in the ActivityInnerService holders override the bundle's
     * singleSelectNode, and each holder is cleared when the screen is finally destroyed so a later
     * opening does not reuse it.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        scene = bundle.getString("scene");
        multiselectable = bundle.getBoolean("multiselectable");
        searchable = bundle.getBoolean("searchable");
        singleSelectNode = (Node) bundle.getSerializable("singleSelectNode");
        intermediateselectmode = bundle.getString("intermediateselectmode");

        if (ActivityInnerService.dataTreeNodes!= null && ActivityInnerService.dataTreeNodes.get() != null)
        {
            // The field refers to the list the holder returns, not a copy made here.
            mDatas = ActivityInnerService.dataTreeNodes.get();
        }
        if (ActivityInnerService.singleSelectNode!= null && ActivityInnerService.singleSelectNode.get() != null)
        {
            singleSelectNode = ActivityInnerService.singleSelectNode.get();
        }
        if (ActivityInnerService.multiSelectNodes!= null && ActivityInnerService.multiSelectNodes.get() != null)
        {
            multiSelectNodes = ActivityInnerService.multiSelectNodes.get();
        }
    }

    private void initView() {
        // TextUtils.equals is null-safe, so a missing scene also gets picker mode with the reset
        // and done buttons.
        if (!TextUtils.equals("navigation", scene)) {
            // 左上角  隐藏
            navigationBar.getLeftItem().setHidden(true);

            TextView textView = new TextView(this);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            textView.setText(MultiLanguageKt.translate("重置"));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            //clearall
            textView.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Unchecks every node the adapter holds, visible or not, then redraws the
                    // whole list.
                    List<Node> allNodes = mAdapter.getAllNodes();
                    for (int i = 0; i < allNodes.size(); i++) {
                        allNodes.get(i).setChecked(false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });

            navigationBar.getLeftItem().addExtView(textView, null);

            // 右上角  完成
            navigationBar.getRightItem().setText(MultiLanguageKt.translate("完成"));
            navigationBar.getRightItem().setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Collects the checked nodes in the adapter's order, so an empty selection
                    // still reports an empty list.
                    List<Node> nodeList = new ArrayList<>();
                    //返回点击的项
                    List<Node> allNodes = mAdapter.getAllNodes();
                    for (int i = 0; i < allNodes.size(); i++) {
                        if (allNodes.get(i).isChecked()) {
                            nodeList.add(allNodes.get(i));
                        }
                    }

                    // With no listener, done does nothing and the screen stays open. Clearing the
                    // listener after reporting stops a second tap before the screen closes from
                    // reporting again.
                    if (ActivityInnerService.dataTreeSelectListener != null) {
                        ActivityInnerService.dataTreeSelectListener.onSelect(nodeList);
                        finish();
                        ActivityInnerService.dataTreeSelectListener = null;
                    }

                }
            });
        }
        searchContainer = findViewById(R.id.searchContainer);
        // searchContainer is found whatever the scene, so search works in both modes.
        if (searchable) {
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            searchContainer.setVisibility(View.GONE);
        }

        recyclerView = findViewById(R.id.recyclerview);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));//分割线
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        editText = findViewById(R.id.formview_searchbar_edt);
        editText.setHint(MultiLanguageKt.translate("请输入搜索内容"));
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //回车键
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String text = editText.getText().toString();
                    // initData creates only one of the two adapters, depending on scene.
                    TreeRecyclerAdapter adapter = mAdapter != null ? mAdapter : navAdapter;
                    if (adapter != null) {
                        adapter.setSearchContent(text);
                        //支持子集模糊查找
                        adapter.searchNodeByName(text);
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //软键盘消失
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
                    return true;
                }
                return false;
            }
        });

    }

    private void initData() {
        if (!TextUtils.equals("navigation", scene)) {
            // Picker mode passes the checked-node settings and the two tree drawables.
            mAdapter = new SimpleTreeRecyclerAdapter(recyclerView, this, mDatas, 1, R.drawable.tree_ex,
                    R.drawable.tree_ec);
            mAdapter.setMultiselectable(multiselectable);
            mAdapter.setSingleSelectNode(singleSelectNode);
            mAdapter.setIntermediateselectmode(intermediateselectmode);

            recyclerView.setAdapter(mAdapter);
        } else {
            navAdapter = new NavTreeRecyclerAdapter(recyclerView, this, mDatas, 1, R.drawable.tree_ex,
                    R.drawable.tree_ec);
            navAdapter.setMultiselectable(multiselectable);
            navAdapter.setSingleSelectNode(singleSelectNode);
            navAdapter.setIntermediateselectmode(intermediateselectmode);
            // Navigation mode reports a one-element list holding the tapped node.
            navAdapter.setNavSelectListener(new NavTreeRecyclerAdapter.NavSelectListener() {
                @Override
                public void onSelect(Node node) {
                    List<Node> nodeList = new ArrayList<>();
                    nodeList.add(node);

                    if (ActivityInnerService.dataTreeSelectListener != null) {
                        ActivityInnerService.dataTreeSelectListener.onSelect(nodeList);
                        finish();
                        ActivityInnerService.dataTreeSelectListener = null;
                    }

                    // The screen closes on a tap whether or not a listener was set.
                    finish();
                }
            });

            recyclerView.setAdapter(navAdapter);
        }
    }

    /**
     * 隐藏虚拟按键
     */
    private void hideNavigationBar() {
        // IMMERSIVE keeps the navigation bar hidden while the user touches the screen, until they
        // swipe it back in from the edge.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Clearing the static holders on every exit but a recreation stops them holding the caller
        // after this screen is gone, and stops a later opening from reporting to it.
        if (!isChangingConfigurations()) {
            ActivityInnerService.dataTreeSelectListener = null;
            ActivityInnerService.dataTreeNodes = null;
            ActivityInnerService.singleSelectNode = null;
            ActivityInnerService.multiSelectNodes = null;
        }
    }
}
