/*
 * Shows a list of address strings as radio rows, each with a delete button, and keeps at most one
 * row selected through a map from position (as a decimal string) to a checked flag. The
 * constructor, setStates, setItemChecked and a row click each clear the flags and set one. getView
 * then reads the map to check or uncheck each recycled button. Selection and delete clicks go to
 * the IpChangeListener by position, so one must be set before any row can be clicked.
 */
package com.ixrenix.quarora.apaas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrenix.apaas.app.R;

import java.util.HashMap;
import java.util.List;

public class ChangeIpAdapter extends BaseAdapter {

    private Context context;
    private IpChangeListener mIpChangedLis;
    private List<String> eNameIpList;
    /**
     * Keys are String.valueOf(position), and a row with no entry counts as unchecked. Example:
     * built with lastSetIpPosition 2, the map starts as {"2": true}, and binding row 0 adds "0":
     * false.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    public ChangeIpAdapter(Context context, List<String> eNameIpList, int lastSetIpPosition) {
        this.context = context;
        this.eNameIpList = eNameIpList;
        states.put(String.valueOf(lastSetIpPosition), true);
    }

    /**
     * Only swaps the list reference, so the caller must call notifyDataSetChanged. Stored flags
     * stay tied to positions, not to entries.
     */
    public void seteNameIpList(List<String> eNameIpList) {
        this.eNameIpList = eNameIpList;
    }

    /**
     * Unlike setItemChecked, this does not redraw, so the new selection shows on the next bind.
     */
    public void setStates(int lastSetIpPosition) {
        for (String key : states.keySet()) {
            states.put(key, false);
        }
        states.put(String.valueOf(lastSetIpPosition), true);
    }

    public void setIpChangedListener(IpChangeListener ipChangeLis) {
        this.mIpChangedLis = ipChangeLis;
    }

    @Override
    public int getCount() {
        return eNameIpList.size();
    }

    @Override
    public Object getItem(int position) {
        return eNameIpList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.change_ip_list_item, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RadioButton radio = convertView.findViewById(R.id.radio_btn);
        holder.deleteBtn = convertView.findViewById(R.id.delete_proxy);
        // Listeners are reattached on every bind because a recycled view's old listener still
        // holds the previous position.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIpChangedLis.onDelete(position);
            }
        });
        holder.rdBtn = radio;
        holder.rdBtn.setText(eNameIpList.get(position));
        holder.rdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                // Stores the button's state as read after the click, then redraws so the
                // previously checked row turns off.
                states.put(String.valueOf(position), radio.isChecked());
                mIpChangedLis.OnIpChanged(position);
                ChangeIpAdapter.this.notifyDataSetChanged();
            }
        });
        boolean res = false;
        // A missing entry is stored as false, so the map gains one key for every row ever bound.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
            states.put(String.valueOf(position), false);
        } else {
            res = true;
        }
        holder.rdBtn.setChecked(res);
        return convertView;
    }

    public void setItemChecked(int position) {
        for (String key : states.keySet()) {
            states.put(key, false);
        }
        states.put(String.valueOf(position), true);
        notifyDataSetChanged();
    }


    static class ViewHolder {
        TextView deleteBtn;
        RadioButton rdBtn;
    }

    public interface IpChangeListener {
        void OnIpChanged(int position);

        void onDelete(int position);
    }

}
