/*
 * Runs a single-field enterprise login screen. The field's text goes to EntLoginViewModel, and
 * this activity observes that view model's loginFormState and loginResult LiveData to fill the
 * field, start a login or react to the outcome. Pressing the login button shrinks the input row,
 * spins the button and calls login 600 ms later. An error reverses both animations, while success
 * opens LoginActivity and finishes this screen. Views and observers must be set up before
 * initAutoLogin runs, because it may start the automatic login path.
 */
package com.ixrenix.apaas.android.login.entlogin

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.ixrenix.apaas.android.login.userlogin.LoginActivity
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe
import com.ixrenix.apaas.servicese.flyeye.utils.Wifi
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NoNavigationActivity

class EnterpriseLoginActivity : NoNavigationActivity() {
    private lateinit var entLoginViewModel: EntLoginViewModel
    private lateinit var handler:Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_login)
        initViewAndActions()
        // initAutoLogin reads entLoginViewModel, which is assigned only inside initViewAndActions,
        // so swapping these two calls would throw on the uninitialized lateinit field.
        initAutoLogin()
    }
    @SuppressLint("SetTextI18n")
    private fun initViewAndActions() {
        val entLoginLayout = findViewById<ConstraintLayout>(R.id.ent_login_layout)
        val ent = findViewById<EditText>(R.id.ent_account)
        val btnLogin = findViewById<ImageButton>(R.id.ent_login_btn)

        findViewById<TextView>(R.id.version).apply {
            // The label is the translated app name, then " V", then the first element returned by
            // DeviceUtil.getClientVersion.
            text = getString(R.string.app_name).translate() + " V" + DeviceUtil.getClientVersion()[0]
            setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {
                    // Tapping the version label turns Tracing on and shows a toast with the
                    // develop_on text and the device's Wifi IP on a second line.
                    Tracing.setOn(true)
                    Toast.makeText(this@EnterpriseLoginActivity, "", Toast.LENGTH_SHORT).apply {
                        setText("${this@EnterpriseLoginActivity.getString(R.string.develop_on)}\r\nWifi IP: ${Wifi.ip}")
                    }.show()
                }
            })
        }

        // Holds the input row width captured at each button press, and loginErroAnim widens the
        // row back to it; it stays 0 until the first press.
        var originWidth =0;

        val rotateAnim = initRotateAnim(btnLogin)
        handler = Handler(this.mainLooper)
        entLoginViewModel = ViewModelProvider(this, LoginViewModelFactory())
                .get(EntLoginViewModel::class.java)

        entLoginViewModel.loginFormState.observe(this, {
            val loginState = it ?: return@observe
            // On the auto-login path the supplied enterprise name is put in the field and the
            // button's own click handler is reused, so the same animations and delayed login run
            // as for a manual press.
            if(loginState.isAutoLogin){
                ent.setText(loginState.entName)
                btnLogin.performClick()
            }
        })

        entLoginViewModel.loginResult.observe( this, {
            val loginResult = it ?: return@observe
            if (loginResult.error != null) {
                // On error the spinner is unwound, the button is clickable again and the row is
                // widened back to originWidth.
                loginErroAnim(entLoginLayout,btnLogin,originWidth,rotateAnim)
                showLoginFailed(loginResult.error)
            }
            if (loginResult.success != null) {
                entLoginViewModel.initSelectedEnt()
                // The account probe is built from the field text as it reads when the success
                // result arrives.
                FlyEye.accountProbe = APaaSAccountProbe(ent.text.toString())
                updateUiWithUser(loginResult.success)
            }
            // RESULT_OK is set for every non-null result, errors included.
            setResult(Activity.RESULT_OK)
        })

        ent.setOnFocusChangeListener{ _: View, hasFocus: Boolean ->
               if(StringUtil.isBlank(ent.text.toString())){
                   if (hasFocus)
                       ent.hint = ""
                   else
                       ent.hint = "请输入企业帐号"
                }
        }

        ent.afterTextChanged {
            // Every edit sends the current text to the view model.
            entLoginViewModel.loginDataChanged(
                ent.text.toString()
            )
        }

        btnLogin.setOnClickListener {
            loginStartAnim(entLoginLayout,it as ImageButton, rotateAnim)
            // This is read right after loginStartAnim starts, but the shrink animator changes the
            // width only on later frames, so the full width is still captured here.
            originWidth = entLoginLayout.measuredWidth
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(ent.windowToken, 0)
            // The keyboard is hidden first, and the login call runs 600 ms later on the main
            // looper, after the 500 ms shrink has ended.
            handler.postDelayed({entLoginViewModel.login(ent.text.toString())},600)
        }
    }
    /**
     * 登录成功调用此方法
     */
    private fun updateUiWithUser(model: LoggedInEntView) {
        // Success always leads to LoginActivity and closes this screen, and the model argument is
        // not read.
        startActivity(Intent(this@EnterpriseLoginActivity, LoginActivity::class.java))
        finish()
    }

    /**
     * 登录失败调用此方法
     */
    private fun showLoginFailed(errorString: String) {
        TipDialog.showToast(errorString, this)
    }

    // 登录按钮旋转动画
    private fun initRotateAnim(view: View):ObjectAnimator{
        return ObjectAnimator.ofFloat(view,"rotation",0f,360f).apply {
            duration = 800
            interpolator= LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    // 水平伸缩动画
    private fun scaleXAnim(from: Int, to: Int, view: View){
        Log.d("EntActivity","anim from: $from to: $to ")

        ValueAnimator.ofInt(from,to).run {
            // Each frame writes the animated int into layoutParams.width and assigns layoutParams
            // back so the view applies the new width.
            addUpdateListener {
                val currentWidth = animatedValue as Int
                view.run {
                    val layoutParams = this.layoutParams
                    layoutParams.width = currentWidth
                    this.layoutParams = layoutParams
                }
            }
            duration = 500
            start()
        }
    }

    /**
     * 登录相关动画
     */
    private fun loginStartAnim(inputLayout: ViewGroup, loginBtn: ImageButton, rotationAnim: ObjectAnimator){
        // Turning clicks off blocks repeated logins until loginErroAnim turns them back on.
        loginBtn.isClickable = false
        // The row shrinks to 1.25 times the button width in integer math, e.g. an 80 px button
        // gives 80*5/4 = 100 px.
        scaleXAnim(inputLayout.measuredWidth,loginBtn.width*5/4,inputLayout)
        loginBtn.setImageResource(R.drawable.ent_login_btn_loading)
        rotationAnim.start()
    }

    private fun loginErroAnim(inputLayout: ViewGroup, loginBtn: ImageButton, movingDistance: Int, rotationAnim: ObjectAnimator){
        loginBtn.isClickable = true
        if(rotationAnim.isRunning){
            // Cancelling leaves the current angle in animatedValue, e.g. 270f. A second animator
            // then turns the button from that angle back to 0 over 500 ms and restores the go icon
            // when the angle reads 0f.
            rotationAnim.cancel()
            Log.d("EntActivity",rotationAnim.animatedValue.toString())
            ObjectAnimator.ofFloat(loginBtn,"rotation",rotationAnim.animatedValue as Float,0f).apply {
                addUpdateListener {
                    if(animatedValue as Float == 0f){
                        loginBtn.setImageResource(R.drawable.ent_login_btn_go)
                    }
                }
                duration = 500
                interpolator = LinearInterpolator()
                start()
            }

        }
        // The row widens from its current width back to the width saved at the last press.
        scaleXAnim(inputLayout.measuredWidth,movingDistance,inputLayout)
    }

    /**
     * 自动登录
     */
    private fun initAutoLogin(){
        // The auto-login flag comes from the extra named default_enterprise_name and the prefilled
        // name from remindEnt; a blank name leaves the field untouched.
        val autoLogin = intent.getBooleanExtra("default_enterprise_name",false)
        val entName = intent.getStringExtra("remindEnt")
        if (StringUtil.isNotBlank(entName)) {
            val ent = findViewById<EditText>(R.id.ent_account)
            ent.setText(entName)
        }
        // An auto-login runs only if loginFormState then emits isAutoLogin = true, which the
        // observer in initViewAndActions handles.
        entLoginViewModel.start(autoLogin)
    }
}
