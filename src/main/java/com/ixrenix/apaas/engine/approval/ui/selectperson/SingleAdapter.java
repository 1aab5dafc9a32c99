/*
 * Single-select adapter: flags start from each person's checked state. Every selection clears all
 * flags and every person's checked mark before setting the chosen position, so at most one person
 * stays marked.
 */
package com.ixrenix.apaas.engine.approval.ui.selectperson;

import android.util.SparseBooleanArray;

import com.ixrenix.apaas.engine.newapproval.model.person.Person;

import java.util.List;

public class SingleAdapter extends SelectionAdapter {

    SparseBooleanArray singleResultArray = new SparseBooleanArray();

    public SingleAdapter(List<Person> feedList){
        super(feedList);
        for (int i = 0; i < feedList.size(); i++) {
            Person person = feedList.get(i);
            singleResultArray.put(i, person.isChecked());
        }
    }


    @Override
    void handleOnPersonSelected(int position, boolean isSelected) {
        // Clearing covers the keys the constructor put in, one for each position. Unchecking the
        // chosen row therefore leaves nobody selected.
        for (int i = 0; i < singleResultArray.size(); i++) {
            singleResultArray.put(i, false);
        }
        singleResultArray.put(position, isSelected);
        for (int i = 0; i < feedList.size(); i++) {
            feedList.get(i).setChecked(false);
        }
        feedList.get(position).setChecked(isSelected);
    }

    @Override
    SparseBooleanArray getHandleResultArray() {
        return singleResultArray;
    }
}
