/*
 * Renders contact tree nodes as rows of the right-hand list. Type "1" nodes show as people, with a
 * shortened name and an avatar. Other types show as organizations, with a shortened orgname and a
 * count of the type "1" nodes beneath them. getLeafNum accumulates that count into the instance
 * field leafnum, which onBindViewHolder reads and then resets. Clicks go through
 * ContactRightAdapterListener, which opens ContactsDetailActivity for people without children and
 * reports organizations with children to RightItemClick.
 */
package com.ixrenix.quarora.apaas.contacts.adapter;

import android.content.Context;
import android.content.Intent;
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

public class ContactOrganRightAdapter  extends RecyclerView.Adapter<ContactOrganRightAdapter.OrgRightViewHolder>{
    static class OrgRightViewHolder extends RecyclerView.ViewHolder{
        LinearLayout itemlayout;
        ImageView avator;
        CardView avatar_layout;

        TextView name;
        TextView number;
        OrgRightViewHolder(View view){
            super(view);
            this.itemlayout = view.findViewById(R.id.contact_item);
            this.avator = view.findViewById(R.id.item_avator);
            this.avatar_layout = view.findViewById(R.id.avatar_layout);
            this.name = view.findViewById(R.id.item_name);
            this.number = view.findViewById(R.id.item_number);
        }
    }
    private ContactOrganItemClickListener itemClickListener;
    private Context mContext;
    private List<Node<ContactBean>> m_datalist ;
    /**
     * A per-instance counter. getLeafNum adds into it, and onBindViewHolder sets it back to 0
     * right after displaying it, so it is 0 between binds.
     */
    private int leafnum=0;
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    private volatile Map<String,Boolean> aliyunQueue = new HashMap<>();
    private String multiselectable;
    public ContactOrganRightAdapter(Context context, List<Node<ContactBean>> list){
        mContext = context;
        m_datalist = list;
    }

    public ContactOrganRightAdapter(Context context, List<Node<ContactBean>> list, List<Node<ContactBean>> selectlists){
        mContext = context;
        m_datalist = list;
    }

    public void setItemClickListener(ContactOrganItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public List<Node<ContactBean>> getList(){
        return m_datalist;
    }

    public void setMultiselectable(String multiselectable) {
        this.multiselectable = multiselectable;
    }

    @Override
    public ContactOrganRightAdapter.OrgRightViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new ContactOrganRightAdapter.OrgRightViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.item_contact_organstruct, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ContactOrganRightAdapter.OrgRightViewHolder holder, final int position) {
        Node<ContactBean> treeNode = m_datalist.get(position);
        // Reset to visible with the default image first, since a recycled holder may carry an
        // earlier row's avatar or hidden state.
        holder.avatar_layout.setVisibility(View.VISIBLE);
        holder.avator.setImageResource(R.drawable.bar_avatar_w);
        if (treeNode.getData().getType().equals("1")) {
            String getBeanName = treeNode.getData().getBeanName();
            String name;
            // Names longer than 12 characters keep the first 6 and last 6 around "...", e.g. the
            // 13 characters "ABCDEFGHIJKLM" become "ABCDEF...HIJKLM".
            if (getBeanName.length() > 12) {
                name = getBeanName.substring(0, 6) + "..." + getBeanName.substring(getBeanName.length() - 6, getBeanName.length());
            } else {
                name = getBeanName;
            }
            holder.name.setText(name);
            holder.number.setVisibility(View.GONE);
            // Without a downloader or avatar data, the default drawable stays and the tag holds
            // the position rather than an ImageUri.
            if (photoDownloader == null || treeNode.getData().getAvator() == null) {
                holder.avator.setTag(position);
            } else {
                try {
                    // The avatar data is a JSON array string whose first object supplies "source"
                    // and "datetime". A parse failure or an empty array is caught and logged, and
                    // the default image stays.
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
            // The count is taken before the name is set. leafnum must be 0 on entry, which the
            // reset after the text is set guarantees for the next row.
            getLeafNum(treeNode);
            // Over 10000 shows "1w+", exactly 10000 shows "1w", and anything lower shows the exact
            // number, e.g. 237 shows "237".
            if (leafnum > 10000) {
                holder.number.setText("1w+");
            } else if(leafnum == 10000){
                holder.number.setText("1w");
            }else {
                holder.number.setText(String.valueOf(leafnum));
            }
            leafnum = 0;
            String getOrgName = treeNode.getData().getOrgname();
            String orgname ;
            // Org names longer than 14 characters keep the first and last 7, so a 20-character
            // name shows as 17 characters including the ellipsis.
            if (getOrgName.length() > 14) {
                orgname = getOrgName.substring(0, 7) + "..." + getOrgName.substring(getOrgName.length() - 7, getOrgName.length());
            } else {
                orgname = getOrgName;
            }
            holder.name.setText(orgname);
            holder.avatar_layout.setVisibility(View.GONE);
        }
        // The listener captures this position and node at bind time.
        holder.itemlayout.setOnClickListener(new ContactRightAdapterListener(position, treeNode));
    }

    @Override
    public int getItemCount() {
        return m_datalist.size();
    }

    class ContactRightAdapterListener implements View.OnClickListener {
        private int position;
        private Node<ContactBean> treeNode;

        public ContactRightAdapterListener(int pos,Node<ContactBean> treeNode) {
            this.position = pos;
            this.treeNode = treeNode;
        }

        @Override
        public void onClick(View v) {
            // Only a type "1" node without children opens the detail screen. Only a type "2" node
            // with children reaches RightItemClick, which requires setItemClickListener to have
            // been called first. Any other node ignores the click.
            if (treeNode.getChildren().size() == 0 && treeNode.getData().getType().equals("1")) {
                Intent intent = new Intent(mContext,
                        ContactsDetailActivity.class);
                Bundle bundle = new Bundle();
                // The ContactBean is passed whole as a Serializable extra under the
                // "contactdetail" key.
                bundle.putSerializable("contactdetail",treeNode.getData());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else if (treeNode.getChildren().size() > 0 && treeNode.getData().getType().equals("2")) {
                itemClickListener.RightItemClick(treeNode, position);
            }
        }
    }

    /**
     * Sets center-crop and passes the ImageUri and view to ImageLoader, with bar_avatar_w as the
     * drawable argument.
     */
    private void downloadAvatar(Context context, final ImageUri url, final ImageView avatar) {
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.INSTANCE.setImageIntoView(url,avatar,null,context.getDrawable(R.drawable.bar_avatar_w));
    }

    /**
     * Counts depth first: a type "1" child adds one and is not descended into, and any other child
     * is recursed into. For children [person, org with [person, org with [person, person]]] the
     * total is 1 + 1 + 2 = 4. Null or empty children add nothing.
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
