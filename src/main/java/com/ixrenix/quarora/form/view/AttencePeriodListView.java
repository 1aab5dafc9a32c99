/*
 * Renders a list of period records as one vertical timeline inside a form list slot, through a
 * delegate set on FormListView whose fillItemData rebuilds the slot on every bind. Each record
 * gets its own inflated row with a sign icon, the translated type and status, and the time. The
 * first and last rows have their outer connector lines recoloured white, so the timeline seems to
 * start and end at the records. The other delegate callbacks do nothing or report no checked
 * state.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.view.FormListView;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;
import com.ixrenix.quarora.util.ApaasUtils;

import java.util.List;

public class AttencePeriodListView extends FormListView<List<AttenceEntity.PeriodRecord>>  {

    public AttencePeriodListView(Context context, AttributeSet attrs) {

        super(context, attrs);
        setDelegate(new FormListViewDelegate<List<AttenceEntity.PeriodRecord>>() {
            @Override
            public boolean updateIsCheck(List<AttenceEntity.PeriodRecord> item, int viewType) {
                // No row is ever reported as checked.
                return false;
            }

            @Override
            public void fillItemView(LinearLayout view) {
                LayoutInflater inflater = LayoutInflater.from(view.getContext());
                // Inflates a template row into the slot; fillItemData clears the slot and adds
                // fresh rows, so this template is replaced on each bind.
                inflater.inflate(R.layout.item_attence_record, view, true);

            }

            @Override
            public void fillItemData(View convertView, LinearLayout slotView, List<AttenceEntity.PeriodRecord> item, int viewType) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)slotView.getLayoutParams();
                lp.setMargins(0,0,0,0);
                // Clearing first stops rows from an earlier bind from piling up when the slot is
                // reused.
                slotView.removeAllViews();


                // An empty list leaves the slot empty.
                if (item.size() == 0) return;

                for(int i = 0 ;i<item.size();i++) {
                    AttenceEntity.PeriodRecord entity = item.get(i);

                // A row is inflated for each record with no parent, and gets layout parameters
                // only when it is added to the slot below.
                View view  = LayoutInflater.from(AttencePeriodListView.this.getContext()).inflate(R.layout.item_attence_record, null);

                ImageView titleImage = view.findViewById(R.id.attence_img_title);
                TextView titleText = view.findViewById(R.id.attence_tv_title);
                TextView subText = view.findViewById(R.id.attence_tv_sub_title);
                TextView timeText = view.findViewById(R.id.attence_tv_time);
                View topView = view.findViewById(R.id.line_view_top);
                View bottomView = view.findViewById(R.id.line_view_bottom);
                View divider = view.findViewById(R.id.attence_record_divider);

                    titleText.setText(MultiLanguageKt.translate(entity.getSignType()));
                    subText.setText(MultiLanguageKt.translate(entity.getSignStatus()));

                    // A blank status hides the badge; each row is new, so nothing has to restore
                    // its visibility.
                    if (StringUtil.isBlank(entity.getSignStatus())) {
                        subText.setVisibility(View.GONE);
                    }


                    if (StringUtil.isEquals(entity.getSignStatus(), "正常")) {
                        subText.setBackgroundResource(R.drawable.bg_attence_normalstatus_selector);
                    }

                    // The untranslated type is compared with the sign-up resource string: null
                    // gives the load-failure image, a match gives the sign-up icon, and anything
                    // else gives the sign-out icon.
                    if (entity.getSignType() == null) {
                        titleImage.setImageResource(R.drawable.page_loadfail);
                    } else if (entity.getSignType().equals(ApaasUtils.getResourcesString(R.string.attence_sign_up))) {
                        titleImage.setImageResource(R.drawable.ic_title_sign_up);
                    } else {
                        titleImage.setImageResource(R.drawable.ic_title_sign_out);
                    }

                    timeText.setText(entity.getSignDateTime());


                    // With three records, row 0 loses its top line, row 2 loses its bottom line
                    // and divider, and row 1 keeps both; a single record gets both treatments.
                    if(i == 0){
                        topView.setBackgroundResource(com.ixrenix.apaas.vm.R.color.white);
                    }

                    if(i == item.size() - 1){
                        bottomView.setBackgroundResource(com.ixrenix.apaas.vm.R.color.white);
                        divider.setVisibility(View.GONE);
                    }


                slotView.addView(view);
                }



            }

            @Override
            public void renderItemView(LinearLayout view, int viewType) {



            }

            @Override
            public void onItemClickEvent(List<AttenceEntity.PeriodRecord> item, int viewType) {

            }
        });

    }
}
