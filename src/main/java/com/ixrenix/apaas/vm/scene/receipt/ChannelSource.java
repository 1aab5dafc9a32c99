package com.ixrenix.apaas.vm.scene.receipt;

/**
 * The payment channels the cashier knows, with their shown and code names.
 */
public enum ChannelSource {
    WEIXIN("微信", "WEIXIN"),
    ALIPAY("支付宝", "ALIPAY"),
    UNIONPAY("银联", "UNIONPAY"),
    QQ("QQ钱包", "QQ"),
    JD("京东", "JD");

    public final String chineseName;
    public final String englishName;

    ChannelSource(String chineseName, String englishName) {
        this.chineseName = chineseName;
        this.englishName = englishName;
    }

    public String getChineseName() {
        return chineseName;
    }

    /**
     * Matches the code name, ignoring case; an unknown or missing code gives WEIXIN.
     */
    public static ChannelSource match(String name) {
        for (ChannelSource source : values()) {
            if (source.englishName.equalsIgnoreCase(name)) {
                return source;
            }
        }
        return WEIXIN;
    }
}
