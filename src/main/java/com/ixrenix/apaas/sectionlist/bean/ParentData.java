package com.ixrenix.apaas.sectionlist.bean;

/**
 * The data of a group row of a SectionList, as given.
 */
public class ParentData {
    private final Object value;

    public ParentData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
