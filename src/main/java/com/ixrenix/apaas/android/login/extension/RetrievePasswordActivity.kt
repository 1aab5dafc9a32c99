/*
 * Guides a user through resetting a password by phone, using four pages (request code, confirm
 * code, set a new password, success) that each come from a ViewStub, inflated on first use and
 * shown one at a time. The "resetPwdStrategy" intent extra decides which page follows a successful
 * code request and what the success page says. sendCode and resetPassword call PasswordOperation
 * asynchronously behind a progress dialog whose cancel action cancels the operation, and transfer
 * routes each result to a success or error handler. A Timer drives a 60-second resend countdown
 * whose UI updates are posted to the main thread, and finish cancels it.
 */
package com.ixrenix.apaas.android.login.extension

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.servicese.loginmodule.PasswordOperation
import com.ixrenix.apaas.servicese.transfer
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

/**
 * 找回密码
 */
class RetrievePasswordActivity : NavigationActivity(), View.OnClickListener {

    /**
     * Shared by sendCode and resetPassword; the progress dialog's cancel action cancels whichever
     * request is running.
     */
    val passwordOperation = PasswordOperation()

    /**
     * Set by sendCodeCountdown and cleared when the countdown ends or the activity finishes.
     */
    var timer: Timer? = null

    /**
     * Bound when the first page is inflated, which onCreate always does, so sendCode and
     * resetPassword can read it later.
     */
    lateinit var phoneEdittext: EditText

    lateinit var notAvailableBtn: Button

    lateinit var sendCodeBtn: Button

    lateinit var phoneTv: TextView

    /**
     * Assigned when either the confirm-code page or the reset page is inflated, and resetPassword
     * reads it, so one of those pages must have been shown first.
     */
    lateinit var enterCodeEdittext: EditText

    lateinit var resendCodeBtn: Button

    lateinit var resetPasswrodBtn: Button

    /**
     * Each page root stays null until its stub is inflated; non-null means the page's views and
     * listeners are already bound.
     */
    private var retrievePassword1: View? = null

    private var retrievePassword2: View? = null

    private var retrievePassword3: View? = null

    private var successPage: View? = null

    lateinit var newPwd: EditText

    lateinit var newPwdConfirm: EditText

    lateinit var confirmPwdBtn: Button

    /**
     * Exists only on the reset page, so the countdown checks isInitialized before touching it.
     */
    lateinit var resendCodeBtnSide: Button

    lateinit var successHintText: TextView

