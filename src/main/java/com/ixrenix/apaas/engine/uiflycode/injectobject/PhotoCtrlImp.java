/*
 * Gives scripts photo-control queries and tag updates. Each call goes to the PhotoCtrlOperation of
 * the script that is running, which the callback looks up again on every call; field ids pass
 * through unchanged.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.operation.PhotoCtrlOperation;

import java.util.ArrayList;
import java.util.List;

/** Script-facing photo control, registered under the name XPEFCPhotoControl. */
@FlyCodeAnnotation(name = "XPEFCPhotoControl")
public class PhotoCtrlImp extends UIFlyCodeObject<PhotoCtrlOperation> {
    public PhotoCtrlImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "getCount")
    public int getCount(String fieldUuid) {
        return getOperation().getCount(fieldUuid);
    }

    @FlyCodeAnnotation(name = "getUrl")
    public String getUrl(String fieldUuid, int index) {
        return getOperation().getUrl(fieldUuid, index);
    }

    @FlyCodeAnnotation(name = "updateTag")
    public void updateTag(String fieldUuid, int index, List tags) {
        // Script arrays arrive untyped, so each non-null element becomes its toString(), nulls are
        // dropped, and a null tags argument sends an empty list; e.g. ["a", null, 3] becomes ["a",
        // "3"].
        List<String> list = new ArrayList<>();
        if (tags != null) {
            for (Object tag : tags) {
                if (tag != null) list.add(tag.toString());
            }
        }
        getOperation().updateTag(fieldUuid, index, list);
    }
}
