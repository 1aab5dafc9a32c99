/*
 * Copies one condition entry into a flat holder; value stays mutable, while the other fields are
 * fixed at construction.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.CacheDataRequestBean

class CacheConditionProperty( property: CacheDataRequestBean.ConditionBean.ConditionPropertyBean) {
    var value : String = property.value
    val name = property.name
    val ctrlCode: String = property.ctrl.code
    val ctrlComponent = property.ctrl.component
    val comparison = property.comparison
}
