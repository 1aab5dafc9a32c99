/*
 * Pairs an image url with an int size, which is written as 0 when never set.
 */
package net.quarora.ai.reqt;

/** One image for store-scene detection. */
public class PlaceDetectRequest {
    private String url;
    private int size;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
