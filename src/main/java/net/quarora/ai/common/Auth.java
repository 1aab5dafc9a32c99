package net.quarora.ai.common;

/**
 * Where a tenant's AI platform is and the key it is called with.
 */
public class Auth {
    private final String url;
    private final String accessKey;

    private Auth(String url, String accessKey) {
        this.url = url;
        this.accessKey = accessKey;
    }

    public static Auth create(String url, String accessKey) {
        return new Auth(url, accessKey);
    }

    public String getUrl() {
        return url;
    }

    public String getAccessKey() {
        return accessKey;
    }
}
