/*
 * Maps a mode key or a numeric attribute value to a pair of layout resources, one vertical and one
 * horizontal. Both lookups fall back to free when nothing matches, so neither returns null. If
 * several constants matched, the last one in declaration order would win.
 */
package com.ixrenix.apaas.widget.view.layout.property;

import com.ixrenix.apaas.widget.R;

public enum FormMode {

    free("free", R.layout.layout_shelf_mode_free, R.layout.layout_shelf_mode_free_hor, 0);

    String key;
    int layout;
    int horLayout;
    int attrValue;

    FormMode(String key, int layout, int horLayout, int attrValue) {
        this.key = key;
        this.layout = layout;
        this.horLayout = horLayout;
        this.attrValue = attrValue;
    }

    /**
     * equals is called on each constant's key, so a null mode simply matches nothing and yields
     * free.
     */
    public static FormMode match(String mode) {
        FormMode matched = free;
        for (FormMode _mode: FormMode.values()) {
            if (_mode.key.equals(mode)) {
                matched = _mode;
            }
        }
        return matched;
    }

    /**
     * Any value other than a constant's attrValue, 0 for free, also returns free.
     */
    public static FormMode matchAttrValue(int attrValue) {
        FormMode matched = free;
        for (FormMode _mode: FormMode.values()) {
            if (_mode.attrValue == attrValue) {
                matched = _mode;
            }
        }
        return matched;
    }

    public int getLayout() {
        return this.layout;
    }

    public int getHorLayout() {
        return horLayout;
    }
}
