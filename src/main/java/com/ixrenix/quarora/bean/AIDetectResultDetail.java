/*
 * Extends the generic detection result with a fake flag that defaults to false, a need flag that
 * defaults to true, and a merge key. Each is both a public field and a getter/setter pair, so
 * writes through either path change the same value.
 */
package com.ixrenix.quarora.bean;

import net.dalrezo.aidetect.bean.AIDetectResult;

public class AIDetectResultDetail<T> extends AIDetectResult<T>
{

    public boolean isFake = false;

    public boolean isNeed = true;

    public String mergeId;

    public boolean isFake() {
        return isFake;
    }

    public void setFake(boolean fake) {
        isFake = fake;
    }

    public boolean isNeed() {
        return isNeed;
    }

    public void setNeed(boolean need) {
        isNeed = need;
    }

    public String getMergeId() {
        return mergeId;
    }

    public void setMergeId(String mergeId) {
        this.mergeId = mergeId;
    }
}
