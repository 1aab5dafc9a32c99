/*
 * Caches the five views of a KPI card so binding skips repeated lookups; the title id comes from
 * the com.ixrenix.apaas.vm R class, while the other four ids come from the app's R.
 */
package com.ixrenix.quarora.form.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.app.R;

class WorkGoalsViewHolder extends RecyclerView.ViewHolder {

    ImageView ivHeader;
    TextView tvTitle;
    TextView tvSubTitle;
    TextView tvContent;
    TextView tvSubContent;

    public WorkGoalsViewHolder(View itemView) {
        super(itemView);
        ivHeader = itemView.findViewById(R.id.iv_header);
        tvTitle = itemView.findViewById(com.ixrenix.apaas.vm.R.id.tv_title);
        tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
        tvContent = itemView.findViewById(R.id.tv_content);
        tvSubContent = itemView.findViewById(R.id.tv_sub_content);
    }
}
