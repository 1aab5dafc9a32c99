package com.ixrenix.apaas.engine.newapproval.ui.view

import com.ixrenix.apaas.engine.newapproval.ui.processtype.CategoryType
import com.ixrenix.apaas.engine.newapproval.ui.processtype.LeafType

/** One cell of the flow category grid: a category header (group) or one of its flows (leaf). */
class AppGridModel {
    var groupId: String? = null
    var groupName: String? = null
    var group: CategoryType? = null
    var leaf: LeafType? = null
}
