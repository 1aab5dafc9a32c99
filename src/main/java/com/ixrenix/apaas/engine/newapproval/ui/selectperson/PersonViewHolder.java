/*
 * Holds one person row's name label and checkbox. When the user changes the checkbox, it reports
 * the change, together with the row position stored at bind time, to an OnPersonSelected listener.
 */
package com.ixrenix.apaas.engine.newapproval.ui.selectperson;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.newapproval.R;

public class PersonViewHolder extends RecyclerView.ViewHolder {
    TextView who;
    CheckBox select;

    private OnPersonSelected onPersonSelected;

    /**
     * Holders are reused for different rows, so the position is reset on every bind and is the
     * value passed to the listener.
     */
    private int position;

    public PersonViewHolder(View itemView, int viewType) {
        super(itemView);
        who = itemView.findViewById(R.id.who);
        select = itemView.findViewById(R.id.select);
        select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only react to user taps, not to setChecked during binding
                if (buttonView.isPressed()) {
                    // The listener must be set before the user can tap; SelectionAdapter sets it
                    // on every bind.
                    onPersonSelected.onPersonSelected(position, isChecked);
                }
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnPersonSelected(OnPersonSelected onPersonSelected) {
        this.onPersonSelected = onPersonSelected;
    }
}
