/*
 * Maps "wrap", "nowrap" and "wrapreverse" to Yoga wrap modes. match returns null for any other
 * text, including null or "noWrap", because the comparison is exact and case-sensitive.
 */
package com.ixrenix.apaas.base.component.layout;

import com.facebook.yoga.YogaWrap;

public enum FormLayoutFlexWrap {
    wrap("wrap", YogaWrap.WRAP),
    noWrap("nowrap", YogaWrap.NO_WRAP),
    wrapReverse("wrapreverse", YogaWrap.WRAP_REVERSE);

    private String value;

    private YogaWrap yogaValue;

    public YogaWrap getYogaValue(){
        return yogaValue;
    }

    FormLayoutFlexWrap(String value, YogaWrap yogaValue){
        this.value = value;
        this.yogaValue = yogaValue;
    }


    public static FormLayoutFlexWrap match(String value){
        for(FormLayoutFlexWrap wrap : values()){
            if(wrap.value.equals(value)){
                return wrap;
            }
        }
        return null;
    }

}
