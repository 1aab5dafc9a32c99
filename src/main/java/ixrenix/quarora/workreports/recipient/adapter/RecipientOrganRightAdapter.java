/*
 * Binds a list of recipient tree nodes to list rows. A childless node of type "1" shows as a
 * person with name, station and avatar, and any other node shows its organ name and a count of
 * type "1" descendants. Ticking a row's checkbox adds or removes the node in the selected list
 * shared with the caller, spreads the select flag down to every descendant and up through the
 * ancestors, then reports to the checkbox listener. Tapping a row goes to the item click listener.
 * The click handlers call both listeners and the selected list from the three-argument constructor
 * directly, so all three must be set before a user taps.
 */
package ixrenix.quarora.workreports.recipient.adapter;

import android.content.Context;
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

public class RecipientOrganRightAdapter extends BaseAdapter {

    private Context mContext;
    private RecipientCheckBoxSelectListener checkBoxSelectListener;
    private RecipientOrganItemClickListener itemClickListener;
    private String multiselectable;
    private List<Node<RecipientBean>> m_datalist;
    private List<Node<RecipientBean>> mSelectedLists;  // 存放所有选中的复选框内容
    /**
     * Being static, this counter is shared by every adapter instance. getView reads it right after
     * getLeafNum and then zeroes it, so any other caller of getLeafNum must zero it as well.
     */
    private static int leafnum = 0;   // 当前统计的叶子节点（人员）数量
    private String token;
    private String tenantCode;
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    /**
     * One ImageUri serves every row: getView overwrites its fileName and createtime just before
     * each downloadAvatar call.
     */
    private ImageUri imageUri=new ImageUri();
    private volatile Map<String, Boolean> aliyunQueue = new HashMap<>();

    public RecipientOrganRightAdapter(Context con, List<Node<RecipientBean>> dataList) {
        mContext = con;
        m_datalist = dataList;
    }

    public RecipientOrganRightAdapter(Context con, List<Node<RecipientBean>> dataList,List<Node<RecipientBean>> mSelectedLists) {
        mContext = con;
        m_datalist = dataList;
        this.mSelectedLists = mSelectedLists;
    }


    public void setItemClickListener(RecipientOrganItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }
    public void setCheckBoxSelectListener(RecipientCheckBoxSelectListener checkBoxSelectListener){
        this.checkBoxSelectListener = checkBoxSelectListener;
    }
    public List<Node<RecipientBean>> getList(){
        return m_datalist;
    }

    public void setMultiselectable(String multiselectable) {
        this.multiselectable = multiselectable;
    }

    @Override
    public int getCount() {
        return m_datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return m_datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder finalHolder;
        final Node<RecipientBean> treeNode = m_datalist.get(position);
        // Child views are inflated and cached only for a fresh row. A recycled convertView brings
        // its ViewHolder in its tag, so every view state below is set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recipient_organ_item, parent, false);
            finalHolder = new ViewHolder();
            finalHolder.itemlayout = convertView.findViewById(R.id.contact_item);
            finalHolder.checkBox = convertView.findViewById(R.id.item_selct);
            finalHolder.content = convertView.findViewById(R.id.item_content);
            finalHolder.number = convertView.findViewById(R.id.item_number);
            finalHolder.contactAvator = convertView.findViewById(R.id.contacts_avator);
            convertView.setTag(finalHolder);
        } else {
            finalHolder = (ViewHolder) convertView.getTag();
        }
        String content = "";
        // Only a childless type "1" node is drawn as a person. A type "1" node that has children
        // takes the organ branch and shows a count instead.
        if(treeNode.getChildren().size()==0 && ((RecipientBean)treeNode.getData()).getType().equals("1")){
            content = ((RecipientBean)treeNode.getData()).getName() + " - " + ((RecipientBean)treeNode.getData()).getStation();
            finalHolder.contactAvator.setVisibility(View.VISIBLE);
            finalHolder.content.setText(content);
            finalHolder.number.setVisibility(View.GONE);
        }else{
            content = ((RecipientBean)treeNode.getData()).getOrganName();
            finalHolder.contactAvator.setVisibility(View.GONE);
            finalHolder.content.setText(content);
            finalHolder.number.setVisibility(View.VISIBLE);
            // An organ with two type "1" children and a sub-organ holding three more makes leafnum
            // 5, shown as "5". Counts above 10000 show "1w+". Zeroing after the read keeps the
            // next row from starting at this row's total.
            getLeafNum(treeNode);
            if(leafnum>10000){
                finalHolder.number.setText("1w+");
            }else{
                finalHolder.number.setText(String.valueOf(leafnum));
            }
            leafnum = 0;
        }
        // The avatar is a JSON array string, and only its first object's "source" and "datetime"
        // are used. This also runs for organ rows, whose avatar view is hidden.
        if(photoDownloader!=null&&!TextUtils.isEmpty(((RecipientBean)treeNode.getData()).getAvator())){
            try {
                JSONArray jsonArray = new JSONArray(((RecipientBean)treeNode.getData()).getAvator());
                // An empty array makes getJSONObject(0) throw JSONException, which the catch below
                // turns into the default avatar.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                imageUri.fileName = jsonObject.optString("source");
                imageUri.createtime = jsonObject.optString("datetime");
                downloadAvatar(mContext,imageUri,finalHolder.contactAvator);
            } catch (JSONException e) {
                e.printStackTrace();
                finalHolder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
            }
        }else{
            finalHolder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
        }

