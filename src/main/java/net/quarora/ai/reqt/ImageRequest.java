package net.quarora.ai.reqt;

import net.quarora.ai.bean.Location;

import java.util.HashMap;
import java.util.Map;

/** One image for the AI platform, with named options and an optional box on it. */
public class ImageRequest {
    private String url;
    private Map<String, String> options = new HashMap<>();
    private Location location;

    public void setUrl(String url) {
        this.url = url;
    }

    public void addOption(String key, String value) {
        options.put(key, value);
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
