// Stand-in for Tencent Bugly (com.tencent.bugly.crashreport; the served one uploads crashes to
// Tencent's servers): it sends nothing. It keeps the settings and the user data it is given.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static final Map<String, String> userData = new HashMap<>();
    private static String appId;

    public static class UserStrategy {
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }

        public boolean isUploadProcess() {
            return uploadProcess;
        }
    }

    public static void initCrashReport(Context context, String crashReportAppID, boolean isDebug, UserStrategy strategy) {
        appId = crashReportAppID;
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }
}