        // The checked state is recomputed from the selected list on every bind, because a recycled
        // checkbox may still show another node's state.
        finalHolder.checkBox.setChecked(isContains(treeNode));
        // The listener is replaced on each bind so that it captures this row's node and position.
        finalHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows list membership, not the checkbox's own state. The node's
                // flag is set before the cascades below, which read it.
                if (isContains(treeNode)) {
                    finalHolder.checkBox.setChecked(false);
                    mSelectedLists.remove(treeNode);
                    treeNode.getData().setSelectStatus(false);
                } else {
                    finalHolder.checkBox.setChecked(true);
                    mSelectedLists.add(treeNode);
                    treeNode.getData().setSelectStatus(true);
                }
                // Both cascades change only select flags; the selected list gains or loses just
                // the tapped node.
                updateChildNodeSelectStatus(treeNode, treeNode.getData().isSelectStatus());
                updateParentSelectStatus(treeNode, treeNode.getData().isSelectStatus());
                // The listener is told after all flags are updated, and it receives the row
                // position along with the node.
                checkBoxSelectListener.multiSelectEventRight(treeNode,position);
            }
        });
        finalHolder.itemlayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                itemClickListener.RightItemClick(treeNode, position);
            }
        });
        return convertView;
    }

    /**
     * Loading is handed to the shared ImageLoader, with the default avatar drawable as the last
     * argument. The context is used only to fetch that drawable.
     */
    private void downloadAvatar(final Context context, final ImageUri imageUri, final ImageView imageView) {
        ImageLoader.INSTANCE.setImageIntoView(
                imageUri,
                imageView,
                null,
                context.getDrawable(R.drawable.bar_avatar_w)
        );
    }
    public void setUserInfo(String token, String tenantCode){
        this.token = token;
        this.tenantCode = tenantCode;
    }

    /**
     * 判断节点是否已在选中列表中（有用户ID时按用户ID匹配，否则按组织ID匹配）
     *
     * @param area
     */
    boolean isContains(Node<RecipientBean> area) {
        // A null or empty list means nothing is selected.
        if (mSelectedLists == null || mSelectedLists.size() <= 0) {
            return false;
        }
        for (Node<RecipientBean> tempArea : mSelectedLists) {
            boolean bcontain = false;
            // A node with a user id matches only on user id. A node without one matches on organ
            // id, and a node with neither never matches. For example, a department with organ id
            // "12" is contained when any selected node's organ id is "12".
            if (TextUtils.isEmpty(area.getData().getUserid())) {
                if (TextUtils.isEmpty(area.getData().getOrganId()))
                    continue;
                if(tempArea.getData()!=null&&tempArea.getData().getOrganId()!=null&&tempArea.getData().getOrganId().equals(area.getData().getOrganId()))
                    bcontain = true;
            } else {
                if(tempArea.getData()!=null&&tempArea.getData().getUserid()!=null&&tempArea.getData().getUserid().equals(area.getData().getUserid()))
                    bcontain = true;
            }
            if (bcontain) {
                return true;
            }
        }
        return false;
    }


    /**
     * 更新所有子节点选中状态
     *
     * @param node
     * @param bSelect
     */
    private void updateChildNodeSelectStatus(Node<RecipientBean> node, boolean bSelect) {
        // Leaves have nothing below them. The tapped node's own flag is set by the caller, not
        // here.
        if (node.getChildren().size() <= 0) {
            return;
        }
        // An iterative depth-first walk on an explicit stack sets bSelect on every descendant, so
        // deep trees do not recurse.
        Stack<Node<RecipientBean>> stack = new Stack<Node<RecipientBean>>();
        for (Node<RecipientBean> elementNode : node.getChildren()) {
            stack.push(elementNode);
            while (!stack.isEmpty()) {
                Node<RecipientBean> popNode = stack.pop();
                popNode.getData().setSelectStatus(bSelect);
                List<Node<RecipientBean>> childrenNode = popNode.getChildren();
                if (childrenNode.size() <= 0) {
                    continue;
                }
                for (Node<RecipientBean> gelement : childrenNode) {
                    stack.push(gelement);
                }
            }
            stack.clear();
        }

    }

    /**
     * 更新父节点选中状态
     *
     * @param areaBean
     * @param bSelect
     */
    private void updateParentSelectStatus(Node<RecipientBean> areaBean, boolean bSelect) {
        // A root node has no ancestors to update.
        if (areaBean.getParent() == null) {
            return;
        }
        // The upward pass runs only when the parent's child count equals the number of its selected
        // children or exceeds it by one. For example, with 5 children, 4 or 5 selected proceeds and
        // 3 selected returns.
        int selectedChildren = 0;
        for (Node<RecipientBean> child : areaBean.getParent().getChildren()) {
            if (child.isSelectStatus()) {
                selectedChildren++;
            }
        }
        int subtraction = areaBean.getParent().getChildren().size() - selectedChildren;
        if (subtraction != 1 && subtraction != 0) {
            return;
        }
        // When selecting, the climb continues while every child of the current ancestor is
        // flagged, marking that ancestor selected. For example, a parent whose 3 children are all
        // flagged becomes selected, then its own parent is tested the same way, and the first
        // ancestor with an unflagged child stops the climb.
        if (bSelect) {
            Node<RecipientBean> tempParentNode = areaBean.getParent();
            if (tempParentNode != null) {
                boolean continueUpdateParentNode = false;
                do {
                    continueUpdateParentNode = isContinueUpdateParentNode(tempParentNode.getChildren());
                    if (continueUpdateParentNode) {
                        tempParentNode.setSelectStatus(true);
                        tempParentNode = tempParentNode.getParent();
                    }
                } while (continueUpdateParentNode && tempParentNode != null);
            }
        } else {
            // When deselecting, every ancestor up to the root is cleared without any check.
            Node<RecipientBean> tempParentNode = areaBean.getParent();
            if (tempParentNode != null) {
                do {
                    tempParentNode.setSelectStatus(false);
                    tempParentNode = tempParentNode.getParent();
                } while (tempParentNode != null);
            }
        }
    }

    /**
     * Returns true when every node in the list is flagged. An empty list gives 0 == 0 and so also
     * returns true.
     */
    private boolean isContinueUpdateParentNode(List<Node<RecipientBean>> list) {
        int total = 0;
        for (Node<RecipientBean> areaBean : list) {
            if (areaBean.isSelectStatus()) {
                total++;
            }
        }
        if (total == list.size())
            return true;
        else
            return false;
    }


    /**
     * Adds to the static leafnum instead of returning a count. A type "1" child is counted without
     * descending into it, and any other child is walked recursively. A node with null or no
     * children adds nothing.
     */
    public void getLeafNum(Node<RecipientBean> treeNode){
        if(treeNode.getChildren()==null||treeNode.getChildren().size()<=0){
            return;
        }else{
            for(int i=0;i<treeNode.getChildren().size();i++){
                Node<RecipientBean> temp = treeNode.getChildren().get(i);
                if("1".equals(temp.getData().getType())){
                    leafnum++;
                }else{
                    getLeafNum(temp);
                }
                if(i==treeNode.getChildren().size()-1)
                    break;
            }
        }
    }

    /**
     * Caches a row's views in its tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        CheckBox checkBox;
        TextView content;
        TextView number;
        LinearLayout itemlayout;
        ImageView contactAvator;
    }

}
