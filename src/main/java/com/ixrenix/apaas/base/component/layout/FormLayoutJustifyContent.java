/*
 * Maps lowercase keywords such as "spacebetween" to Yoga justify values. match scans the constants
 * in declaration order and compares each keyword exactly and case-sensitively, so "space-between"
 * or null yields null and the caller picks the default.
 */
package com.ixrenix.apaas.base.component.layout;

import com.facebook.yoga.YogaJustify;

public enum FormLayoutJustifyContent {
    flexStart("flexstart", YogaJustify.FLEX_START),
    flexEnd("flexend", YogaJustify.FLEX_END),
    center("center", YogaJustify.CENTER),
    spaceBetween("spacebetween", YogaJustify.SPACE_BETWEEN),
    spaceAround("spacearound", YogaJustify.SPACE_AROUND);

    private String value;

    private YogaJustify yogaValue;

    public YogaJustify getYogaValue(){
        return yogaValue;
    }

    FormLayoutJustifyContent(String value, YogaJustify yogaValue){
        this.value = value;
        this.yogaValue = yogaValue;
    }

    public static FormLayoutJustifyContent match(String value){
        for(FormLayoutJustifyContent content: values()){
            if(content.value.equals(value)){
                return content;
            }
        }
        return null;
    }
}
