package com.ixrenix.apaas.engine.persistence

import com.ixrenix.apaas.engine.persistence.bizlogic.BizLogicModel

/**
 *
 * 业务逻辑
 */
internal object BizLogic {

    fun getBizLogicModelByName(name: String): BizLogicModel? {
        val bizLogic = EnginePersistence.enginePersistence ?: return null
        return bizLogic.bizLogicManager.getBizLogicModelByName(name)
    }

    fun getBizLogicModelByLogicCode(logicCode: String): BizLogicModel? {
        val bizLogic = EnginePersistence.enginePersistence ?: return null
        return bizLogic.bizLogicManager.getBizLogicModelByLogicCode(logicCode)
    }
}
