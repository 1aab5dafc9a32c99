package com.ixrenix.apaas.sendqueue

object SendQueueBroadcastConstants {
    /** Broadcast action sent whenever the queue's content or states changed. */
    const val REFRESH_SENDQUEUE = "com.ixrenix.apaas.sendqueue.REFRESH_SENDQUEUE"
}
