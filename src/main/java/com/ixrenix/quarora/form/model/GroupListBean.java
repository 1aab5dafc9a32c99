/*
 * Holds a group list's pageable flag and an optional list of links. Each link is kept as a map
 * from every key in the link object to its string value.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupListBean extends ControlBean  {
    public String pageable;

    /**
     * Stays null when the JSON has no link key, but becomes an empty list when the key holds an
     * empty array, so callers must handle both cases.
     */
    public List<Map<String,String>> link;


    public GroupListBean(JsonObject json) {
        super(json);

        pageable = getJsonStr(json , "pageable", "1"); //分页

        //链接信息
        if(json.has("link")){
            JsonArray arrLink = json.get("link").getAsJsonArray();
            link = new ArrayList<>();
            if(arrLink == null) return;
            for(int i = 0 ; i < arrLink.size() ; i ++ ){
                // Keys are copied as they appear, so a link object with fields a and b becomes a
                // two-entry map.
                JsonObject fileJson = arrLink.get(i).getAsJsonObject();
                Map<String,String> map = new HashMap<>();
                for (String key : fileJson.keySet()) {
                    map.put(key, getJsonStr(fileJson , key));
                }
                link.add(map);
            }
        }
    }
}
