/*
 * Carries an image url, fixed by the constructor, plus an optional identity, batch, price-detect
 * value and free-form options whose values may be any JSON type. When Gson writes it, the field
 * names become the JSON keys.
 */
package net.quarora.ai.reqt;

import java.util.Map;

/** One image for SKU detection (shelf, freezer, water heap). */
public class ImageDetailRequest {
    private String url;
    private String identityId;
    private String batchId;
    private Map<String, Object> options;
    private String priceDetect;

    public ImageDetailRequest(String url) {
        this.url = url;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }

    public void setPriceDetect(String priceDetect) {
        this.priceDetect = priceDetect;
    }
}
