/*
 * Shows a translated heading and the recipient string, which is displayed as given without
 * translation.
 */
package ixrenix.quarora.workreports.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.utils.MultiLanguageKt;

import ixrenix.quarora.workreports.R;

public class WorkReportDetailRecipientView extends LinearLayout {

    private TextView tittle;
    private TextView recipientlist;


    public WorkReportDetailRecipientView(Context context, String lableName, String recipient){
        super(context);
        // Inflated into this view so the two lookups below resolve against its ids.
        LayoutInflater.from(context).inflate(R.layout.layout_workreport_detail_recipientlist,this,true);
        tittle = findViewById(R.id.recipient_tittle);
        recipientlist = findViewById(R.id.recipient_list);
        tittle.setText(MultiLanguageKt.translate(lableName));
        recipientlist.setText(recipient);
    }
}
