/*
 * Shows a dialog for picking leaf tags from a two-level tree. Each child of the root becomes one
 * tab, whose page lists that child's unselected children, and the bottom area lists the picked
 * tags with delete buttons. newInstance stores the preselected ids and the root in the arguments,
 * onCreate reads them back, and onCreateView builds the views and then the data. Picking a tag in
 * a page marks it selected and calls back here; deleting it here clears the flag and asks that
 * page to redraw. Save hands selectNodeList to the listener.
 */
package com.ixrenix.quarora.tagselect.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.quarora.tagselect.adapter.TagViewPagerAdapter;
import com.ixrenix.quarora.tagselect.bean.TagSelectNode;
import com.ixrenix.apaas.widget.view.memberpicker.tag.FlowLayout;
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagAdapter;
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagFlowLayout;
import com.ixrenix.quarora.tagselect.view.WrapContentHeightViewPager;
import com.ixrenix.quarora.widget_master.R;

import java.util.ArrayList;
import java.util.List;

public class TagSelectDialogFragment extends DialogFragment {
    private WrapContentHeightViewPager viewPager;
    private TabLayout tabLayout;
    private TagViewPagerAdapter tagViewPagerAdapter;
    private TagFlowLayout selectedLayout;
    private ImageButton btnClose;
    private Button btnSave;
    private LayoutInflater mInflater;

    /**
     * The live list of picked tags that the bottom area shows and the save listener receives;
     * initData and updateSelectLayoutDatas fill it, and deleting a tag shrinks it.
     */
    private List<TagSelectNode> selectNodeList;
    private OnTagSelectedListener onTagSelectedListener;
    /**
     * Called only by the close button, before dismiss(); saving does not call it.
     */
    OnDialogDismissListener dialogDismissListener;

    private ArrayList<String> selectedTagIds;
    private TagSelectNode rootNode;

    /**
     * Both values travel in the fragment arguments, so the root must be Serializable together with
     * the nodes it links to.
     */
    public static TagSelectDialogFragment newInstance(ArrayList<String> selectedTagIds, TagSelectNode rootNode) {
        TagSelectDialogFragment tagSelectDialogFragment = new TagSelectDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectedTagIds", selectedTagIds);
        bundle.putSerializable("rootNode", rootNode);
        tagSelectDialogFragment.setArguments(bundle);
        return tagSelectDialogFragment;
    }

