package com.ixrenix.apaas.engine.newapproval.model.existprocess

/** Gson model of getmyprocesscount: tasks to do and copies to review. */
data class ProcessCount(val todocount: Int?, val reviewcount: Int?)
