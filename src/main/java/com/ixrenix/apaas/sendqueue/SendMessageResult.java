package com.ixrenix.apaas.sendqueue;

/** Outcome of ISendQueueModel.sendMessage: sent, failed (to be resent), or cancelled. */
public enum SendMessageResult {
    TRUE, FALSE, CANCEL
}
