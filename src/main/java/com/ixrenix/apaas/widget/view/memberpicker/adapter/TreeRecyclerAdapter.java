/*
 * Drives a RecyclerView that shows an organisation tree of departments and members as a flat,
 * indented list, where each row is one Node. mNodes is the ordered list of visible rows. Tapping a
 * department row calls expandOrCollapse, which splices its shown descendants into mNodes or
 * removes them. addMemberNodes inserts members into an expanded department once they are supplied.
 * Check boxes update Node check flags in multi-select or single-select mode. The JSON
 * displaySetting string decides which member details each row shows.
 */
package com.ixrenix.apaas.widget.view.memberpicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.view.memberpicker.MemberPickerUtil;
import com.ixrenix.apaas.widget.view.memberpicker.OnTreeNodeClickListener;
import com.ixrenix.apaas.widget.view.memberpicker.TreeHelper;
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node;
import com.ixrenix.apaas.widget.view.memberpicker.listener.NodeCheckListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; every position RecyclerView uses indexes this list, and expand,
     * collapse and addMemberNodes edit it in place.
     */
    protected List<Node> mNodes = new ArrayList<>();
    /**
     * The full node list passed in; rendering and expansion never read it, and only getAllNodes
     * exposes it.
     */
    protected List<Node> mAllNodes = new ArrayList<>();

    protected Context mContext;
    protected LayoutInflater mInflater;
    private NodeCheckListener nodeCheckListener;
    private OnTreeNodeClickListener onTreeNodeClickListener;
    /**
     * Stored by setSingleSelectNode but never read in this class.
     */
    private Node singleSelectNode;
    protected boolean multiSelectAble;
    /**
     * In single-select mode, holds the nodes currently marked checked so that the next selection
     * can clear them.
     */
    private Map<Node, Boolean> nodeCheckMap = new HashMap<>();
    private String displaySetting = "";
    /**
     * Department nodes keyed by org struct id; addMemberNodes uses it to find the department that
     * newly supplied members belong to.
     */
    private Map<String, Node> orgNodeMap = new HashMap<>();

    public TreeRecyclerAdapter(Context context, Map<String, Node> orgNodeMap, List<Node> datas, String displaySetting) {
        this.orgNodeMap = orgNodeMap;
        mContext = context;
        mAllNodes = datas;
        this.displaySetting = displaySetting;
        // The starting rows are whatever TreeHelper.filterFirstLevelVisibleNode keeps from datas,
        // while mAllNodes keeps the whole list.
        mNodes = TreeHelper.filterFirstLevelVisibleNode(datas);
        mInflater = LayoutInflater.from(context);
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void setNodes(List<Node> datas) {
        // Replaces only mAllNodes; the visible rows in mNodes stay as they are until expand or
        // collapse edits them.
        mAllNodes = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_memberpicker, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final Node node = mNodes.get(position);
        final int pos = position;
        // Indents each row by 30 px per tree level, so a level-2 node starts 60 px in.
        holder.itemView.setPadding(30 * node.getLevel(), 3, 3, 3);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a node's request is running, taps are ignored so it cannot be expanded or
                // collapsed halfway through.
                if (node.isRequestIng()) return;
                expandOrCollapse(pos);

                if (onTreeNodeClickListener != null) {
                    // The row is read again after expandOrCollapse because that call may have
                    // edited mNodes.
                    onTreeNodeClickListener.onClick(holder, mNodes.get(pos), pos);
                }
            }
        });

        final MyHolder viewHolder = (MyHolder) holder;

        // Department rows hide the check box with INVISIBLE rather than GONE, so their text lines
        // up with member rows.
        if (TreeHelper.isOrgNode(node)) {
            viewHolder.cb.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.cb.setVisibility(View.VISIBLE);
        }

        viewHolder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs after the node's state has changed, and it receives the check
                // box's own state after the click.
                if (multiSelectAble) {
                    setMultiChecked(node, viewHolder.cb.isChecked());
                } else {
                    setSingleChecked(node, viewHolder.cb.isChecked());
                }

                if (nodeCheckListener != null) {
                    nodeCheckListener.check(node, viewHolder.cb.isChecked());
                }
            }
        });

        // setChecked here does not fire the OnClickListener set above, so restoring a recycled
        // row's state does not re-run the selection logic.
        if (node.isChecked()) {
            viewHolder.cb.setChecked(true);
        } else {
            viewHolder.cb.setChecked(false);
        }

        // A row with an empty member id gets no avatar and, below, an expand/collapse arrow; a row
        // with a member id gets an avatar and no arrow.
        if (TextUtils.isEmpty(node.getMemberid())) {
            viewHolder.avator.setVisibility(View.GONE);
        } else {
            viewHolder.avator.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(node.getMemberid())) {
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            // 机构节点显示展开/折叠图标
            viewHolder.icon.setVisibility(View.VISIBLE);
            if (node.isExpand()) {
                viewHolder.icon.setImageResource(R.drawable.tree_ex);
            } else {
                viewHolder.icon.setImageResource(R.drawable.tree_ec);
            }
        }

        if (node.isRequestIng()) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
        }

        setIconAndText(viewHolder, node);
    }

    private void setIconAndText(MyHolder viewHolder, Node node) {
        String sex = node.getSex();
        String name = node.getName();
        String orgStructName = node.getOrgStructName();
        String jobNumber = node.getJobNumber();
        String phoneNumber = node.getPhoneNumber();
        String positionName = node.getPositionName();
        // True when the member id is empty; every detail field below is then hidden, whatever the
        // display settings say.
        boolean isMemberid = TextUtils.isEmpty(node.getMemberid());

        boolean enableSex = true;
        // The settings string is parsed again on every bind. When it does not parse to an object,
        // sex and position keep their default of visible and the other three details stay hidden.
        JsonObject jsonSetting = MemberPickerUtil.INSTANCE.convertToJsonObject(displaySetting);
        if (jsonSetting != null) {
            // Once settings exist, a key counts as enabled only if its value is the string "1".
            // For example, {"sex":"1","jobnumber":"0"} shows sex and hides the job number, org
            // name, phone and position.
            if (jsonSetting.get("sex") == null || !"1".equals(jsonSetting.get("sex").getAsString())) {
                enableSex = false;
            }
        }
        if (isMemberid) {
            enableSex = false;
        }
        viewHolder.sex.setVisibility(enableSex ? View.VISIBLE : View.GONE);

        // Any non-null value other than "1" gets the red female icon; a null sex leaves the image
        // view as it was.
        if (sex != null) {
            if ("1".equals(sex)) {
                viewHolder.sex.setImageBitmap(IconDataManager.INSTANCE.getInternalIcon(viewHolder.itemView.getContext(), "male", Color.BLUE, 15));
            } else {
                viewHolder.sex.setImageBitmap(IconDataManager.INSTANCE.getInternalIcon(viewHolder.itemView.getContext(), "female", Color.RED, 15));
            }
        }

        if (name == null) {
            name = "";
        }
        viewHolder.userName.setText(name);

        boolean enableOrgName = false;
        if (jsonSetting != null) {
            if (jsonSetting.get("orgstructname") != null) {
                String orgName = jsonSetting.get("orgstructname").getAsString();
                enableOrgName = "1".equals(orgName);
            }
        }
        if (isMemberid) {
            enableOrgName = false;
        }
        viewHolder.orgName.setVisibility(enableOrgName ? View.VISIBLE : View.GONE);
        if (orgStructName == null) {
            orgStructName = "";
        }
        // Null values were replaced with "", so a field that is empty but enabled still shows its
        // translated label.
        viewHolder.orgName.setText(MultiLanguageKt.translate("部门：" + orgStructName));

        boolean enableJobNumber = false;
        if (jsonSetting != null) {
            if (jsonSetting.get("jobnumber") != null) {
                String jobNum = jsonSetting.get("jobnumber").getAsString();
                enableJobNumber = "1".equals(jobNum);
            }
        }
        if (isMemberid) {
            enableJobNumber = false;
        }
        viewHolder.jobNum.setVisibility(enableJobNumber ? View.VISIBLE : View.GONE);
        if (jobNumber == null) {
            jobNumber = "";
        }
        viewHolder.jobNum.setText(MultiLanguageKt.translate("工号：" + jobNumber));

        boolean enablePhoneNumber = false;
        if (jsonSetting != null) {
            if (jsonSetting.get("phonenumber") != null) {
                String phoneNum = jsonSetting.get("phonenumber").getAsString();
                enablePhoneNumber = "1".equals(phoneNum);
            }
        }
        if (isMemberid) {
            enablePhoneNumber = false;
        }
        viewHolder.phoneNum.setVisibility(enablePhoneNumber ? View.VISIBLE : View.GONE);
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        viewHolder.phoneNum.setText(MultiLanguageKt.translate("电话：" + phoneNumber));

        boolean enablePositionName = true;
        if (jsonSetting != null) {
            if (jsonSetting.get("positionname") == null || !"1".equals(jsonSetting.get("positionname").getAsString())) {
                enablePositionName = false;
            }
        }
        if (isMemberid) {
            enablePositionName = false;
        }
        viewHolder.posName.setVisibility(enablePositionName ? View.VISIBLE : View.GONE);
        if (positionName == null) {
            positionName = "";
        }
        viewHolder.posName.setText(MultiLanguageKt.translate("职位：" + positionName));
    }

    @Override
    public int getItemCount() {
        // A null or empty row list reports zero items.
        return mNodes != null && !mNodes.isEmpty() ? mNodes.size() : 0;
    }

    public List<Node> getAllNodes() {
        // Created lazily so callers never get null, even after setNodes(null).
        if (mAllNodes == null) {
            mAllNodes = new ArrayList<>();
        }
        return mAllNodes;
    }

    /**
     * 响应点击事件，展开或折叠机构节点
     *
     * @param position
     */
    public void expandOrCollapse(int position) {
        Node n = mNodes.get(position);

        if (n != null) {
            if (TreeHelper.isOrgNode(n)) {
                // Collapsing: the flag is flipped first so the arrow redraws. A department with no
                // children only needs its own row refreshed.
                if (n.isExpand()) {
                    n.setExpand(false);
                    List<Node> children = n.getChildren();
                    if (children == null || children.isEmpty()) {
                        notifyItemChanged(position);
                        return;
                    }
                    List<Node> visibleNodes = new ArrayList<>();
                    TreeHelper.recursionGetShowChildren(children, visibleNodes);
                    // No shown descendants means no rows to remove, so it returns without
                    // notifying.
                    if (visibleNodes.isEmpty()) {
                        return;
                    }

                    for (Node node : visibleNodes) {
                        // Only direct children are hidden; deeper nodes keep their show flag so
                        // expanded sub-orgs bring their rows back on the next expand.
                        if (children.contains(node)) {
                            node.setShow(false);
                        }
                        // Every shown descendant leaves mNodes, even deeper ones whose show flag
                        // is kept, so the whole subtree disappears from the list.
                        if (mNodes.contains(node)) {
                            mNodes.remove(node);
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    n.setExpand(true);
                    List<Node> children = n.getChildren();
                    if (children == null || children.isEmpty()) {
                        notifyItemChanged(position);
                        return;
                    }
                    // Expanding: only direct children are marked shown, and deeper nodes keep
                    // their earlier flags. The shown descendants are then collected and spliced in
                    // right after the department's row.
                    setChildrenShow(n, true);
                    List<Node> visibleNodes = new ArrayList<>();
                    TreeHelper.recursionGetShowChildren(children, visibleNodes);
                    // If the insert throws, for example because position + 1 is past the end of
                    // mNodes, the error is printed and the list is not refreshed.
                    try {
                        mNodes.addAll(position + 1, visibleNodes);
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A member row's expand state has no meaning, so a tap only redraws it.
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Places loaded members under their department, but only if that department's row lies in
     * firstPos..lastPos and is expanded; those indices must be valid in mNodes. Only the first
     * matching row is handled.
     */
    public void addMemberNodes(List<Node> members, String orgStructId, int firstPos, int lastPos) {

        if (members != null && !members.isEmpty() && orgNodeMap.containsKey(orgStructId)) {
            Node findNode = orgNodeMap.get(orgStructId);
            for (int i = firstPos; i <= lastPos; i++) {
                Node node = mNodes.get(i);
                // Compares by reference against the node from orgNodeMap, not by equals.
                if (node == null || node != findNode || !node.isExpand()) {
                    continue;
                }

                List<Node> children = node.getChildren();
                if (children == null || children.isEmpty()) {
                    notifyItemChanged(i);
                    return;
                }
                // 1.判断有无成员节点
                int beforeCount = 0;

                // Counts the sub-departments at the front of the child list, stopping at the first
                // member. For children [orgA, orgB, m1] this gives 2, so members go after orgB's
                // row; with [m1, …] it gives 0 and members go straight under the department.
                for (Node node1 : children) {
                    if (TextUtils.isEmpty(node1.getMemberid())) {
                        //部门
                        beforeCount++;
                    } else {
                        //成员
                        break;
                    }
                }

                if (beforeCount == 0) {
                    // 直接添加到子节点前面
                    int pos = mNodes.indexOf(node);
                    if (pos != -1) {
                        for (Node newNode : members) {
                            newNode.setShow(true);
                            // Members already in the list are removed first, so loading them again
                            // moves them instead of duplicating them.
                            if (mNodes.contains(newNode)) {
                                mNodes.remove(newNode);
                            }
                        }
                        mNodes.addAll(pos + 1, members);
                        notifyDataSetChanged();
                    }

                } else {
                    // 添加到最后一个部门节点的后面
                    Node lastOrgNode = children.get(beforeCount - 1);
                    // If the last sub-department is not a visible row, indexOf returns -1 and
                    // nothing is inserted.
                    int pos = mNodes.indexOf(lastOrgNode);
                    if (pos != -1) {
                        for (Node newNode : members) {
                            newNode.setShow(true);
                            if (mNodes.contains(newNode)) {
                                mNodes.remove(newNode);
                            }
                        }
                        mNodes.addAll(pos + 1, members);
                        notifyDataSetChanged();
                    }

                }
                return;
            }
        }
    }

    /**
     * Sets the flag on direct children only; grandchildren keep theirs.
     */
    private void setChildrenShow(Node n, boolean isShow) {
        if (n == null) return;
        List<Node> children = n.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        for (Node node : children) {
            node.setShow(isShow);
        }
    }

    /**
     * Only the tapped node changes, with no effect on parent or child nodes, and then the whole
     * list is redrawn.
     */
    protected void setMultiChecked(final Node n, boolean isChecked) {
        n.setChecked(isChecked);
        this.notifyDataSetChanged();
    }

    protected void setSingleChecked(final Node n, boolean isChecked) {
        // Department nodes are ignored in single-select mode, but the list is still redrawn.
        if (!TextUtils.isEmpty(n.getMemberid())) {
            if (nodeCheckMap.size() == 0) {
                if (isChecked) {
                    nodeCheckMap.put(n, true);
                }
                n.setChecked(isChecked);
            } else {
                // Unchecks every recorded node and then records n as the only entry, even when the
                // click unchecked it. For example, with A checked, tapping B unchecks A and leaves
                // the map holding just B.
                for (Map.Entry<Node, Boolean> entry : nodeCheckMap.entrySet()) {
                    Node node = entry.getKey();
                    node.setChecked(false);
                }
                nodeCheckMap.clear();
                nodeCheckMap.put(n, true);
                n.setChecked(isChecked);
            }
        }
        this.notifyDataSetChanged();
    }

    public void setMultiSelectAble(boolean multiSelectAble) {
        this.multiSelectAble = multiSelectAble;
    }

    /**
     * Clears the check on every visible row and checks the rows whose key or id matches, compared
     * with ==. It does not notify, so the change appears on the next redraw. Nodes outside mNodes
     * are not touched.
     */
    public void setSingleSelectNode(Node singleSelectNode) {
        this.singleSelectNode = singleSelectNode;
        if (singleSelectNode != null) {
            for (Node node : mNodes) {
                if (node.isChecked()) {
                    node.setChecked(false);
                }
                if (singleSelectNode.getKey() == node.getKey() || singleSelectNode.getId() == node.getId()) {
                    node.setChecked(true);
                    nodeCheckMap.put(node, true);
                }
            }
            nodeCheckMap.put(singleSelectNode, true);
        }
    }

    public void setProgressBarVisibility(RecyclerView.ViewHolder viewHolder, int visibility) {
        // Holders of any other type are ignored.
        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            holder.progressBar.setVisibility(visibility);
        }
    }

    public void setNodeCheckListener(NodeCheckListener nodeCheckListener) {
        this.nodeCheckListener = nodeCheckListener;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        public CheckBox cb;
        public TextView userName;
        public ImageView sex;
        public TextView orgName;
        public TextView jobNum;
        public TextView phoneNum;
        public TextView posName;
        public ImageView icon;
        public ImageView avator;
        public ProgressBar progressBar;


        /**
         * Looks up each child view of item_memberpicker once, so binding does not repeat
         * findViewById.
         */
        public MyHolder(View itemView) {
            super(itemView);
            cb = (CheckBox) itemView.findViewById(R.id.cb_select_tree);
            sex = (ImageView) itemView.findViewById(R.id.sex);
            userName = (TextView) itemView.findViewById(R.id.id_treenode_user_name);
            orgName = (TextView) itemView.findViewById(R.id.id_treenode_orgstructname);
            jobNum = (TextView) itemView.findViewById(R.id.id_treenode_jobnumber);
            phoneNum = (TextView) itemView.findViewById(R.id.id_treenode_phonenumber);
            posName = (TextView) itemView.findViewById(R.id.id_treenode_positionname);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            avator = (ImageView) itemView.findViewById(R.id.member_avator);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }

}
