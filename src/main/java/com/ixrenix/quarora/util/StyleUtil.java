/*
 * Builds a two-style SpannableString: the characters before the split index get the
 * title_name_style text appearance, and the rest get subtitle_name_style.
 */
package com.ixrenix.quarora.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.ixrenix.quarora.widget_master.R;

public class StyleUtil {

    /**
     * 字符串中 startHightLight 之前的部分使用 title_name_style 显示，其余部分使用 subtitle_name_style 显示
     * */
    public static SpannableString hightLightDisplayString(
            String strdest, int startHightLight, Context context){
        // startHightLight must lie between 0 and strdest.length(). For example, with "Tom 3 items"
        // and index 3, "Tom" takes the first style and " 3 items" takes the second.
        SpannableString spannableString = new SpannableString(strdest);
        //设置texappearance, 来显示第一个显示值
        spannableString.setSpan(
                new TextAppearanceSpan(context, R.style.title_name_style),
                0, startHightLight, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        //设置textappearance, 来显示非第一个显示值
        spannableString.setSpan(
                new TextAppearanceSpan(context, R.style.subtitle_name_style),
                startHightLight, strdest.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return  spannableString;
    }
}
