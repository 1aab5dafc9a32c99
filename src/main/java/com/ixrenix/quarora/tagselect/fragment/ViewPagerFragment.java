/*
 * Shows one tab's page, listing the unselected children of a single tag node as tags with add
 * buttons. The page receives the whole root and its own index, finds its node by matching
 * fragmentIndex on the root's children, and rebuilds its tags whenever refreshData runs. Tapping a
 * tag marks it selected, stamps it with this page's index, reports the root to the listener and
 * redraws, so the tag leaves this page. The dialog brings it back by clearing select and calling
 * refreshData.
 */
package com.ixrenix.quarora.tagselect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixrenix.quarora.tagselect.bean.TagSelectNode;
import com.ixrenix.apaas.widget.view.memberpicker.tag.FlowLayout;
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagAdapter;
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagFlowLayout;
import com.ixrenix.quarora.widget_master.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerFragment extends Fragment {
    private TagFlowLayout tagFlowLayout;
    private OnTagSelectedListener onTagSelectedListener;

    /**
     * The tree root from the arguments; tagNode is resolved from it in onCreateView.
     */
    private TagSelectNode rootNode;
    private TagSelectNode tagNode;
    /**
     * This page's index, matched against each top-level node's fragmentIndex and written onto tags
     * picked here.
     */
    private int fragmentIndex;

    private LayoutInflater mInflater;

    /**
     * Stores the root and index in the arguments, which onCreate reads back.
     */
    public static ViewPagerFragment newInstance(TagSelectNode rootNode, int fragmentIndex) {
        ViewPagerFragment viewPagerFragment = new ViewPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("rootNode", rootNode);
        args.putInt("fragmentIndex", fragmentIndex);
        viewPagerFragment.setArguments(args);
        return viewPagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rootNode = (TagSelectNode) getArguments().getSerializable("rootNode");
            fragmentIndex = getArguments().getInt("fragmentIndex");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View v = inflater.inflate(R.layout.viewpager_tagselect, container, false);
        tagFlowLayout = v.findViewById(R.id.tagFlowLayout);

        // tagNode and tagFlowLayout must both be set before refreshData, or it draws nothing.
        tagNode = getTagNode();
        refreshData();
        return v;
    }

    /**
     * Returns the first child of the root whose fragmentIndex equals this page's index. It returns
     * null when none matches or the root has no children, and the page then stays empty. It
     * depends on the dialog setting fragmentIndex on each child before creating the pages.
     */
    private TagSelectNode getTagNode() {
        if (rootNode != null && rootNode.children != null) {
            List<TagSelectNode> childrenNodes = rootNode.children.getChildrenNodes();
            if (childrenNodes != null && childrenNodes.size() > 0) {
                for (int i = 0; i < childrenNodes.size(); i++) {
                    TagSelectNode node = childrenNodes.get(i);
                    if (node.fragmentIndex == fragmentIndex) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    public void setOnTagSelectedListener(OnTagSelectedListener onTagSelectedListener) {
        this.onTagSelectedListener = onTagSelectedListener;
    }

    /**
     * Public so the dialog can redraw a page after a tag is deleted. Before onCreateView runs,
     * tagFlowLayout is null and nothing is drawn. Each call installs a new adapter and click
     * listener over a fresh list.
     */
    public void refreshData() {
        List<TagSelectNode> nodes = getUnSelectNodes();
        if (nodes != null) {
            final List<TagSelectNode> mVals = nodes;

            if (tagFlowLayout != null) {
                tagFlowLayout.setAdapter(new TagAdapter<TagSelectNode>(nodes) {
                    @Override
                    public View getView(FlowLayout parent, int position, TagSelectNode node) {
                        LinearLayout tagContent = (LinearLayout) mInflater.inflate(R.layout.item_layout_text_tagselect, tagFlowLayout, false);
                        TextView tv = tagContent.findViewById(R.id.tv_tagselect);
                        tv.setText(node.name);
                        ImageButton ibAddButton = tagContent.findViewById(R.id.ib_tag_add);
                        ImageButton ibDeleteButton = tagContent.findViewById(R.id.ib_tag_delete);
                        // Add shown and delete hidden, the reverse of the dialog's bottom area.
                        ibAddButton.setVisibility(View.VISIBLE);
                        ibDeleteButton.setVisibility(View.GONE);

                        return tagContent;
                    }

                    @Override
                    public void onSelected(int position, View view) {

                    }
                });
                tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        if (mVals != null && mVals.size() > 0) {
                            // The position indexes this call's list, which matches the tags on
                            // screen.
                            TagSelectNode node = mVals.get(position);
                            // The dialog later uses this index to find which page to redraw when
                            // the tag is deleted.
                            node.fragmentIndex = fragmentIndex;
                            node.select = true;
                            if (onTagSelectedListener != null) {
                                // Reports the root rather than the tapped node; the dialog then
                                // rescans the whole tree for selected leaves.
                                onTagSelectedListener.onSelected(rootNode);
                            }
                            // The redraw drops the tag just marked selected.
                            refreshData();
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Returns a new list of tagNode's children whose select is false, in their original order; it
     * is empty when tagNode is null or has no children.
     */
    public List<TagSelectNode> getUnSelectNodes() {
        List<TagSelectNode> nodes = new ArrayList<>();
        if (tagNode != null) {
            List<TagSelectNode> childrenNodes = tagNode.children.getChildrenNodes();
            if (childrenNodes != null && childrenNodes.size() > 0) {
                for (TagSelectNode tagSelectNode : childrenNodes) {
                    if (!tagSelectNode.select) {
                        nodes.add(tagSelectNode);
                    }
                }
            }
        }
        return nodes;
    }

    /**
     * Callback from a page to the dialog after a tag is picked.
     */
    public interface OnTagSelectedListener {
        void onSelected(TagSelectNode node);
    }
}
