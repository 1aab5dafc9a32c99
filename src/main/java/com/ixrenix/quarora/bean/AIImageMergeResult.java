package com.ixrenix.quarora.bean;

import java.util.LinkedHashMap;

/**
 * The AI platform's answer about a merge: status 10010/10020 still working, 10030 done (with the
 * merged image's URL), and the SKU result of the merged image when it came with it.
 */
public class AIImageMergeResult {
    private int status;
    private String resultUrl;
    private MergeSkuDataBean mergeSkuData;

    public int getStatus() {
        return status;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public MergeSkuDataBean getMergeSkuData() {
        return mergeSkuData;
    }

    public static class MergeSkuDataBean {
        private int status;
        private DataBean data;

        public int getStatus() {
            return status;
        }

        public DataBean getData() {
            return data;
        }

        /** The detection result as the platform gave it. */
        public static class DataBean extends LinkedHashMap<String, Object> {
        }
    }
}
