/*
 * Looks up business logic models by name or by logic code in the open engine persistence; both
 * lookups give null when no persistence is open.
 */
package com.ixrenix.apaas.engine.persistence

import com.ixrenix.apaas.engine.persistence.bizlogic.BizLogicModel

/**
 *
 * 业务逻辑
 */
internal object BizLogic {

    fun getBizLogicModelByName(name: String): BizLogicModel? {
        val engine = EnginePersistence.enginePersistence ?: return null
        return engine.bizLogicManager.getBizLogicModelByName(name)
    }

    fun getBizLogicModelByLogicCode(logicCode: String): BizLogicModel? {
        val engine = EnginePersistence.enginePersistence ?: return null
        return engine.bizLogicManager.getBizLogicModelByLogicCode(logicCode)
    }
}
