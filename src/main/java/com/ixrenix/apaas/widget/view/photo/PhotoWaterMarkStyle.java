/*
 * Watermark style parsed from a string. match compares exactly, so an unknown value, a different
 * case or a null input gives CLEAR, e.g. "Darken" returns CLEAR.
 */
package com.ixrenix.apaas.widget.view.photo;

public enum PhotoWaterMarkStyle {

    CLEAR("clear"), darken("darken"), translucent("translucent");

    public String value;

    PhotoWaterMarkStyle(String value) {
        this.value = value;
    }

    public static PhotoWaterMarkStyle match(String style) {
        PhotoWaterMarkStyle[] pwms = values();
        for (PhotoWaterMarkStyle pwm : pwms) {
            if (pwm.value.equals(style)) {
                return pwm;
            }
        }
        return CLEAR;
    }

    public String getValue() {
        return value;
    }
}
