/*
 * Abstract RecyclerView adapter for a Person list with checkboxes. Each bind sets the name, the
 * position and the adapter itself as the holder's listener. The checkbox state comes from the
 * subclass's getHandleResultArray, keyed by position. A user toggle updates the Person, lets the
 * subclass record the change through handleOnPersonSelected, informs the optional external
 * listener and then rebinds every row. The subclass decides which positions count as checked.
 */
package com.ixrenix.apaas.engine.newapproval.ui.selectperson;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.newapproval.R;
import com.ixrenix.apaas.engine.newapproval.model.person.Person;

import java.util.List;

public abstract class SelectionAdapter extends RecyclerView.Adapter<PersonViewHolder> implements OnPersonSelected {
    protected List<Person> feedList;

    private Context context;
    private LayoutInflater layoutInflater;

    private PersonSelectListener personSelectListener;

    public SelectionAdapter(List<Person> feedList) {
        super();
        this.feedList = feedList;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Context and inflater are taken from the parent each time a holder is created.
        context = viewGroup.getContext();
        layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.newapproval_item_selection, viewGroup, false);
        return new PersonViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder viewHolder, final int position) {
        Person person = feedList.get(position);
        viewHolder.who.setText(person.getMemberName());
        viewHolder.setPosition(position);
        viewHolder.setOnPersonSelected(this);
        // Positions missing from the array read as false, so rows start unchecked.
        SparseBooleanArray checkArray = getHandleResultArray();
        if (checkArray.get(position)) {
            viewHolder.select.setChecked(true);
        } else {
            viewHolder.select.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list produces zero rows instead of an exception.
        return (null != feedList ? feedList.size() : 0);
    }

    @Override
    public void onPersonSelected(int position, boolean isSelected) {
        Person person = feedList.get(position);
        person.setChecked(isSelected);
        // The subclass must update its array before the rebind below, because onBindViewHolder
        // reads the checked state from that array.
        handleOnPersonSelected(position, isSelected);
        if (personSelectListener != null) {
            personSelectListener.onPersonSelected(person, isSelected);
        }
        // A full refresh also redraws rows other than the tapped one, showing any change the
        // subclass made to their state.
        notifyDataSetChanged();
    }

    public void setPersonSelectListener(PersonSelectListener personSelectListener) {
        this.personSelectListener = personSelectListener;
    }

    public interface PersonSelectListener {
        void onPersonSelected(Person person, boolean isSelected);
    }

    abstract void handleOnPersonSelected(int position, boolean isSelected);

    abstract SparseBooleanArray getHandleResultArray();
}
