/*
 * Turns each entry of a tab board's cards array into a layout bean, in array order.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

import java.util.ArrayList;
import java.util.List;

public class FormTabBoardBean extends ControlBean {

    /**
     * Starts empty, so it is never null, even when cards is missing or parsing fails.
     */
    public List<FormLayoutBean> cardLayoutBeans = new ArrayList<>();

    public FormTabBoardBean(JsonObject object) {
        super(object);
        // An exception stops at the failing card; cards added before it stay in the list.
        try {
            if (object.has("cards")) {
                JsonArray cards = object.get("cards").getAsJsonArray();
                for (JsonElement card : cards) {
                    JsonObject cardObject = card.getAsJsonObject();
                    // Writes into the caller's JSON tree, replacing any existing type. A card
                    // without flex gets flex 1 before the layout bean reads it.
                    cardObject.addProperty("type","tabboardcontent");
                    if (!cardObject.has("flex"))
                        cardObject.addProperty("flex", 1);
                    cardLayoutBeans.add(new FormLayoutBean(cardObject));
                }
            }
        }catch (Exception e){
            e.getStackTrace();
        }
    }
}
