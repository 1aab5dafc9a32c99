/*
 * Pairs a resource path with a MIME type derived from its extension when the object is built.
 */
package com.ixrenix.resourceinspector;

import android.webkit.MimeTypeMap;

public class ResourceInfo {
    String path = "";
    String mime = "";

    public ResourceInfo(String path) {
        this.path = path;
        this.mime = getMimeType(path);
    }

    public String getPath() {
        return this.path;
    }

    public String getMime() {
        return this.mime;
    }

    private static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = "";
        // A path without an extension keeps the empty type; MimeTypeMap may also return null for
        // unknown extensions.
        if (!extension.isEmpty()) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // These three extensions are forced to fixed types whatever MimeTypeMap reports, e.g.
            // "a/app.js" yields text/javascript.
            switch (extension) {
                case "js":
                    mimeType = "text/javascript";
                    break;
                case "txt":
                    mimeType = "text/plain";
                    break;
                case "json":
                    mimeType = "application/json";
                    break;
                default:
                    break;
            }
        }
        return mimeType;
    }
}
