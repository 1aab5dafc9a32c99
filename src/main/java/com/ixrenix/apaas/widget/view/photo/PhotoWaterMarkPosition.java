/*
 * Watermark position parsed from a lowercase string. match compares exactly, so a different case
 * or a null input gives BOTTOM, e.g. "Top" returns BOTTOM.
 */
package com.ixrenix.apaas.widget.view.photo;

public enum PhotoWaterMarkPosition {

    BOTTOM("bottom"), CENTER("center"), TOP("top");

    public String value;

    PhotoWaterMarkPosition(String value) {
        this.value = value;
    }

    public static PhotoWaterMarkPosition match(String position) {
        PhotoWaterMarkPosition[] pwms = values();
        for (PhotoWaterMarkPosition pwm : pwms) {
            if (pwm.value.equals(position)) {
                return pwm;
            }
        }
        return BOTTOM;
    }

    public String getValue() {
        return value;
    }
}
