/*
 * Checks two parts of the form page engine: that the default action and page type registries name
 * classes that load, and that a page listed in a logged-in user's own database opens in the screen
 * its page type selects. The second test depends on order: the login creates the per-user database
 * file, the test writes a page index row into it, and only then does it ask for the page to start.
 */
package com.ixrenix.apaas.engine

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper
import com.ixrenix.apaas.engine.bizuiengine.PageTypeFactory
import com.ixrenix.apaas.engine.bizuiengine.action.registerDefaultAction
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2
import com.ixrenix.apaas.engine.bizuiengine.activity.FormSwitchPageActivity2
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException
import com.ixrenix.apaas.engine.core.persistence.PersModule
import com.ixrenix.apaas.utils.appDatabasePath
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The engine's registries and per-user persistence, as a login and a link to a page use them. */
@RunWith(RobolectricTestRunner::class)
class FormPageEngineTest {
    /**
     * One persistence module per test instance; JUnit makes a new instance for each test, so the
     * logout below only ever ends this test's own session.
     */
    private val persistence = PersModule()

    /**
     * Runs after every test, including the registry test that never logs in, so no user's session
     * outlives the test that opened it.
     */
    @After
    fun logout() = persistence.onUserLogOut()

    @Test
    fun everyDefaultActionAndPageTypeNamesALoadableClass() {
        // Fills the action registry first; before this call the lookups below have nothing to
        // find.
        registerDefaultAction()
        // For each action type, both its bean class name and its handler class name must be
        // registered and must load. A missing name fails at the `!!`, and a name that does not
        // load fails in Class.forName, before assertNotNull is reached.
        listOf("datarequest", "datasubmit", "link", "flycode", "receivelink", "pagelistrequest", "ctrlevent",
            "eventlink", "offlinemodelrequest", "call", "urllink", "urllink2", "refresh", "cachedatarequest",
            "return", "alert").forEach { type ->
            assertNotNull(type, Class.forName(ActionRegister.getBeanClass(type)!!))
            assertNotNull(type, Class.forName(ActionRegister.getHandlerClass(type)!!))
        }
        // Page type "200" opens a normal form page and "2" opens the switch page.
        assertEquals(FormPageActivity2::class.java, PageTypeFactory.formPageActivity("200"))
        assertEquals(FormSwitchPageActivity2::class.java, PageTypeFactory.formPageActivity("2"))
        // a type nobody registered still opens as a normal page
        assertEquals(FormPageActivity2::class.java, PageTypeFactory.formPageActivity("999"))
    }

    @Test
    fun loginOpensTheUsersDatabaseAndAPageOfItsIndexOpensInItsScreen() {
        persistence.onUserLogIn("u1")
        // The file name comes from the user id given at login ("u1" gives BizDB-u1.db), so the row
        // lands in the database that login opened.
        SQLiteDatabase.openDatabase(appDatabasePath("BizDB-u1.db"), null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("insert into pageindex (pagecode, title, pagetype, status) values ('P1', 'Orders', '200', '1')")
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        FormPageActivityEntry.start(activity, "P1", mapOf("id" to "7"))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(FormPageActivity2::class.java.name, started.component!!.className)
        val navParam = started.getParcelableExtra<FormPageNavHelper.NavParam>(FormPageNavHelper.navParam)!!
        assertEquals("Orders", navParam.title)
        // The link parameters are passed on nested under the key "__linkparam": starting with
        // {"id":"7"} yields {"__linkparam": {"id":"7"}}.
        assertEquals(mapOf("__linkparam" to mapOf("id" to "7")), navParam.param)
        // Only PageNotFoundException is caught, so the AssertionError thrown when no exception
        // occurs still fails the test, and so does any other exception.
        try {
            FormPageActivityEntry.start(activity, "missing")
            throw AssertionError("a page outside the index must not open")
        } catch (expected: PageNotFoundException) {
        }
    }
}
