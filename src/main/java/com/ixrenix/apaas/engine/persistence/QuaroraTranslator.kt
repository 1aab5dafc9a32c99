/*
 * Routes text translation for the app's MultiLanguage facade, and build() installs this object as
 * its delegate. translate looks a key up in the common table first, then in the engine's
 * translator, and falls back to the key itself. Language selection and the current language both
 * go to EnginePersistence.enginePersistence.
 */
package com.ixrenix.apaas.engine.persistence

import android.content.Context
import com.ixrenix.apaas.engine.persistence.multilanguage.CommonMLT
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.MultiLanguage
import com.ixrenix.apaas.utils.MultiLanguageProtocol

object QuaroraTranslator : MultiLanguageProtocol {

    /**
     * Created once, when this object is first accessed, from ApplicationContext.context.
     */
    private val commonMLT: CommonMLT = CommonMLT(ApplicationContext.context)

    fun build() {
        MultiLanguage.delegate = this
    }

    private fun getMLText(key: String): String {
        if (key.isEmpty()) {
            return key
        }

        // Common entries take precedence, so a key they cover never reaches the engine translator.
        if (commonMLT.canTranslate(key)) {
            return commonMLT.getTextResource(key)
        }

        val engine = EnginePersistence.enginePersistence ?: return key
        val value = engine.mlTranslator.getTextResource(key)
        // A null or empty engine result returns the key, so untranslated text shows as its key.
        return if (value.isNullOrEmpty()) key else value
    }

    fun popUpSelectLanguage(context: Context) {
        // With no engine loaded, no language picker is shown.
        val engine = EnginePersistence.enginePersistence ?: return
        return engine.mlTranslator.popUpSelectLanguage(context)
    }

    // Multi-language is on when there is no last login enterprise or its localizing flag is set
    override fun shouldSupportedMultiLanguage(): Boolean {
        val lastEnt = UserInfoDB.getLastLoginEntInfo() ?: return true
        return "1" == lastEnt.localizing || "true" == lastEnt.localizing
    }

    override fun translate(text: String): String {
        return getMLText(text)
    }

    override val currentLanguage: String
        get() {
            return EnginePersistence.enginePersistence.mlTranslator.currentLanguage
        }
}
