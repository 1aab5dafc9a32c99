/*
 * Builds the personal_page widget for a user logged in against a local BackendServer and checks
 * what it shows and what it hands back. The server starts when the test class is constructed. The
 * @After step logs out before stopping the server so that no login carries over into the next
 * test.
 */
package com.ixrenix.quarora.form

import android.widget.TextView
import backend.BackendServer
import com.google.gson.JsonParser
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.testsupport.loginAsDemo
import com.ixrenix.quarora.NativeRegister
import com.ixrenix.quarora.form.model.entity.AvatarInfo
import com.ixrenix.quarora.form.view.PersonalView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The personal page (`personal_page`) of a logged-in user, as the personal centre shows it. */
@RunWith(RobolectricTestRunner::class)
class PersonalPageTest {
    private val server = BackendServer().apply { start() }

    @After
    fun stop() {
        LoginOperation.forceLogoutIfNeed()
        server.stop()
    }

    @Test
    fun showsTheAccountAndItsPointsAndKeepsANewAvatar() {
        // loginAsDemo logs in against this server and returns the activity that then hosts the
        // page's view.
        val activity = loginAsDemo(server)

        // The widget types must be registered before ViewModelFactory can map personal_page to its
        // view model.
        NativeRegister.register()
        val vm = ViewModelFactory.makeViewModel(ViewBean.createBean(JsonParser.parseString("{type:'personal_page', code:'p'}").asJsonObject, null))!!
        val view = vm.getView(activity)
        assertEquals(UserInfo.getAccountInfo()!!.userInfoName, view.findViewById<TextView>(R.id.tv_personal_name).text.toString())
        (vm as ComplexValueProtocol).updateValue(UpdateValue(mapOf("" to mapOf("points" to "12", "photo" to ""))), null)
        assertEquals("12", view.findViewById<TextView>(R.id.tv_points).text.toString())

        (vm as PersonalView.UploadAvatarListener).onUpload(AvatarInfo().apply {
            photo = "[{\"source\":\"a.png\",\"datetime\":\"1\"}]"; time = "1"; fileName = "a.png"; localAvatarPath = "/tmp/a.png"
        })
        val row = (vm as ComplexValueProtocol).fetchValue(null as GetterMixture?)!!.bizData[""] as Map<*, *>
        assertEquals("[{\"source\":\"a.png\",\"datetime\":\"1\"}]", row["photo"])
        assertEquals(1, (vm as FileTakerProtocol).fetchUploadFileInfo().size)
    }
}
