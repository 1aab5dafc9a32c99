/*
 * Backs one column of an organization tree in which each row is either a person (type "1") or an
 * organization, and every row can be checked. Persons show name and station with an avatar;
 * organizations show their name and the number of persons anywhere beneath them, counted into the
 * static leafnum, which getView zeroes after each such row. A checkbox's tick comes from matching
 * the node's user or organization id against the selected list, not from its select flag. Ticking
 * or clearing a row edits that list, sets the flag on every descendant, updates ancestors and then
 * tells the checkbox listener; tapping the row itself tells the item listener.
 */
package ixrenix.quarora.workreports.recipient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.widget.OnSafeClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientCheckBoxSelectListener;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientOrganItemClickListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class RecipientOrganLeftAdapter extends BaseAdapter {
    private Context mContext;
    //人员数据
    private List<Node<RecipientBean>> m_datalist;
    //已选数据
    private List<Node<RecipientBean>> mSelectedLists;
    /**
     * -1 means no row is highlighted; a row at this position is highlighted only if it has
     * children.
     */
    private int selectedPosition = -1;
    /**
     * Set by getView when it draws the highlighted row, so it stays null until such a row has been
     * drawn.
     */
    private Node mSelectedItem;
    private RecipientOrganItemClickListener itemClickListener;
    private RecipientCheckBoxSelectListener checkBoxSelectListener;
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    private ImageUri imageUri = new ImageUri();
    private volatile Map<String, Boolean> aliyunQueue = new HashMap<>();
    /**
     * Static, so it is shared by every instance of this adapter; getLeafNum adds to it, and
     * getView reads it and sets it back to zero for each organization row.
     */
    private static int leafnum;
    private String multiselectable;
    private String token;
    private String tenantCode;

    public void setItemClickListener(RecipientOrganItemClickListener clicklistener) {
        this.itemClickListener = clicklistener;
    }

    public void setCheckBoxSelectListener(RecipientCheckBoxSelectListener checkListener) {
        this.checkBoxSelectListener = checkListener;
    }

    public RecipientOrganLeftAdapter(Context context, List<Node<RecipientBean>> data) {
        this.mContext = context;
        this.m_datalist = data;
    }

    /**
     * The selected list is kept by reference, so checkbox clicks add to and remove from the
     * caller's own list; the two-argument constructor leaves it null.
     */
    public RecipientOrganLeftAdapter(Context context, List<Node<RecipientBean>> datalists, List<Node<RecipientBean>> lists) {
        this.mContext = context;
        this.m_datalist = datalists;
        this.mSelectedLists = lists;
    }

    public List<Node<RecipientBean>> getList() {
        return m_datalist;
    }

    public void setMultiselectable(String multiselectable) {
        this.multiselectable = multiselectable;
    }

    @Override
    public int getCount() {
        return m_datalist.size();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public Node getSelectedItem() {
        return mSelectedItem;
    }

    @Override
    public Object getItem(int i) {
        return m_datalist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Node treeNode = m_datalist.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recipient_organ_item, parent, false);
            holder = new ViewHolder();
            holder.itemlayout = convertView.findViewById(R.id.contact_item);
            holder.checkBox = convertView.findViewById(R.id.item_selct);
            holder.content = convertView.findViewById(R.id.item_content);
            holder.number = convertView.findViewById(R.id.item_number);
            holder.contactAvator = convertView.findViewById(R.id.contacts_avator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //如果是人员
        String showInfo;
        // Type "1" marks a person; any other type is drawn as an organization with a person count
        // instead of an avatar.
        if (((RecipientBean) treeNode.getData()).getType().equals("1")) {
            showInfo = ((RecipientBean) treeNode.getData()).getName() + " - " + ((RecipientBean) treeNode.getData()).getStation();
            holder.contactAvator.setVisibility(View.VISIBLE);
            holder.content.setText(showInfo);
            holder.number.setVisibility(View.GONE);
        } else {
            showInfo = ((RecipientBean) treeNode.getData()).getOrganName();
            holder.contactAvator.setVisibility(View.GONE);
            holder.content.setText(showInfo);
            holder.number.setVisibility(View.VISIBLE);
            getLeafNum(treeNode);
            // Counts above 10000 show the label "1W+"; leafnum is then zeroed so the next
            // organization row starts counting from zero.
            if (leafnum > 10000) {
                holder.number.setText("1W+");
            } else {
                holder.number.setText(String.valueOf(leafnum));
            }
            leafnum = 0;
        }


        // Only rows with children can be highlighted; leaf rows always get the plain background
        // and black text, which also resets recycled rows.
        if (treeNode.getChildren().size() > 0) {
            if (selectedPosition == position) {
                mSelectedItem = treeNode;
                holder.itemlayout.setBackgroundResource(R.drawable.bg_blue_select);
                holder.content.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.itemlayout.setBackgroundColor(Color.parseColor("#F5F6FA"));
                holder.content.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        } else {
            holder.itemlayout.setBackgroundColor(Color.parseColor("#F5F6FA"));
            holder.content.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // Uses the first object of the avatar JSON array; an empty array makes getJSONObject(0)
        // throw JSONException, which shows the default avatar just as a parse error does.
        if (photoDownloader != null && !TextUtils.isEmpty(((RecipientBean) treeNode.getData()).getAvator())) {
            try {
                JSONArray jsonArray = new JSONArray(((RecipientBean) treeNode.getData()).getAvator());
                JSONObject jo = jsonArray.getJSONObject(0);
                imageUri.fileName = jo.optString("source");
                imageUri.createtime = jo.optString("datetime");
                downloadAvatar(mContext, imageUri, holder.contactAvator);
            } catch (JSONException e) {
                e.printStackTrace();
                holder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
            }
        } else {
            holder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
        }

        //在已选列表中的显示已选，点击显示
        holder.checkBox.setChecked(isContains(treeNode));
        final ViewHolder finalHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership in mSelectedLists, not the select flag, decides which way the toggle
                // goes. The flag has to be set before the two update calls, since both read it to
                // choose the new state for descendants and ancestors.
                if (isContains(treeNode)) {
                    finalHolder.checkBox.setChecked(false);
                    mSelectedLists.remove(treeNode);
                    ((RecipientBean) treeNode.getData()).setSelectStatus(false);
                } else {
                    finalHolder.checkBox.setChecked(true);
                    mSelectedLists.add(treeNode);
                    ((RecipientBean) treeNode.getData()).setSelectStatus(true);
                }
                updateChildNodeSelectStatus(treeNode, ((RecipientBean) treeNode.getData()).isSelectStatus());
                updateParentSelectStatus(treeNode, ((RecipientBean) treeNode.getData()).isSelectStatus());
                checkBoxSelectListener.multiSelectEventLeft(treeNode, position);
            }
        });

        // Row taps go through OnSafeClickListener and report the node and its position to the item
        // listener.
        holder.itemlayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                itemClickListener.leftItemClick(treeNode, position);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        LinearLayout itemlayout;
        CheckBox checkBox;
        TextView content;
        TextView number;
        ImageView contactAvator;
    }

    private void downloadAvatar(final Context context, final ImageUri imageUri, final ImageView imageView) {
        // Center-crop is set before loading so the image fills the avatar view; the default avatar
        // drawable is passed as the last argument.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.INSTANCE.setImageIntoView(imageUri, imageView, null, context.getDrawable(R.drawable.bar_avatar_w));
    }

    public void setUserInfo(String token, String tenantCode) {
        this.token = token;
        this.tenantCode = tenantCode;
    }

    //判断选中复选框的内容（在最终选中列表中需要标记已选）
    boolean isContains(Node<RecipientBean> node) {
        // A node with a user id matches any selected entry with the same user id; a node without
        // one matches by organization id, and a node with neither never matches. Selected entries
        // whose data or compared id is null are passed over.
        if (mSelectedLists != null && mSelectedLists.size() > 0) {
            for (Node<RecipientBean> bean : mSelectedLists) {
                if (TextUtils.isEmpty(node.getData().getUserid())) {
                    if (TextUtils.isEmpty(node.getData().getOrganId())) {
                        continue;
                    }
                    if (bean.getData() != null && bean.getData().getOrganId() != null && bean.getData().getOrganId().equals(node.getData().getOrganId())) {
                        return true;
                    }
                } else {
                    if (bean.getData() != null && bean.getData().getUserid() != null && bean.getData().getUserid().equals(node.getData().getUserid())) {
                        return true;
                    }
                }
            }
        }


        return false;
    }

    /**
     * 更新所有子节点
     */
    private void updateChildNodeSelectStatus(Node<RecipientBean> firstBean, boolean bSelect) {
        // Walks the whole subtree depth first with an explicit stack instead of recursion and sets
        // bSelect on every descendant; the clicked node itself is set by the caller.
        if (firstBean.getChildren().size() > 0) {
            Stack<Node> nodeStack = new Stack<>();
            for (Node<RecipientBean> j : firstBean.getChildren()) {
                // 当前节点入栈（非递归的情况下）！！
                nodeStack.push(j);
                while (!nodeStack.isEmpty()) {
                    Node<RecipientBean> cur2 = nodeStack.pop();
                    cur2.getData().setSelectStatus(bSelect);
                    List<Node<RecipientBean>> cur_children = cur2.getChildren();
                    if (cur_children.size() > 0) {
                        // 将子节点入栈
                        for (Node<RecipientBean> child : cur_children) {
                            nodeStack.push(child);
                        }
                    }
                }
                nodeStack.clear();

            }
        }
    }

    //更新父节点,（全选时更新）
    private void updateParentSelectStatus(Node<RecipientBean> firstBean, boolean bSelect) {
        //当前节点是根节点
        if (firstBean.getParent() == null) return;
        //选中时，父节点的子节点数与已选子节点数量之差为0或1时才更新；取消时总是更新
        int countSelect = firstBean.getParent().getChildren().size();
        // countSelect ends as the number of siblings, the node included, whose data flag is not
        // set; with three children of which the clicked one and one other are selected it is 1.
        for (Node<RecipientBean> sibling : firstBean.getParent().getChildren()) {
            if (sibling.getData().isSelectStatus()) {
                countSelect--;
            }
        }
        // Clearing always goes on; selecting goes on only when at most one sibling is still
        // unselected.
        if (!bSelect || countSelect == 1 || countSelect == 0) {
            if (bSelect) {
                Node<RecipientBean> parentNode = firstBean.getParent();
                if (parentNode != null) {
                    // Marks each ancestor selected while all of its children report
                    // isSelectStatus, stopping at the first ancestor with an unselected child or
                    // after the root; a parent whose three children are all selected is marked,
                    // then its own parent is checked the same way.
                    do {
                        //该父节点的所有子节点已经全部选中，那么才能更新
                        boolean allSelect = isContinueUpdateParentNode(parentNode.getChildren());
                        if (allSelect) {
                            parentNode.setSelectStatus(true);
                            parentNode = parentNode.getParent();
                        }
                        if (!allSelect) {
                            //列表退出
                            return;
                        }
                    } while (parentNode != null);
                }
            } else {
                //父节点全部更新
                Node<RecipientBean> pa = firstBean.getParent();
                if (pa != null) {
                    // Clearing any node clears every ancestor up to the root, since none of them
                    // can still have all children selected.
                    do {
                        pa.setSelectStatus(bSelect);
                        pa = pa.getParent();
                    } while (pa != null);
                }
            }
        }
    }

    //为了当子节点全是已经选中的状态时，把选中的状态更新到父节点中
    private boolean isContinueUpdateParentNode(List<Node<RecipientBean>> childNode) {
        // Returns true when every child reports isSelectStatus; an empty list counts as all
        // selected.
        int countSelected = 0;

        for (Node<RecipientBean> bean : childNode) {
            if (bean.isSelectStatus()) {
                countSelected++;
            }
        }
        if (countSelected == childNode.size()) {
            return true;
        }

        return false;
    }

    /**
     * 统计子节点中的人员数量，累加到leafnum
     */
    public void getLeafNum(Node<RecipientBean> firstBean) {
        // Recursively adds one to leafnum for each type "1" child and descends into every other
        // child, so persons at any depth are counted and organizations are not. For an
        // organization holding one person and a sub-organization with two persons, leafnum grows
        // by 3. A null or empty child list adds nothing, and the caller must zero leafnum between
        // counts.
        if (null == firstBean.getChildren() || firstBean.getChildren().size() <= 0) {
            return;
        }

        for (int i = 0; i < firstBean.getChildren().size(); i++) {
            Node<RecipientBean> bean = firstBean.getChildren().get(i);
            if ("1".equals(bean.getData().getType())) {
                leafnum++;
            } else {
                getLeafNum(bean);
            }

            if (i == firstBean.getChildren().size() - 1) {
                return;
            }

        }

    }
}
