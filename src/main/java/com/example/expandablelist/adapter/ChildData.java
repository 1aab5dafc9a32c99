package com.example.expandablelist.adapter;

import java.util.HashMap;

/**
 * One child row of a group, holding its string map as given.
 */
public class ChildData {
    private HashMap<String, String> hashMap;

    public ChildData(HashMap<String, String> hashMap) {
        this.hashMap = hashMap;
    }

    public HashMap<String, String> getValue() {
        return hashMap;
    }
}
