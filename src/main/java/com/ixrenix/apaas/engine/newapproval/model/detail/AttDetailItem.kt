package com.ixrenix.apaas.engine.newapproval.model.detail

/** One attached file of a comment: its name, size in bytes, storage key and upload time. */
class AttDetailItem {
    var name: String? = null
    var size: String? = null
    var fileSource: String? = null
    var time: String? = null
}

/** One person a task was copied to: name and post name. */
class CopyToItem {
    var name: String? = null
    var pname: String? = null
}
