/*
 * Holds one column of the tree list as parallel lists of keys, display data and node types indexed
 * by row, plus the row to highlight, where -1 highlights none.
 */
package com.ixrenix.apaas.lib.treelist.main;

import java.util.ArrayList;

public class FlatModel {
    int selectedPos  = -1;
    ArrayList<String> data;
    ArrayList<Type> types;
    ArrayList<String> keys;

    public FlatModel(int selectedPos, ArrayList<String> keys, ArrayList<String> data, ArrayList<Type> types) {
        this.selectedPos = selectedPos;
        this.data = data;
        this.types = types;
        this.keys = keys;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public ArrayList<String> getKeys() {
        return keys;
    }

    public ArrayList<String> getData() {
        return data;
    }

    public ArrayList<Type> getTypes() {
        return types;
    }
}
