package com.ixrenix.apaas.widget.bean;

import java.io.Serializable;

/**
 * A custom date-unit option of a date field (key sent back, text shown).
 */
public class CustomOption implements Serializable {
    public String key;
    public String text;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
