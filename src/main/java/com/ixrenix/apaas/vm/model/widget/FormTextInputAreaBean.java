/*
 * Adds line-break and visible-line settings to the text input bean and clamps the visible row
 * range used for display.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.utils.SafeParser;

public class FormTextInputAreaBean extends FormTextInputBean {

    public String lineBreakenable;
    public String minVisibleLineNumber;
    public String maxVisibleLineNumber;

    public FormTextInputAreaBean(JsonObject object) {
        super(object);
        lineBreakenable = getJsonStr(object, "linebreakenable", "0");

        minVisibleLineNumber = getJsonStr(object, "minvisiblelinenumber", "3");
        // If the value read is still empty, the rows key is used as a second source for the
        // minimum.
        if (TextUtils.isEmpty(minVisibleLineNumber)) {
            minVisibleLineNumber = getJsonStr(object, "rows");
        }
        maxVisibleLineNumber = getJsonStr(object, "maxvisiblelinenumber", "3");
    }

    /**
     * Parses with 3 as the fallback and raises anything below 3 to 3. "5" gives 5; "1" gives 3.
     */
    public int getMinRowNumber() {
        int minNumber = SafeParser.safeToInt(minVisibleLineNumber, 3);
        return minNumber >= 3 ? minNumber : 3;
    }

    /**
     * The result is at least 3 and never below the minimum row count. Max "4" with min "6" gives
     * 6; max "-1" gives 3; max "0" gives Integer.MAX_VALUE, meaning unbounded.
     */
    public int getMaxRowNumber() {
        int maxNumber = SafeParser.safeToInt(maxVisibleLineNumber, 3);
        // 0 means no upper limit
        if (maxNumber == 0) {
            maxNumber = Integer.MAX_VALUE;
        }
        return Math.max(maxNumber >= 3 ? maxNumber : 3,
                getMinRowNumber());
    }

    /**
     * True when getMaxLengthNumber produced Integer.MAX_VALUE. That happens for a zero or negative
     * max length, or whenever the parse returns its fallback.
     */
    public boolean isDefaultLength() {
        return getMaxLengthNumber() == Integer.MAX_VALUE;
    }

}
