/*
 * Exposes combined-control calls to scripts by reading and writing per-field properties through
 * the inherited CombinedCtrlOperation. Getters turn the stored property text into an int with
 * SafeParser. Setters pass values on as text, and item-level setters pass an item index as well.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.text.TextUtils;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.operation.CombinedCtrlOperation;
import com.ixrenix.apaas.utils.SafeParser;

@FlyCodeAnnotation(name = "XPEFCCombinedControl")
public class CombinedCtrlImp extends UIFlyCodeObject<CombinedCtrlOperation> {
    public CombinedCtrlImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "getActiveIndex")
    public int getActiveIndex(String fieldUuid) {
        String value = getOperation().getProperty(fieldUuid, "activeIndex");
        // When the text cannot be parsed, -1 is passed as the fallback, so an unreadable active
        // index comes back as -1.
        return SafeParser.safeToInt(value, -1);
    }

    @FlyCodeAnnotation(name = "setActiveIndex")
    public void setActiveIndex(String fieldUuid, String index) {
        // The index text is forwarded unchanged. Unlike CtrlImp.setProperty, empty or "undefined"
        // is not mapped to "".
        getOperation().setCtrlProperty(fieldUuid, "activeIndex", index);
    }

    @FlyCodeAnnotation(name = "getItemCount")
    public int getItemCount(String fieldUuid) {
        String value = getOperation().getProperty(fieldUuid, "itemCount");
        // This call uses the one-argument overload, so an unreadable count gets SafeParser's own
        // default rather than the -1 used above.
        return SafeParser.safeToInt(value);
    }

    @FlyCodeAnnotation(name = "getCombinedCartHidden")
    public boolean getCombinedCartHidden(String fieldUuid, String index) {
        if (!TextUtils.isEmpty(index) && index.equals("undefined")) {
            //暂未处理
        }
        return false;
    }

    @FlyCodeAnnotation(name = "setCombinedCartHidden")
    public void setCombinedCartHidden(String fieldUuid, String index, boolean hidden) {
         // The flag is stored as "true"/"false" text, not the "1"/"0" form that CtrlImp uses.
         String formatVal = hidden ? "true" : "false";
         // The index text is parsed to an int that selects which item of the combined control
         // receives the hidden flag.
         getOperation().setCombinedCtrlProperties(fieldUuid, "hidden", formatVal, SafeParser.safeToInt(index));
    }

    @FlyCodeAnnotation(name = "setCombinedCartTitle")
    public void setCombinedCartTitle(String fieldUuid, String index, String val) {
        if (!TextUtils.isEmpty(val) && val.equals("undefined")) {
            //暂未处理
        }
    }
}
