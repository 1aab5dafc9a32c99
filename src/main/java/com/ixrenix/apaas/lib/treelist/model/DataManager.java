/*
 * Builds a level-by-level flat view of a string-keyed tree by following a path of child indexes
 * down from the root. Each visited node's children become one FlatModel holding their keys, data
 * and types in child order, tagged with the index chosen at that level. After the path, one more
 * model with selection -1 lists the reached node's children so the next level can be shown. The
 * constructor runs this for the path [0] and keeps the result in showingModel.
 */
package com.ixrenix.apaas.lib.treelist.model;

import com.ixrenix.apaas.lib.treelist.main.FlatModel;
import com.ixrenix.apaas.lib.treelist.main.Type;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    private Node<String> root;
    /**
     * Path of chosen child indexes, one per level below the root; -1 as the last entry means
     * nothing is chosen at the deepest level.
     */
    private ArrayList<Integer> showingList;
    /**
     * Built once in the constructor; nothing here rebuilds it when a different path is wanted.
     */
    public ArrayList<FlatModel> showingModel;

    public DataManager(Node<String> root) {
        this.root = root;
        this.showingList = new ArrayList<>();
        showingList.add(0);
        showingModel =  getFlatModel(showingList);
    }

    /**
     * Converts the list of selected child indexes into flat models, one per tree level.
     */
    public ArrayList<FlatModel> getFlatModel(ArrayList<Integer> showingList) {
        ArrayList<FlatModel> result = new ArrayList<>();
        Node<String> target = root;
        for (Integer targetID : showingList) {
            if (target.getChildren().size() > 0) {
                ArrayList<String> keys = getChildListStringKeys(target);
                ArrayList<String> data = getChildListStringData(target);
                ArrayList<Type> type = getChildListType(target);
                FlatModel flatModel = new FlatModel(targetID, keys, data, type);
                result.add(flatModel);
                // pointing to the next target, if current target have children
                if ( !target.getChildren().isEmpty() && targetID >= 0 && targetID < target.getChildren().size()){
                    target = target.getChildren().get(targetID);
                }
            }
        }
        // add last select layout, "-1" marks it as having no selection
        if(!(showingList.get(showingList.size() - 1) == -1) && (target.getChildren().size() > 0)){
            ArrayList<String> keys = getChildListStringKeys(target);
            ArrayList<String> data = getChildListStringData(target);
            ArrayList<Type> type = getChildListType(target);
            FlatModel flatModel = new FlatModel(-1, keys, data, type);
            result.add(flatModel);
        }

        return result;
    }

    /**
     * These three helpers walk the children in the same order, so index i of the keys, data and
     * type lists describes the same child.
     */
    private ArrayList<String> getChildListStringData(Node<String> parent) {
        List<Node<String>> children = parent.getChildren();
        ArrayList<String> data = new ArrayList<>();
        for (Node<String> child : children) {
            data.add(child.getData());
        }
        return data;
    }

    private ArrayList<String> getChildListStringKeys(Node<String> parent) {
        List<Node<String>> children = parent.getChildren();
        ArrayList<String> keys = new ArrayList<>();
        for (Node<String> child : children) {
            keys.add(child.getKey());
        }
        return keys;
    }

    private ArrayList<Type> getChildListType(Node<String> parent) {
        List<Node<String>> children = parent.getChildren();
        ArrayList<Type> type = new ArrayList<>();
        for (Node<String> child : children) {
            type.add(child.getType());
        }
        return type;
    }

}
