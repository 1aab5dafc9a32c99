/*
 * Renders a list of contact tree nodes as rows and sends row clicks either to a contact detail
 * screen or to a registered listener. Each bind reads one Node<ContactBean>. Type "1" nodes show a
 * shortened name and an avatar loaded through ImageLoader. Other types show a shortened orgname
 * plus a count of type "1" nodes beneath them, which getLeafNum accumulates into the static
 * leafnum counter. One position can be highlighted via setSelectedPosition, and each row gets a
 * ContactLeftAdapterListener bound to its position and node. The adapter reads the constructor's
 * list directly, and getList returns that same list.
 */
package com.ixrenix.quarora.apaas.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.quarora.apaas.contacts.ContactOrganItemClickListener;
import com.ixrenix.quarora.apaas.contacts.Node;
import com.ixrenix.quarora.apaas.contacts.activity.ContactsDetailActivity;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactOrganLeftAdapter extends RecyclerView.Adapter<ContactOrganLeftAdapter.OrgLeftViewHolder> {
    /**
     * Caches the row views of item_contact_organstruct so binding does no lookups; the same layout
     * serves both person rows and organization rows.
     */
    static class OrgLeftViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemlayout;
        ImageView avator;
        CardView avatarLayout;

        TextView name;
        TextView number;

        public OrgLeftViewHolder(View view) {
            super(view);
            this.itemlayout = view.findViewById(R.id.contact_item);
            this.avator = view.findViewById(R.id.item_avator);
            this.avatarLayout = view.findViewById(R.id.avatar_layout);
            this.name = view.findViewById(R.id.item_name);
            this.number = view.findViewById(R.id.item_number);
        }
    }

    private Context mContext;
    private List<Node<ContactBean>> m_datalist;
    private ContactOrganItemClickListener itemClickListener;
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    private volatile Map<String, Boolean> aliyunQueue = new HashMap<>();
    private List<Node<ContactBean>> mSelectedLists;
    /**
     * Holds the last node that onBindViewHolder drew with the highlight.
     */
    private Node mSelectedItem;
    private String multiselectable;
    /**
     * Position to highlight; -1 matches no row, so nothing is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    /**
     * Static, so one counter is shared by every instance of this adapter. getLeafNum adds to it
     * and onBindViewHolder resets it to 0 after reading it, so it holds a value only during a
     * single bind.
     */
    private static int leafnum;

    private String token;
    private String tenantCode;

    public ContactOrganLeftAdapter(Context context, List<Node<ContactBean>> list) {
        mContext = context;
        m_datalist = list;
    }
    public ContactOrganLeftAdapter(Context context, List<Node<ContactBean>> list, List<Node<ContactBean>> selectlists) {
        mContext = context;
        m_datalist = list;
        mSelectedLists = selectlists;
    }

    public void setItemClickListener(ContactOrganItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<Node<ContactBean>> getList() {
        return m_datalist;
    }

    public void setMultiselectable(String multiselectable) {
        this.multiselectable = multiselectable;
    }

    /**
     * Only stores the position. The highlight appears when rows are rebound, and only if the node
     * at that position has children.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public ContactOrganLeftAdapter.OrgLeftViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new ContactOrganLeftAdapter.OrgLeftViewHolder(
                LayoutInflater.from(this.mContext).inflate(R.layout.item_contact_organstruct, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(OrgLeftViewHolder holder, int position) {
        Node<ContactBean> treeNode = m_datalist.get(position);
        // The avatar is reset to visible with the default drawable first, because a recycled
        // holder may still show a previous row's image or hidden state.
        holder.avatarLayout.setVisibility(View.VISIBLE);
        holder.avator.setImageResource(R.drawable.bar_avatar_w);
        // Type "1" rows are drawn as people; any other type is drawn as an organization.
        if (treeNode.getData().getType().equals("1")) {
            String getBeanName = treeNode.getData().getBeanName();
            String name;
            // Names over 12 characters keep the first and last 6 characters around an ellipsis,
            // e.g. "ABCDEFGHIJKLM" (13 characters) becomes "ABCDEF...HIJKLM".
            if (getBeanName.length() > 12) {
                name = getBeanName.substring(0, 6) + "..." + getBeanName.substring(getBeanName.length() - 6, getBeanName.length());
            } else {
                name = getBeanName;
            }
            holder.name.setText(name);
            holder.number.setVisibility(View.GONE);
            // With no downloader or no avatar data, the default drawable stays and the tag holds
            // the position instead of an ImageUri.
            if (photoDownloader == null || treeNode.getData().getAvator() == null) {
                holder.avator.setTag(position);
            } else {
                try {
                    // The avatar field is a JSON array string, and only its first object is used:
                    // "source" becomes the file name and "datetime" the creation time. A malformed
                    // string or an empty array throws JSONException into the catch, and the
                    // default drawable remains.
                    JSONObject avator =  new JSONArray(treeNode.getData().getAvator()).getJSONObject(0);
                    ImageUri imageUri = new ImageUri();
                    imageUri.fileName = avator.optString("source");
                    imageUri.createtime = avator.optString("datetime");
                    holder.avator.setTag(imageUri);
                    downloadAvatar(mContext,imageUri,holder.avator);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            holder.number.setVisibility(View.VISIBLE);
            String getOrgName = treeNode.getData().getOrgname();
            String orgname ;
            // Org names over 14 characters keep the first and last 7 characters, e.g. the
            // 15-character "ABCDEFGHIJKLMNO" becomes "ABCDEFG...IJKLMNO".
            if (getOrgName.length() > 14) {
                orgname = getOrgName.substring(0, 7) + "..." + getOrgName.substring(getOrgName.length() - 7, getOrgName.length());
            } else {
                orgname = getOrgName;
            }
            holder.name.setText(orgname);

            // Adds the number of type "1" nodes under this node to leafnum. The counter must start
            // at 0, which the reset below ensures for the next bind.
            getLeafNum(treeNode);

            // Counts above 10000 show "1W+", exactly 10000 shows "1W", and anything lower shows
            // the plain number.
            if (leafnum > 10000) {
                holder.number.setText("1W+");
            } else if(leafnum == 10000){
                holder.number.setText("1W");
            }else {
                holder.number.setText(String.valueOf(leafnum));
            }
            leafnum = 0;
            holder.avatarLayout.setVisibility(View.GONE);
        }
        // Default colors are applied on every bind so that a recycled row that was highlighted
        // loses its highlight.
        holder.itemlayout.setBackgroundColor(Color.parseColor("#F5F6FA"));
        holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
        holder.number.setTextColor(mContext.getResources().getColor(R.color.number_black));

        // The highlight needs both a matching selectedPosition and at least one child, so a
        // selected row without children is never highlighted.
        if (treeNode.getChildren().size() > 0 && selectedPosition == position) {
            mSelectedItem = treeNode;
            holder.itemlayout.setBackgroundResource(R.drawable.bg_blue_select);
            holder.name.setTextColor(mContext.getResources().getColor(com.ixrenix.apaas.vm.R.color.white));
            holder.number.setTextColor(mContext.getResources().getColor(com.ixrenix.apaas.vm.R.color.white));
        }
        // A new listener is created on each bind and captures this position and node, so a click
        // acts on the row as it is currently bound.
        holder.itemlayout.setOnClickListener(new ContactLeftAdapterListener(position, treeNode));
    }

    @Override
    public int getItemCount() {
        return m_datalist.size();
    }


    /**
     * Sets center-crop, then hands the ImageUri and view to ImageLoader, with bar_avatar_w as the
     * drawable argument.
     */
    private void downloadAvatar(Context context, final ImageUri url, final ImageView avatar) {
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.INSTANCE.setImageIntoView(url,avatar,null,context.getDrawable(R.drawable.bar_avatar_w));

    }

    /**
     * Decides per click: a type "1" node with no children opens ContactsDetailActivity, a type "2"
     * node with children goes to leftItemClick, and any other combination does nothing.
     */
    class ContactLeftAdapterListener implements View.OnClickListener {
        private int position;
        private Node<ContactBean> treeNode;

        public ContactLeftAdapterListener(int postion,Node<ContactBean> treeNode) {
            this.position = postion;
            this.treeNode = treeNode;
        }

        @Override
        public void onClick(View v) {

            if (treeNode.getChildren().size()==0 && treeNode.getData().getType().equals("1")) {
                Intent intent = new Intent(mContext,
                        ContactsDetailActivity.class);
                Bundle bundle = new Bundle();
                // The whole ContactBean is passed as a Serializable extra under the
                // "contactdetail" key.
                bundle.putSerializable("contactdetail",treeNode.getData());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else if (treeNode.getData().getType().equals("2") && treeNode.getChildren().size() > 0) {
                // itemClickListener must have been set through setItemClickListener before a row
                // like this is clicked.
                itemClickListener.leftItemClick(treeNode, position);
            }
        }
    }

    public void setUserInfo(String token, String tenantCode) {
        this.token = token;
        this.tenantCode = tenantCode;
    }

    /**
     * Walks the subtree depth first. Each child of type "1" adds one to leafnum and is not
     * descended into, while each other child is recursed into. E.g. children [person, person, org
     * holding 3 people] give 2 + 3 = 5. A null or empty child list adds nothing, and callers must
     * reset leafnum themselves.
     */
    public void getLeafNum(Node<ContactBean> treeNode){
        if (treeNode.getChildren() == null || treeNode.getChildren().size()<=0){
            return ;
        }else {
            for(int i=0; i < treeNode.getChildren().size(); i++){
                Node<ContactBean> child = treeNode.getChildren().get(i);
                if ("1".equals(child.getData().getType())){
                    leafnum++;
                }else{
                    getLeafNum(child);
                }

                if (i == treeNode.getChildren().size() - 1){
                    return;
                }
            }
        }

    }

}
