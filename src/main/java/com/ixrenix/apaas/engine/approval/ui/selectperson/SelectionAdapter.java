/*
 * Base RecyclerView adapter for the person list. It binds each Person's name, post and org into a
 * PersonViewHolder and sets the checkbox from the subclass's flag array. A tap comes in through
 * onPersonSelected, which updates the Person, lets the subclass update its flags, tells the
 * activity's listener and rebinds every row. Subclasses decide whether one or several people may
 * be checked.
 */
package com.ixrenix.apaas.engine.approval.ui.selectperson;

import com.ixrenix.apaas.engine.newapproval.ui.selectperson.OnPersonSelected;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.newapproval.model.person.Person;

import java.util.List;

public abstract class SelectionAdapter extends RecyclerView.Adapter<PersonViewHolder> implements OnPersonSelected {

    protected List<Person> feedList;
    private LayoutInflater layoutInflater;
    private Context context;
    private PersonSelectListener personSelectListener;

    public SelectionAdapter(List<Person> feedList) {
        this.feedList = feedList;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.approval_item_selection, viewGroup, false);
        return new PersonViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder viewHolder, int position) {
        Person item = feedList.get(position);
        viewHolder.who.setText(item.getMemberName());
        viewHolder.what.setText(item.getPostName());
        viewHolder.org.setText(item.getOrgName());
        viewHolder.setPosition(position);
        viewHolder.setOnPersonSelected(this);
        // Checkbox state comes from the subclass flags, not from item.isChecked(); a position
        // missing from the array reads as false.
        if (getHandleResultArray().get(position)) {
            viewHolder.select.setChecked(true);
        } else {
            viewHolder.select.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return feedList != null ? feedList.size() : 0;
    }

    /**
     * The subclass flags are updated before notifyDataSetChanged so the rebind draws the new
     * state. In single mode the full rebind is also what clears the checkmarks on other rows.
     */
    @Override
    public void onPersonSelected(int position, boolean isSelected) {
        Person person = feedList.get(position);
        person.setChecked(isSelected);
        handleOnPersonSelected(position, isSelected);
        if (personSelectListener != null) {
            personSelectListener.onPersonSelected(person, isSelected);
        }
        notifyDataSetChanged();
    }

    abstract void handleOnPersonSelected(int position, boolean isSelected);

    abstract SparseBooleanArray getHandleResultArray();

    public void setPersonSelectListener(PersonSelectListener personSelectListener) {
        this.personSelectListener = personSelectListener;
    }

    public interface PersonSelectListener{

        void onPersonSelected(Person person, boolean isSelected);
    }

}
