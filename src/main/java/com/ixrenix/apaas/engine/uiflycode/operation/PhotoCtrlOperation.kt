/*
 * Plain control operations plus photo access by index: the count, one photo's URL, and replacing
 * its tags.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

interface PhotoCtrlOperation : CtrlOperation {
    fun getCount(ctrlName: String): Int
    fun getUrl(ctrlName: String, index: Int): String
    fun updateTag(ctrlName: String, index: Int, tags: List<String>)
}
