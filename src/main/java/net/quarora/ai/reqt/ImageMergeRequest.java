/*
 * Collects image urls in the order addImageUrl is called, starting from an empty list. detectType
 * is a primitive, so a default Gson writes 0 when it was never set and leaves out the unset string
 * and map.
 */
package net.quarora.ai.reqt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Images to stitch into one, in order. */
public class ImageMergeRequest {
    private List<String> urls = new ArrayList<>();
    private String priceDetect;
    private Map<String, String> options;
    private int detectType;

    public void addImageUrl(String url) {
        urls.add(url);
    }

    public void setPriceDetect(String priceDetect) {
        this.priceDetect = priceDetect;
    }

    public void setOptions(Map<String, String> options) {
        this.options = options;
    }

    public void setDetectType(int detectType) {
        this.detectType = detectType;
    }
}
