/*
 * Sort orders, each with a display name and a numeric index from 1 to 3.
 */
package com.ixrenix.apaas.base.component.view;

/**
 * 排序枚举
 */
public enum SortValue {
    nil("nil",1),
    desc("desc",2),
    asc("asc",3);

    private String name;
    private int index;

    SortValue(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Linear search over the constants: 2 gives "desc", and an unmatched index such as 0 gives an
     * empty string.
     */
    public static String getName(int index) {
        for (SortValue s : values()) {
            if (s.getIndex() == index) {
                return s.name;
            }
        }
        return "";
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