    //加载dialog
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
        //自定义宽高
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is 90 % of the screen width in pixels, truncated: a 1080-pixel-wide display
            // gives a 972-pixel dialog, and the height follows the content.
            int width = (int) (dm.widthPixels * 0.9);
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉dialog默认的padding
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // initView must run first, because initData sets an adapter on the ViewPager and reads
        // tabs from the TabLayout that initView looks up.
        View view = initView();
        initData();
        return view;
    }

    private View initView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tagselect, null);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        selectedLayout = view.findViewById(R.id.selectedLayout);
        btnClose = view.findViewById(R.id.btn_dialog_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies the dismiss listener and then closes; the current selection is not
                // reported.
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDismiss();
                }
                dismiss();
            }
        });
        btnSave = view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over selectNodeList itself, in its current order, rather than a fresh
                // list.
                if (onTagSelectedListener != null) {
                    onTagSelectedListener.onSelected(selectNodeList);
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used to inflate each tag view in the bottom area.
        mInflater = LayoutInflater.from(getActivity());
        // Reads the arguments here, before onCreateView, so rootNode and selectedTagIds are ready
        // when initData runs.
        getIntentData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void getIntentData() {
        if (getArguments() != null) {
            selectedTagIds = getArguments().getStringArrayList("selectedTagIds");
            rootNode = (TagSelectNode) getArguments().getSerializable("rootNode");
        }
    }

    private void initData() {
        // Starts empty each time the view is built, then collects the preselected leaves found
        // below.
        selectNodeList = new ArrayList<>();
        if (rootNode != null) {
            // 最深层的标签节点如果其id存在选中的标签列表中，将其置为选中状态
            List<TagSelectNode> initSelectNodes = new ArrayList<>();

            if (rootNode.children != null) {
                List<TagSelectNode> childrenNodes = rootNode.children.getChildrenNodes();
                List<ViewPagerFragment> fragmentList = new ArrayList<>();
                if (childrenNodes != null && childrenNodes.size() > 0) {
                    for (int i = 0; i < childrenNodes.size(); i++) {
                        TagSelectNode node = childrenNodes.get(i);
                        // The page finds its node by this index, and the delete path uses a leaf's
                        // fragmentIndex to find the page to redraw.
                        node.fragmentIndex = i;
                        // 将selectTagIds中有在高层节点结点的选中状态置为true
                        if (node.children != null && node.children.getChildrenNodes() != null) {
                            for (TagSelectNode tagSelectNode : node.children.getChildrenNodes()) {
                                // Only grandchildren of the root are checked against the ids; the
                                // tab nodes and any deeper nodes are never preselected.
                                if (isContains(selectedTagIds, tagSelectNode)) {
                                    tagSelectNode.select = true;
                                    initSelectNodes.add(tagSelectNode);
                                    selectNodeList.add(tagSelectNode);
                                }
                            }
                        }
                        // Each page receives the whole root plus its index rather than its own
                        // node, and resolves its node with getTagNode.
                        ViewPagerFragment viewPagerFragment = ViewPagerFragment.newInstance(rootNode, i);
                        viewPagerFragment.setOnTagSelectedListener(new ViewPagerFragment.OnTagSelectedListener() {
                            @Override
                            public void onSelected(TagSelectNode node) {
                                // The page passes back its root, which replaces rootNode; newly
                                // selected leaves are then appended to selectNodeList, and the
                                // bottom area is redrawn from that list.
                                rootNode = node;
                                updateSelectLayoutDatas();
                                refreshData(selectNodeList);
                            }
                        });
                        fragmentList.add(viewPagerFragment);
                    }

                    // The child fragment manager makes this dialog the owner of the pages; the
                    // page count and content come from fragmentList alone.
                    tagViewPagerAdapter = new TagViewPagerAdapter(getChildFragmentManager(), fragmentList, childrenNodes);
                    viewPager.setAdapter(tagViewPagerAdapter);
                    // Creates one tab per adapter page; the tabs must exist before initCustomTab
                    // can fetch them by index.
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // Relies on the custom view set in initCustomTab; a tab without one
                            // makes getCustomView return null here.
                            TextView tabTitle = tab.getCustomView().findViewById(R.id.tab_text);
                            tabTitle.setTextColor(Color.parseColor("#417AE7"));
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            TextView tabTitle = tab.getCustomView().findViewById(R.id.tab_text);
                            tabTitle.setTextColor(Color.parseColor("#333333"));
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });

                    // Runs after setupWithViewPager, so every index up to childrenNodes.size()
                    // minus one has a tab.
                    initCustomTab(childrenNodes);
                }

                // Shows only the preselected leaves, ordered like selectedTagIds, while
                // selectNodeList keeps tree order.
                sortSelectData(initSelectNodes);
            }
        }
    }

    /**
     * Reorders the preselected leaves to follow selectedTagIds and shows them; ids with no
     * matching leaf are dropped, and null ids show nothing. Example: ids [b, a] with leaves found
     * as [a, b] give [b, a].
     */
    private void sortSelectData(List<TagSelectNode> initSelectNodes) {
        List<TagSelectNode> sortNodes = new ArrayList<>();
        if (selectedTagIds != null) {
            for (String id: selectedTagIds) {
                for (TagSelectNode node: initSelectNodes) {
                    // Exact id match. A node is added once for every entry equal to its id.
                    if (id.equals(node.id)) {
                        sortNodes.add(node);
                    }
                }
            }
        }

        // The bottom area's click handler works on this list until the first deletion redraws it
        // from selectNodeList.
        refreshData(sortNodes);
    }

    /**
     * The list must have no more entries than there are tabs, since getTabAt returns null past the
     * last tab.
     */
    private void initCustomTab(List<TagSelectNode> tagSelectNodes) {
        for (int i = 0; i < tagSelectNodes.size(); i++) {
            TabLayout.Tab parentTab = tabLayout.getTabAt(i);
            // The custom view replaces the default tab content, so the title comes only from the
            // node name set below.
            parentTab.setCustomView(R.layout.tab_title_item_layout);
            TextView tabTitle = parentTab.getCustomView().findViewById(R.id.tab_text);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            setupTabParentLayout(parentTab.getCustomView(), lp);

            // The first tab gets the selected color up front because the listener above only fires
            // on later tab changes.
            if (i == 0) {
                tabTitle.setSelected(true);
                tabTitle.setTextColor(Color.parseColor("#417AE7"));
            }

            tabTitle.setText(tagSelectNodes.get(i).name);
        }
    }

    /**
     * The custom view's parent is the tab's own LinearLayout; resetting its params and padding
     * lets the title take its natural size.
     */
    private void setupTabParentLayout(View parentTab, LinearLayout.LayoutParams customLayoutParams) {
        LinearLayout parent = (LinearLayout) parentTab.getParent();
        parent.setLayoutParams(customLayoutParams);
        parent.setPadding(0, 0, 0, 0);
    }

    /**
     * Installs a new adapter on the bottom area on each call, and every tag shows its delete
     * button. The click handler captures this call's list, so positions refer to that list. A null
     * list leaves the area unchanged.
     */
    private void refreshData(List<TagSelectNode> nodes) {
        if (nodes != null) {
            final List<TagSelectNode> mVals = nodes;
            selectedLayout.setAdapter(new TagAdapter<TagSelectNode>(nodes) {
                @Override
                public View getView(FlowLayout parent, int position, TagSelectNode tagSelectNode) {
                    LinearLayout tagContent = (LinearLayout) mInflater.inflate(R.layout.item_layout_text_tagselect, selectedLayout, false);
                    TextView tv = tagContent.findViewById(R.id.tv_tagselect);

                    // Null entries show as empty text.
                    if (tagSelectNode != null) tv.setText(tagSelectNode.name);
                    else tv.setText("");

                    ImageButton ibAddButton = tagContent.findViewById(R.id.ib_tag_add);
                    ImageButton ibDeleteButton = tagContent.findViewById(R.id.ib_tag_delete);
                    ibAddButton.setVisibility(View.GONE);
                    ibDeleteButton.setVisibility(View.VISIBLE);

                    return tagContent;
                }

                @Override
                public void onSelected(int position, View view) {

                }
            });
            selectedLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    if (mVals != null && mVals.size() > 0) {
                        // mVals is either sortNodes or selectNodeList, depending on which call
                        // built the current adapter.
                        TagSelectNode unSelectChildNode = mVals.get(position);
                        unSelectChildNode.select = false;
                        // TagSelectNode does not override equals, so this removes the identical
                        // object.
                        selectNodeList.remove(unSelectChildNode);
                        // Redraws from selectNodeList, so later clicks index into that list.
                        refreshData(selectNodeList);

                        // The page is found by the leaf's fragmentIndex and told to redraw, so the
                        // leaf reappears among that page's unselected tags.
                        int fragmentIndex = unSelectChildNode.fragmentIndex;
                        ViewPagerFragment viewPagerFragment = (ViewPagerFragment) tagViewPagerAdapter.getItem(fragmentIndex);
                        viewPagerFragment.refreshData();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Appends every selected grandchild of rootNode that is not yet listed. contains compares by
     * identity, so a leaf appears once and new picks land at the end in pick order. Leaves whose
     * flag was cleared are not removed here.
     */
    private void updateSelectLayoutDatas() {
        if (rootNode != null) {
            List<TagSelectNode> childrenNodes = rootNode.children.getChildrenNodes();
            if (childrenNodes != null && childrenNodes.size() > 0) {
                for (TagSelectNode node: childrenNodes) {
                    List<TagSelectNode> childNodes = node.children != null ? node.children.getChildrenNodes() : null;
                    if (childNodes != null && childNodes.size() > 0) {
                        for (TagSelectNode tagSelectNode : childNodes) {
                            if (tagSelectNode.select && !selectNodeList.contains(tagSelectNode)) {
                                selectNodeList.add(tagSelectNode);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects every selected grandchild of rootNode, in tree order, into a new list without
     * touching selectNodeList.
     */
    private List<TagSelectNode> getSelectNodes() {
        List<TagSelectNode> selectNodes = new ArrayList<>();
        if (rootNode != null) {
            List<TagSelectNode> childrenNodes = rootNode.children.getChildrenNodes();
            if (childrenNodes != null && childrenNodes.size() > 0) {
                for (TagSelectNode node: childrenNodes) {
                    List<TagSelectNode> childNodes = node.children.getChildrenNodes();
                    if (childNodes != null && childNodes.size() > 0) {
                        for (TagSelectNode tagSelectNode : childNodes) {
                            if (tagSelectNode.select) {
                                selectNodes.add(tagSelectNode);
                            }
                        }
                    }
                }
            }
        }
        return selectNodes;
    }

    /**
     * A linear scan for an exact id match; a null id list means nothing is preselected, and
     * node.id must be non-null.
     */
    private boolean isContains(List<String> selectedTagIds, TagSelectNode node) {
        boolean isContains = false;
        if (selectedTagIds == null) {
            return isContains;
        }
        for (String id: selectedTagIds) {
            if (node.id.equals(id)) {
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    public void setOnTagSelectedListener(OnTagSelectedListener onTagSelectedListener) {
        this.onTagSelectedListener = onTagSelectedListener;
    }

    /**
     * Must be set for the close button to report anything.
     */
    public void setDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.dialogDismissListener = onDialogDismissListener;
    }

    public interface OnDialogDismissListener {
        void onDismiss();
    }

    public interface OnTagSelectedListener {
        void onSelected(List<TagSelectNode> selectNodes);
    }
}
