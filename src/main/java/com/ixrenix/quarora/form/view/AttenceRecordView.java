/*
 * Pairs a name search box with an AttenceRecordListView over a list of record groups. refresh
 * stores the groups, clears the search text and shows all of them. A search filters the stored
 * groups by the name of each group's first record and shows the matches, while a blank search
 * shows everything again.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.view.FormSearchView;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;

import java.util.ArrayList;
import java.util.List;

public class AttenceRecordView extends LinearLayout {

    private AttenceRecordListView recordListView;
    private FormSearchView formSearchView;
    /**
     * Groups from the last refresh; each search filters these, not the previous matches.
     */
    private List<List<AttenceEntity.SignRecord>> data;



    public AttenceRecordView (Context context){

        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_content_list,this, true);
        recordListView = findViewById(R.id.record_list_view);
        formSearchView = findViewById(R.id.attence_record_search);
        formSearchView.setHint( MultiLanguageKt.translate(getResources().getString(R.string.attence_input_name)));

        formSearchView.setOnSearchListener(new FormSearchView.OnSearchListener() {
            @Override
            public void onSearch(String searchText) {

                if(searchText.trim().equals("")){

                    recordListView.refresh(new FormViewData(data));

                }else {
                    List<List<AttenceEntity.SignRecord>> searchList = new ArrayList<>();

                    // With no stored groups, a non-blank search leaves the list as it is. Matching
                    // is a case-sensitive substring test on the trimmed text, so "an" matches
                    // "Joan" but not "ANNA".
                    if(data!=null&&data.size()>0){
                        for(List<AttenceEntity.SignRecord> list: data){
                            if(list.get(0).getName().contains(searchText.trim()))
                                searchList.add(list);
                        }

                        recordListView.refresh(new FormViewData(searchList));

                    }
                }
            }
        });
    }

    public void refresh(FormViewData<List<List<AttenceEntity.SignRecord>>> item){

        // The box is cleared before new data is stored, so the new groups are not shown against an
        // old query.
        formSearchView.refresh(new FormViewData<String>(new String("")));
        data = item.getValue();
        recordListView.refresh(item);
    }

    public void setSearchVisibility(){

        // Hides the box for good; nothing in this class shows it again on later refreshes.
        formSearchView.setVisibility(GONE);

    }

}
