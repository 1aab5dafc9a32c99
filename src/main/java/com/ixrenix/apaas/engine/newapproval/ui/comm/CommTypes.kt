package com.ixrenix.apaas.engine.newapproval.ui.comm

/** Kinds of CommDataItem: a text comment, an attachment message, a copy-to note. */
const val COMM_TXT = 0
const val COMM_ATTACHMENT = 1
const val COMM_COPYTO = 2
