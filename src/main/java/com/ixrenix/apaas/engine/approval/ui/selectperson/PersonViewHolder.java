/*
 * Holds one selection row's text views and checkbox, and forwards user check changes to the
 * adapter's callback together with the row's position.
 */
package com.ixrenix.apaas.engine.approval.ui.selectperson;

import com.ixrenix.apaas.engine.newapproval.ui.selectperson.OnPersonSelected;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.approval.R;

public class PersonViewHolder extends RecyclerView.ViewHolder {

    TextView who;
    TextView what;
    TextView org;
    CheckBox select;
    private OnPersonSelected onPersonSelected;
    /**
     * Mutable because holders are recycled; the adapter sets the position on every bind.
     */
    private int position;

    public PersonViewHolder(View itemView, final int viewType) {
        super(itemView);
        who = (TextView) itemView.findViewById(R.id.who);
        what = (TextView) itemView.findViewById(R.id.what);
        org = (TextView) itemView.findViewById(R.id.org_name);
        select = itemView.findViewById(R.id.checkBox2);

        select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked during binding does not press the button, so only a user tap reports
                // a selection; otherwise every rebind would echo back as a new selection event.
                if (buttonView.isPressed()) {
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
