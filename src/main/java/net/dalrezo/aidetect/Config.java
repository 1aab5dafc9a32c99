/*
 * Settings for the AI SDK, gathered through the nested Builder and copied field by field into a
 * Config by build(). Every field except customCamera is final once built. customCamera has no
 * Builder setter, so it starts false and can only change later through setCustomCamera.
 * XwAiSdk.init takes the built object and reads its offline-queue flag straight away.
 */
package net.dalrezo.aidetect;

import android.content.Context;

/** How the AI SDK reaches the tenant's AI platform, and its camera and upload settings. */
public class Config {
    private final Context context;
    private final String account;
    private final String accessKey;
    private final String url;
    private final boolean debug;
    private final String userInfo;
    private final boolean useUpdateJs;
    private final boolean useOfflineQueue;
    private final int quality;
    /**
     * The only setting that can change after build. Nothing in the Builder touches it, so it is
     * false until setCustomCamera is called.
     */
    private boolean customCamera;

    /**
     * Private, so a Config can only be made by Builder.build. Each value is read from the builder
     * at that moment.
     */
    private Config(Builder b) {
        context = b.context;
        account = b.account;
        accessKey = b.accessKey;
        url = b.url;
        debug = b.debug;
        userInfo = b.userInfo;
        useUpdateJs = b.useUpdateJs;
        useOfflineQueue = b.useOfflineQueue;
        quality = b.quality;
    }

    public Context getContext() {
        return context;
    }

    public String getAccount() {
        return account;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public boolean isUseUpdateJs() {
        return useUpdateJs;
    }

    public boolean isUseOfflineQueue() {
        return useOfflineQueue;
    }

    /** JPEG quality (0-100) of the photos the SDK writes. */
    public int getQuality() {
        return quality;
    }

    public boolean isCustomCamera() {
        return customCamera;
    }

    public void setCustomCamera(boolean customCamera) {
        this.customCamera = customCamera;
    }

    public static class Builder {
        private final Context context;
        private String account;
        private String accessKey;
        private String url;
        private boolean debug;
        private String userInfo;
        private boolean useUpdateJs;
        private boolean useOfflineQueue;
        /**
         * The Builder has no setter for quality, so every built Config reports 100.
         */
        private int quality = 100;

        public Builder(Context context) {
            // The application context outlives any Activity, so a Config held by the SDK singleton
            // does not keep a screen alive. The given context is used only when
            // getApplicationContext returns null. A null context throws here.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder account(String account) {
            this.account = account;
            return this;
        }

        public Builder accessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Each setter returns the builder for chaining. They can be called in any order and
         * repeated, and the last value wins.
         */
        public Builder isDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder userInfo(String userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder isUseUpdateJs(boolean useUpdateJs) {
            this.useUpdateJs = useUpdateJs;
            return this;
        }

        public Builder isUseOfflineQueue(boolean useOfflineQueue) {
            this.useOfflineQueue = useOfflineQueue;
            return this;
        }

        /**
         * Copies the builder's current values, so later builder calls do not change this Config.
         * One builder can build several configs.
         */
        public Config build() {
            return new Config(this);
        }
    }
}
