/*
 * Maps "vertical" to Yoga COLUMN and "horizontal" to ROW. match compares exact strings
 * case-sensitively and returns null for anything else, including null, which leaves the default to
 * the caller.
 */
package com.ixrenix.apaas.base.component.layout;

import com.facebook.yoga.YogaFlexDirection;

public enum FormLayoutFlexDirection {
    vertical("vertical", YogaFlexDirection.COLUMN),
    horizontal("horizontal", YogaFlexDirection.ROW);

    private String value;

    private YogaFlexDirection yogaValue;

    public YogaFlexDirection getYogaValue() {
        return yogaValue;
    }

    FormLayoutFlexDirection(String value, YogaFlexDirection yogaValue){
        this.value = value;
        this.yogaValue = yogaValue;
    }

    public static FormLayoutFlexDirection match(String value){
        for(FormLayoutFlexDirection direction: values()){
            if(direction.value.equals(value)){
                return direction;
            }
        }
        return null;
    }

}
