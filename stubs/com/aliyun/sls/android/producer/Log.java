// Stand-in for the Aliyun SLS Android producer (not served here): one log record of key/value pairs.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    private final Map<String, String> content = new LinkedHashMap<>();

    public void putContent(String key, String value) {
        content.put(key, value);
    }

    public void putContents(Map<String, String> contents) {
        if (contents != null) content.putAll(contents);
    }

    public Map<String, String> getContent() {
        return content;
    }
}
