package com.ixrenix.quarora.form

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import com.google.gson.JsonParser
import com.ixrenix.apaas.android.login.entlogin.EntLoginViewModel
import com.ixrenix.apaas.android.login.entlogin.LoginResult
import com.ixrenix.apaas.android.login.entlogin.data.EntLoginRepository
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.QuaroraServicese
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigConst
import com.ixrenix.quarora.NativeRegister
import com.ixrenix.quarora.form.model.entity.AvatarInfo
import com.ixrenix.quarora.form.view.PersonalView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The personal page (`personal_page`) of a logged-in user, as the personal centre shows it. */
@RunWith(RobolectricTestRunner::class)
class PersonalPageTest {
    private val server = BackendServer().apply { start() }

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @After
    fun stop() {
        LoginOperation.forceLogoutIfNeed()
        server.stop()
    }

    @Test
    fun showsTheAccountAndItsPointsAndKeepsANewAvatar() {
        QuaroraServicese.startup()
        MultiPlatConfigConst.modifyMultiPlatConfigIPPort("http://127.0.0.1", ":${server.listeningPort}")
        var ent: LoginResult? = null
        EntLoginViewModel(EntLoginRepository()).apply { loginResult.observeForever { ent = it } }.login("demo")
        await { ent != null }
        var login: BizResult<Map<String, Any>>? = null
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        LoginOperation(activity).login("demo", "demo1234", "demo", false, "1", { true }, { null }) { login = it; 0 }
        await { login != null }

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
