/*
 * Row view with an icon, a fixed title and a right-hand text whose trailing part higltLight
 * enlarges and colors.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.app.R;

/**
 * 工作目标查询
 */

public class WorkKpiItemView extends LinearLayout{

    private TextView leftView;
    private TextView rightView;
    private ImageView titleView;
    public WorkKpiItemView(Context context, String title, int iconRes) {
        super(context);
        // Inflated into this view before the lookups; the title and icon are set once here.
        LayoutInflater.from(context).inflate(R.layout.item_work_target,this,true);
        leftView = findViewById(R.id.tv_work_item_title);
        rightView = findViewById(R.id.tv_work_item_sub_title);
        titleView = findViewById(R.id.img_title);
        titleView.setImageResource(iconRes);
        leftView.setText(title);
    }


    public void higltLight(String right){
        ForegroundColorSpan txtColor = new ForegroundColorSpan(getResources().getColor(R.color.nav_target_bg));
        SpannableStringBuilder spanBulider =  new SpannableStringBuilder(right);
        //开始下标为2，终止小标未右边长度-1
        if(right.startsWith("还")){
            spanBulider.setSpan(new AbsoluteSizeSpan(58),2,right.length() - 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBulider.setSpan(txtColor,2,right.length() - 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }else{
            spanBulider.setSpan(new AbsoluteSizeSpan(58),6,right.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBulider.setSpan(txtColor,6,right.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        rightView.setText(spanBulider);
    }
}
