package com.ixrenix.apaas.servicese.biztask;

/**
 * One cancellable piece of work that runs inside a BizTaskGroup (created by BizTaskGroup.request).
 * Subclasses override cancel() to stop what they started and call setCanceled(true).
 */
public abstract class BizTask {
    private final BizTaskGroup bizTaskGroup;
    private volatile boolean canceled = false;

    public BizTask(BizTaskGroup bizTaskGroup) {
        this.bizTaskGroup = bizTaskGroup;
    }

    public BizTaskGroup getBizTaskGroup() {
        return bizTaskGroup;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void cancel() {
        setCanceled(true);
    }
}
