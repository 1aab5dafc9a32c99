package com.ixrenix.apaas.engine.approval.ui.history;

/** The outcome a history entry shows, from its choice code. */
public enum ApprovalStatus {
    UNKNOWN, AGREE, DISAGREE, TERMINATED, ROLLBACK, WITHDRAW
}
