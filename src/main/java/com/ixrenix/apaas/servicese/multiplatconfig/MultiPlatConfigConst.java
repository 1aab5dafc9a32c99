/*
 * Keeps the multi-platform proxy settings in the "default" preference store and pushes the chosen
 * IP and port into MultiPlatConfig.INSTANCE. initMultiPlatConfigIPPort copies the enable flag from
 * FactorySetting into preferences and, only when that flag is "1", applies the stored IP and port.
 * It falls back to factory defaults when they are absent. modifyMultiPlatConfigIPPort saves new
 * values and applies them at once, and isEnableMultiPlatConfig reads back the stored flag.
 */
package com.ixrenix.apaas.servicese.multiplatconfig;

import android.content.Context;

import com.ixrenix.apaas.servicese.FactorySetting;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.SPHelper;

public class MultiPlatConfigConst {
    /**
     * Store name passed right after the context in every SPHelper call here, so all keys below
     * live in one preference store.
     */
    public final static String DEFAULT = "default";
    public static final String DEFAULT_PROXT_IP = "multiplat_default_proxy_ip";
    public static final String DEFAULT_PROXT_PORT = "multiplat_default_proxy_port";
    public static final String PROXY_ENABLE = "multiplat_proxy_enable";
    public static final String PROXY_IP = "multiplat_proxy_ip";
    public static final String PROXY_PORT = "multiplat_proxy_port";
    public static final String PROXY_IP_LIST = "multiplat_proxy_ip_list";
    public static final String PROXY_PORT_LIST = "multiplat_proxy_port_list";
    public static final String PROXY_NAME_LIST = "multiplat_proxy_name_list";

    public static boolean isEnableMultiPlatConfig() {
        Context context = ApplicationContext.Companion.getContext();
        // Only the exact string "1" counts as enabled; a key never written reads as "0".
        return SPHelper.getString(context, DEFAULT, PROXY_ENABLE, "0").equals("1");
    }

    public static void modifyMultiPlatConfigIPPort(String proxyIP, String proxyPort) {
        Context context = ApplicationContext.Companion.getContext();
        SPHelper.putString(context, DEFAULT, PROXY_IP, proxyIP);
        SPHelper.putString(context, DEFAULT, PROXY_PORT, proxyPort);

        MultiPlatConfig.INSTANCE.setIPPort(proxyIP, proxyPort);
    }

    public static void initMultiPlatConfigIPPort() {
        Context context = ApplicationContext.Companion.getContext();
        // The factory value overwrites the stored flag on every call, so a flag stored earlier
        // never survives a factory "0".
        if(FactorySetting.Companion.get(PROXY_ENABLE).equals("1")){
            SPHelper.putString(context, DEFAULT, PROXY_ENABLE, "1");
        } else {
            SPHelper.putString(context, DEFAULT, PROXY_ENABLE, "0");
            // When disabled, MultiPlatConfig is left untouched and keeps whatever IP and port it
            // already had.
            return;
        }

        // Values saved by modifyMultiPlatConfigIPPort win; the factory defaults are used only when
        // no value has been stored.
        String proxyIP = SPHelper.getString(context, DEFAULT, PROXY_IP, FactorySetting.Companion.get(DEFAULT_PROXT_IP));
        String proxyPort = SPHelper.getString(context, DEFAULT, PROXY_PORT, FactorySetting.Companion.get(DEFAULT_PROXT_PORT));

        MultiPlatConfig.INSTANCE.setIPPort(proxyIP, proxyPort);
    }


}
