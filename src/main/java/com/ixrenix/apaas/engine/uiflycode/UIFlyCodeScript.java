/*
 * Reads the script sources packed in the app's assets so an engine can evaluate them before any
 * page script. Each public loader names one fixed path under flycode/ and goes through readAsset.
 * readAsset needs the application Context to be set first, and a missing asset ends in the
 * IOException of AssetManager.open.
 */
package com.ixrenix.apaas.engine.uiflycode;

import com.ixrenix.apaas.utils.ApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The scripts bundled with the app (assets/flycode) that every opened script engine loads first.
 */
public class UIFlyCodeScript {

    public static String loadAssetsFlyCode() throws IOException {
        return readAsset("flycode/flycode.js");
    }

    public static String loadGlobalUIFlyCode() throws IOException {
        return readAsset("flycode/global.js");
    }

    /** evalLogicalExpression, permissionRegist and permissioncheck. */
    public static String loadLogicExpressionUIFlyCode() throws IOException {
        return readAsset("flycode/logicexpression.js");
    }

    /** moment.js, which the date conditions (DateConvertToMomentJSUtil) are turned into. */
    public static String loadAssetsMomentJS() throws IOException {
        return readAsset("flycode/moment.min.js");
    }

    private static String readAsset(String path) throws IOException {
        try (InputStream in = ApplicationContext.Companion.getContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream and never 0 for this non-empty buffer, so
            // the loop stops only at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding runs once over all collected bytes, so a multi-byte UTF-8 character split
            // across two reads still comes out whole.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
