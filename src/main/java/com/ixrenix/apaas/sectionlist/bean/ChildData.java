package com.ixrenix.apaas.sectionlist.bean;

/**
 * The data of a child row of a SectionList, as given.
 */
public class ChildData {
    private final Object value;

    public ChildData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
