/*
 * Multi-select adapter: it seeds one flag per position from each person's checked state at
 * construction. Each selection event then sets only that position's flag, so several people can
 * stay checked at once.
 */
package com.ixrenix.apaas.engine.approval.ui.selectperson;

import android.util.SparseBooleanArray;

import com.ixrenix.apaas.engine.newapproval.model.person.Person;

import java.util.List;

public class MultipleAdapter extends SelectionAdapter {

    private SparseBooleanArray multiResultArray = new SparseBooleanArray();

    public MultipleAdapter(List<Person> feedList){
        super(feedList);
        for (int i = 0; i < feedList.size(); i++) {
            multiResultArray.put(i, feedList.get(i).isChecked());
        }
    }

    @Override
    void handleOnPersonSelected(int position, boolean isChecked) {
        multiResultArray.put(position, isChecked);
    }

    @Override
    SparseBooleanArray getHandleResultArray() {
        return multiResultArray;
    }
}
