/*
 * Maps lowercase alignment keywords to Yoga align values. match does an exact, case-sensitive
 * lookup and returns null for null or unknown text, e.g. "flexstart" gives FLEX_START but
 * "flexStart" gives null, so callers supply their own default.
 */
package com.ixrenix.apaas.base.component.layout;

import com.facebook.yoga.YogaAlign;

public enum FormLayoutAlignItems {
    flexStart("flexstart", YogaAlign.FLEX_START),
    flexEnd("flexend", YogaAlign.FLEX_END),
    center("center", YogaAlign.CENTER),
    stretch("stretch", YogaAlign.STRETCH);

    private String value;

    private YogaAlign yogaValue;

    public YogaAlign getYogaValue(){
        return yogaValue;
    }

    FormLayoutAlignItems(String value, YogaAlign yogaVal){
        this.value = value;
        this.yogaValue = yogaVal;
    }

    public static FormLayoutAlignItems match(String value){
        for(FormLayoutAlignItems alignItems: values()){
            if(alignItems.value.equals(value)){
                return alignItems;
            }
        }
        return null;
    }
}
