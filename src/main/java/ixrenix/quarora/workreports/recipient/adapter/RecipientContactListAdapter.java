/*
 * Backs a flat, letter-grouped list of contacts in which each row can be checked in or out of a
 * selection. setContactlist and setSelectedlist copy the caller's lists into the adapter's own
 * lists. getView draws each row from the contact list and shows a letter header only where the
 * first letter changes from the row above. A checkbox click flips the row's select flag, adds or
 * removes the node in the selected list and passes that whole list to the listener, so
 * setSelectedUpdateListener must be called before rows are clicked.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.interfaces.ISelectedUpdateListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class RecipientContactListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Node<RecipientBean>> contactlist = null;
    private List<Node<RecipientBean>> selectedlist;
    private ISelectedUpdateListener selectedUpdateListener;
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    /**
     * A single ImageUri is shared by every row; getView overwrites its file name and time before
     * each avatar load.
     */
    private ImageUri imageUri = new ImageUri();
    private String token;
    private String tenantCode;
    private volatile Map<String, Boolean> aliyunQueue = new HashMap<>();

    public void setSelectedUpdateListener(ISelectedUpdateListener selectedUpdateListener) {
        this.selectedUpdateListener = selectedUpdateListener;
    }

    public RecipientContactListAdapter(Context context) {
        this.mContext = context;
        this.contactlist = new ArrayList<>();
        selectedlist = new ArrayList<>();
    }

    /**
     * Copies the entries rather than keeping the caller's list, so later changes to the passed
     * list do not reach the adapter until this is called again; it does not refresh the view
     * itself.
     */
    public void setContactlist(List<Node<RecipientBean>> list) {
        contactlist.clear();
        contactlist.addAll(list);
    }

    /**
     * A null argument leaves the current selection as it is instead of clearing it.
     */
    public void setSelectedlist(List<Node<RecipientBean>> selectlist) {
        if (selectlist != null) {
            selectedlist.clear();
            selectedlist.addAll(selectlist);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a row is inflated and its child views cached in a ViewHolder only
        // when no old row is passed in, otherwise the cached holder is reused, which is why the
        // header, avatar, texts and check state are set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recipient_contact_item, parent, false);
            holder = new ViewHolder();
            holder.contactsLayout = convertView.findViewById(R.id.contacts_layout);
            holder.isselected = convertView.findViewById(R.id.selected);
            holder.contactName = convertView.findViewById(R.id.contact_name);
            holder.contactOrgan = convertView.findViewById(R.id.contact_organ);
            holder.contactAlpha = convertView.findViewById(R.id.contact_alpha);
            holder.contactAvator = convertView.findViewById(R.id.contacts_avator);
            holder.station = convertView.findViewById(R.id.contact_station);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Node<RecipientBean> recipientBean = getItem(position);
        String upalpha;
        if (contactlist != null) {
            String nowalpha = getAlpha(contactlist.get(position).getData().getFirstApha());
            // The header shows only when this row's letter differs from the previous row's, so
            // each letter group gets one header only if the list is sorted by first letter. For
            // the first row upalpha is the empty string, which getAlpha never returns, so that row
            // always shows its header; letters A, A, B give headers on rows 0 and 2.
            if (position - 1 >= 0) {
                upalpha = getAlpha(contactlist.get(position - 1).getData().getFirstApha());
            } else {
                upalpha = "";
            }
            if (upalpha.equals(nowalpha)) {
                convertView.findViewById(R.id.contact_alpha).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.contact_alpha).setVisibility(View.VISIBLE);
                holder.contactAlpha.setText(nowalpha);
            }


            // The avatar field holds a JSON array, and only the first object's source and datetime
            // are used; a parse error or an empty avatar field shows the default drawable.
            if (photoDownloader != null && !TextUtils.isEmpty(recipientBean.getData().getAvator())) {
                try {
                    JSONArray jsonArray = new JSONArray(recipientBean.getData().getAvator());
                    if (jsonArray.length() > 0) {
                        JSONObject jo = jsonArray.getJSONObject(0);
                        imageUri.fileName = jo.optString("source");
                        imageUri.createtime = jo.optString("datetime");
                        downloadAvatar(mContext, imageUri, holder.contactAvator);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
                }

            } else {
                holder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
            }

            String name = recipientBean.getData().getName();
            String station = recipientBean.getData().getStation();
            // Names and stations longer than six characters are cut to six followed by "...", so a
            // nine-character name shows its first six characters only.
            if (name != null && name.length() > 6) {
                name = name.substring(0, 6) + "...";
            }
            if (station != null && station.length() > 6) {
                station = station.substring(0, 6) + "...";
            }
            holder.contactName.setText(name);
            holder.contactOrgan.setText(changeFullname(recipientBean.getData().getFullName(), '/'));
            holder.station.setText(station);
            holder.isselected.setChecked(recipientBean.getData().isSelectStatus());
            // The listener is set again on every bind so that a recycled checkbox acts on the node
            // now shown, not on the one it held before.
            holder.isselected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recipientBean.getData().isSelectStatus()) {
                        recipientBean.getData().setSelectStatus(false);
                        if (selectedlist != null) {
                            selectedlist.remove(recipientBean);
                        }
                    } else {
                        recipientBean.getData().setSelectStatus(true);
                        if (selectedlist == null) {
                            selectedlist = new ArrayList<>();
                            selectedlist.add(recipientBean);
                        } else {
                            selectedlist.add(recipientBean);
                        }
                    }
                    selectedUpdateListener.notifyContactSelect(selectedlist);
                }
            });
        }


        return convertView;
    }

    public void setUserInfo(String token, String tenantCode) {
        this.token = token;
        this.tenantCode = tenantCode;
    }

    private class ViewHolder {
        LinearLayout contactsLayout;
        CheckBox isselected;
        TextView contactName;
        TextView contactOrgan;
        TextView contactAlpha;
        ImageView contactAvator;
        TextView station;
    }

    private void downloadAvatar(final Context context, final ImageUri imageUri, final ImageView imageView) {
        ImageLoader.INSTANCE.setImageIntoView(imageUri, imageView, null, context.getDrawable(R.drawable.bar_avatar_w));
    }

    /**
     * Maps a string to its section letter: the trimmed string's first character in upper case when
     * it is an ASCII letter, otherwise "#"; null or blank input also gives "#". For example " bob"
     * gives "B" and "9am" gives "#".
     */
    public String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase().substring(0,1);// 将小写字母转换为大写
        } else {
            return "#";
        }
    }

    @Override
    public int getCount() {
        return contactlist.size();
    }

    @Override
    public Node<RecipientBean> getItem(int position) {
        return contactlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Counts how often key occurs in str; str must not be null.
     */
    public int countStr(String str, char key) {
        int count = 0;

        for (int i = 0; i < str.length(); i++) {

            if (str.charAt(i) == key) {

                count++;

            }

        }

        return count;
    }


    /**
     * Returns how many characters lie up to and including the (count - 2)th occurrence of key, so
     * a substring from there keeps what follows it. With count 3 and "A/B/C/D" the first "/" is at
     * index 1, the loop stops with out = 2 and the rest is "B/C/D". If key occurs fewer than count
     * - 2 times, the result is the string length.
     */
    public int targetPosition(String str, char key, int count) {
        int out = 0;

        int in = 0;

        for (int i = 0; i < str.length(); i++) {
            out++;
            if (str.charAt(i) == key) {
                in++;
                if (count - 2 == in) {
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Keeps only the last three segments of a path that has three or more separators, then shows
     * each "/" as ">". For "A/B/C/D/E" count is 4, the cut falls after the second "/", leaving
     * "C/D/E", shown as "C>D>E"; "A/B" keeps everything and becomes "A>B". The replacement always
     * targets "/", whatever key is passed.
     */
    public String changeFullname(String fullname, char key) {
        String title;
        int count = countStr(fullname, key);
        if (count >= 3) {
            title = fullname.substring(targetPosition(fullname, key, count));
        } else {
            title = fullname;
        }

        return title.replaceAll("/",">");
    }

    /**
     * Returns the adapter's own list, not a copy, so changes the caller makes alter the list that
     * later clicks add to and pass on.
     */
    public List<Node<RecipientBean>> getSelectedlist(){
        return selectedlist;
    }
}