    lateinit var gotoLoginBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retrieve_password)
        navigationBar.title = getString(R.string.retrieve_psw_title)
        switchToSendCodePage()
    }

    /**
     * 切换到第一个界面，获取验证码
     */
    private fun switchToSendCodePage() {
        retrievePassword2?.visibility = View.GONE
        retrievePassword3?.visibility = View.GONE
        successPage?.visibility = View.GONE
        if (null != retrievePassword1) {
            retrievePassword1?.visibility = View.VISIBLE
        } else {
            // A ViewStub can be inflated only once, hence the null check above; child views can be
            // looked up only after inflation.
            retrievePassword1 = findViewById<ViewStub>(R.id.stub_send_code).inflate()
            phoneEdittext = findViewById(R.id.phone_edittext)
            notAvailableBtn = findViewById(R.id.not_available_btn)
            sendCodeBtn = findViewById(R.id.send_code_btn)
            // Prefills the number from the "initPhone" extra, or leaves the field empty when the
            // extra is absent.
            phoneEdittext.setText(intent.getStringExtra("initPhone") ?: "")
            notAvailableBtn.setOnClickListener(this)
            sendCodeBtn.setOnClickListener(this)
        }
    }

    /**
     * 切换到确认验证码页面2
     */
    private fun switchToConfirmCodePage() {
        retrievePassword1?.visibility = View.GONE
        retrievePassword3?.visibility = View.GONE
        successPage?.visibility = View.GONE
        if (null != retrievePassword2) {
            retrievePassword2?.visibility = View.VISIBLE
        } else {
            retrievePassword2 = findViewById<ViewStub>(R.id.stub_confirm_code).inflate()
            phoneTv = findViewById(R.id.phone_tv)
            enterCodeEdittext = findViewById(R.id.enter_code_edittext)
            resendCodeBtn = findViewById(R.id.resend_code_btn)
            resendCodeBtn.setOnClickListener(this)
            resetPasswrodBtn = findViewById(R.id.reset_passwrod_btn)
            resetPasswrodBtn.setOnClickListener(this)
        }
    }

    private fun switchToResetPswPage() {
        retrievePassword1?.visibility = View.GONE
        retrievePassword2?.visibility = View.GONE
        successPage?.visibility = View.GONE
        if (null != retrievePassword3) {
            retrievePassword3?.visibility = View.VISIBLE
        } else {
            retrievePassword3 = findViewById<ViewStub>(R.id.stub_layout_modifypwd).inflate()// 修改密码布局
            newPwd = findViewById(R.id.new_psw_input)// 新密码
            newPwdConfirm = findViewById(R.id.new_psw_confirm_input)// 确认密码
            confirmPwdBtn = findViewById(R.id.reset_pwd_btn)// 重置密码按钮
            confirmPwdBtn.setOnClickListener(this)
            // Rebinds phoneTv and enterCodeEdittext to the views found by the same ids the
            // confirm-code page uses.
            phoneTv = findViewById(R.id.phone_tv)// 提示手机号码的显示
            enterCodeEdittext = findViewById(R.id.enter_code_edittext)// 验证码
            resendCodeBtnSide = findViewById(R.id.resend_code_btn_side)// 重新发送验证码按钮
            resendCodeBtnSide.setOnClickListener(this)
        }
    }


    /**
     * 切换到密码重置成功界面
     * expiredDays<=0 时不显示有效期
     */
    internal fun switchToSuccessPage(expiredDays: Int = -1) {
        // The default of -1 means no validity period is shown.
        retrievePassword1?.visibility = View.GONE
        retrievePassword2?.visibility = View.GONE
        retrievePassword3?.visibility = View.GONE
        if (null != successPage) {
            successPage?.visibility = View.VISIBLE
        } else {
            successPage = findViewById<ViewStub>(R.id.stub_layout_modify_success).inflate()
            successHintText = findViewById(R.id.tv_reset_success_hint)// 密码修改成功 提示
            // The hint is built only on first inflation; strategy "0" or any unknown value leaves
            // it empty.
            successHintText.text =  when (intent.getStringExtra("resetPwdStrategy")) {
                "0" -> {
                    ""
                }
                "1" -> {
                    // Masks an 11-character number: "13812345678" has indices 3 to 6 replaced,
                    // giving "138****5678". Other lengths are shown unmasked.
                    val phone = phoneEdittext.text.toString().let {
                        if (11 == it.length) {
                            it.replaceRange(3, 7, "****")
                        } else
                            it
                    }
                    if (expiredDays > 0) {
                        "您的登录密码已经发送到您${phone}的手机上,有效期${expiredDays}天,请注意查收"
                    } else {
                        "您的登录密码已经发送到您${phone}的手机上,请注意查收"
                    }
                }
                "2" -> {
                    if (expiredDays > 0) {
                        "您的密码已修改成功,有效期${expiredDays}天,请注意保管"
                    } else {
                        "您的密码已修改成功,请注意保管"
                    }
                }
                else -> {
                    ""
                }
            }
            gotoLoginBtn = findViewById(R.id.btn_go_to_login)
            gotoLoginBtn.setOnClickListener { //回到登录页面
                // Closing this activity returns to the previous screen.
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        // Both resend buttons reuse sendCode, which restarts the countdown on success.
        when (v.id) {
            R.id.not_available_btn -> { //无法获取验证码
                showTip(getString(R.string.retrieve_psw_alert_title_hint),getString(R.string.alert_reset_mobile_hint));
            }
            R.id.send_code_btn -> { //发送验证码, 前往第2个页面
                sendCode()
            }
            R.id.reset_passwrod_btn -> { //确认验证码, 重置密码
                resetPassword()
            }
            R.id.resend_code_btn, R.id.resend_code_btn_side -> { //重新发送验证码
                sendCode()
            }
            R.id.reset_pwd_btn -> {
                modifyPassword()
            }
        }
    }

    private fun modifyPassword() {
        // A missing "regex" or "tips" extra becomes an empty string, and a blank regex disables
        // the pattern check.
        val regex = if (intent.getStringExtra("regex") != null) {
            intent.getStringExtra("regex")
        } else {
            ""
        }
        val tips = if (intent.getStringExtra("tips") != null) {
            intent.getStringExtra("tips")
        } else {
            ""
        }
        // Checks run in a fixed order: non-blank, then fields equal, then length, then regex. The
        // first failure shows a toast and stops.
        if (!checkBlank()) { //非空检验
            TipDialog.showToast(getString(R.string.login_not_blank),this)
            return
        } else if (newPwd.text.toString() != newPwdConfirm.text.toString()) { //确认密码是否一致
            TipDialog.showToast(getString(R.string.login_owd_not_same),this)
            return
        }
        // Equality was compared on the untrimmed text, but the password that is checked and sent
        // is trimmed.
        val password = newPwd.text.toString().trim()
        // An invalid regex from the extras throws inside this try, and the catch shows the generic
        // password-rule toast.
        try {
            // The length must be between 6 and 20 inclusive.
            if (password.length !in 6..20) { //长度限制
                TipDialog.showToast(getString(R.string.modify_pwd),this)
                return
            }
            //特殊字符限制
            if (null != regex && !regex.isBlank() && !Pattern.compile(regex).matcher(password).find()) {
                // The regex is tested with find(), so a match anywhere is enough: "[0-9]" accepts
                // "abcdef1". On failure the "tips" extra is shown.
                TipDialog.showToast(tips ?: "",this)
                return
            }
            // Passes the validated password, whereas the confirm-code page's button calls
            // resetPassword with null.
            resetPassword(password)
        } catch (e: Exception) {
            TipDialog.showToast(getString(R.string.modify_pwd),this)
            return
        }

    }

    private fun checkBlank(): Boolean {
        // Whitespace-only input counts as blank.
        return newPwd.text.toString().trim() != "" && newPwdConfirm.text.toString().trim() != ""
    }

    override fun finish() {
        super.finish()
        // Stops the countdown so it no longer posts updates after the activity closes.
        timer?.cancel()
        timer = null
    }

    private fun sendCode() {
        // Without a number, no request is made and no progress dialog opens.
        if (StringUtil.isBlank(phoneEdittext.text.toString())) {
            var toast = Toast.makeText(this, "", Toast.LENGTH_SHORT)
            toast.setText(getString(R.string.retrieve_psw_missing_mobile_hint))
            toast.show()
            return
        }
        openProgress(resources.getString(R.string.app_loading_tip)) { passwordOperation.cancel(); 0 }
        passwordOperation.getVerifyCode(phoneEdittext.text.toString(), true) {
            closeProgress()
            // transfer splits the result into the success branch and the error branch, which shows
            // the message.
            it.transfer({
                sendCodeSuccessed()
            }, { msg, _ ->
                showError(msg)
            })
        }
    }

    internal fun sendCodeSuccessed() {
        // Strategy "1" goes to the confirm-code page and "2" to the reset page; "0" or any other
        // value stays on the current page.
        when (intent.getStringExtra("resetPwdStrategy")) {
            "0" ->
                { }
            "1" ->
                    switchToConfirmCodePage()
            "2" ->
                    switchToResetPswPage()
        }
        val phone = phoneEdittext.text.toString().let {
            if (11 == it.length) {
                it.replaceRange(3, 7, "****")
            } else
                it
        }
        // phoneTv exists only after page two or three has been inflated, so the guard covers
        // strategies that never leave page one.
        if (this::phoneTv.isInitialized) phoneTv.text = "验证码已成功发送至您${phone}的手机"
        TipDialog.showToast(getString(R.string.retrieve_psw_send_vc_success_hint),this);
        // The countdown starts after every successful send, whatever the strategy.
        sendCodeCountdown()
    }

    private fun sendCodeCountdown() {
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            // The counter is decremented before display and the first run has no delay, so the
            // buttons show 59 first and 0 on the 60th tick.
            var secondsLeft: Int = 60
            override fun run() {
                secondsLeft -= 1
                // TimerTask runs on the Timer's background thread, so all view changes are posted
                // to the main thread.
                Dispatcher.main {
                    // On the 61st tick secondsLeft is -1, which falls outside 0..59. That ends the
                    // countdown and re-enables both buttons.
                    if (secondsLeft !in 0..59) {
                        timer?.cancel()
                        timer = null

                        if (this@RetrievePasswordActivity::resendCodeBtn.isInitialized) {
                            var hint = getString(R.string.retrieve_psw_vc_hint)
                            resendCodeBtn.setTextColor(Color.parseColor("#417AE7"))
                            resendCodeBtn.isEnabled = true
                            resendCodeBtn.text = hint;
                        }
                        if (this@RetrievePasswordActivity::resendCodeBtnSide.isInitialized) {
                            var hint = getString(R.string.retrieve_psw_vc_hint_side)
                            resendCodeBtnSide.setTextColor(Color.parseColor("#417AE7"))
                            resendCodeBtnSide.isEnabled = true
                            resendCodeBtnSide.text = hint;
                        }
                        // Skips the countdown drawing below once the buttons have been re-enabled.
                        return@main
                    }
                    // While counting, each existing button is disabled and greyed, and shows the
                    // seconds left.
                    if (this@RetrievePasswordActivity::resendCodeBtn.isInitialized) {
                        var hint = "${secondsLeft}s后可重新获取"
                        resendCodeBtn.setTextColor(resources.getColor(R.color.col_line))
                        resendCodeBtn.isEnabled = false
                        resendCodeBtn.text = hint;
                    }
                    if (this@RetrievePasswordActivity::resendCodeBtnSide.isInitialized) {
                        var hint = "${secondsLeft}s"
                        resendCodeBtnSide.setTextColor(resources.getColor(R.color.col_line))
                        resendCodeBtnSide.isEnabled = false
                        resendCodeBtnSide.text = hint;
                    }
                }
            }
        }, 0, 1000)
    }

    private fun resetPassword(newPwd:String? = null) {
        openProgress(resources.getString(R.string.app_loading_tip)) { passwordOperation.cancel(); 0 }

        // newPwd is null when the request comes from the confirm-code page and the validated
        // password when it comes from the reset page.
        passwordOperation.retrievePassword(phoneEdittext.text.toString(), enterCodeEdittext.text.toString(), newPwd) {
            closeProgress()
            // The days value passed on here controls whether the success text shows a validity
            // period, which it does only when greater than zero.
            it.transfer({ days ->
                switchToSuccessPage(days!!)
            }, { msg, _ ->
                showError(msg)
            })
        }
    }
}
