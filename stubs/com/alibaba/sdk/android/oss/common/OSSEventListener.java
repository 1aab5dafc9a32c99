// Stand-in for OSSEventListener, which the app's patched Aliyun OSS SDK had and no served OSS version
// has: it keeps the OkHttp EventListener.Factory the app gives for watching OSS calls. The served OSS
// SDK builds its own OkHttp client and does not read it.
package com.alibaba.sdk.android.oss.common;

import okhttp3.EventListener;

public final class OSSEventListener {
    private static EventListener.Factory factory;

    private OSSEventListener() {
    }

    public static void setFactory(EventListener.Factory eventListenerFactory) {
        factory = eventListenerFactory;
    }

    public static EventListener.Factory getFactory() {
        return factory;
    }
}
