/*
 * Shows one task row with an icon, a main line, a side label and top and bottom divider lines, all
 * taken from item_mission_layout. setData fills the row, and the side label is drawn as a button
 * when its translated text matches the translated sign-up string. The hide methods paint a divider
 * white rather than removing it.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.quarora.util.ApaasUtils;

public class MissionItemView extends LinearLayout {
    private ImageView iconView;
    private TextView mainText;
    /**
     * Public, so callers can style or read the side label directly.
     */
    public TextView subText;
    private View topLineView;
    private View bottomLineView;
    public MissionItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_mission_layout,this,true);
        iconView = this.findViewById(R.id.mission_img_title);
        mainText = this.findViewById(R.id.mission_tv_title);
        subText = this.findViewById(R.id.mission_tv_title2);
        topLineView = findViewById(R.id.line_view_top);
        bottomLineView = findViewById(R.id.line_view_bottom);
    }
    public void setData(int res, String mainString, String subString){
        iconView.setImageResource(res);
        mainText.setText(MultiLanguageKt.translate(mainString));
        // Both sides are translated before the compare, so the match holds in any language the
        // translation maps to.
        if (MultiLanguageKt.translate(subString).equals(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_sign_up)))){
            subText.setBackgroundResource(R.drawable.bg_mission_btn_selector_yellow);
            subText.setTextColor(getContext().getResources().getColor(R.color.white_text_color));
            Drawable drawable = getResources().getDrawable(R.drawable.img_completed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            subText.setCompoundDrawables(null, null, drawable, null);
            // 8dp in pixels, for example 16 px at density 2; the negative drawable padding pulls
            // the image 16 px toward the text and the right padding adds 16 px back at the edge.
            int p = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,getResources().getDisplayMetrics());
            subText.setCompoundDrawablePadding(-p);
            subText.setPadding(0,0,p,0);
        }else {
            subText.setText(MultiLanguageKt.translate(subString));
        }
    }
    //隐藏顶部的分割线
    public void hideTopLine(){
        // Sets the white colour resource as the background, so the line keeps its space in the
        // layout but blends into a white row.
        topLineView.setBackgroundResource(com.ixrenix.apaas.vm.R.color.white);
    }
    //隐藏底部的分割线
    public void hideBottomLine(){
        bottomLineView.setBackgroundResource(com.ixrenix.apaas.vm.R.color.white);
    }
}
