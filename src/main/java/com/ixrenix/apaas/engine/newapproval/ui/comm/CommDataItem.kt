/*
 * Holds one entry of the comment feed: its kind, author label, timestamp in epoch milliseconds and
 * text.
 */
package com.ixrenix.apaas.engine.newapproval.ui.comm

data class CommDataItem(val type: Int,
                        val from: String,
                        val date: Long,
                        val content: String
)
