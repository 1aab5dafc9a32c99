/*
 * Each of the three strings starts empty instead of null, so a getter returns null only after a
 * setter was given null. It is Serializable, like the Node that holds a list of these.
 */
package com.ixrenix.apaas.widget.view.objpicker.bean;

import java.io.Serializable;

/**
 * A property shown under an item: name (key), title and value.
 */
public class ExtraProperty implements Serializable {
    private String name = "";
    private String title = "";
    private String value = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
