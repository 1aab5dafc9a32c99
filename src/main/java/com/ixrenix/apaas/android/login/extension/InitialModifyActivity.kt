/*
 * Screen that makes the user set a new password. The old password, a validation pattern and its
 * failure message arrive as intent extras. The two entered passwords are checked locally before
 * PasswordOperation.changePassword is called. On success the input group is swapped for a
 * confirmation group and btnType changes, so the same main button then logs out and closes the
 * screen. The back button logs out and finishes in either state.
 */
package com.ixrenix.apaas.android.login.extension

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.constraintlayout.widget.Group
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.PasswordOperation
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import java.util.regex.Pattern

class InitialModifyActivity : NavigationActivity() {

    private lateinit var pswInput: EditText
    private lateinit var pswConfirmInput: EditText

    private val MODIFY_PSW = 1
    private val CONFIRM_PSW = 2
    /**
     * Decides what the main button does; it starts as MODIFY_PSW and only showSuccessInfo moves it
     * to CONFIRM_PSW.
     */
    private var btnType = MODIFY_PSW

    private var oldPsw = ""

    /**
     * These stay empty when the matching intent extras are absent.
     */
    private var regex = ""
    private var tips = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial_modify)

        navigationBar.setTitle(getString(R.string.modify_psw_title))

        intent.getStringExtra("old_psw")?.let {
           oldPsw = it
        }

        intent.getStringExtra("regex")?.let {
            regex = it
        }

        intent.getStringExtra("tips")?.let {
            tips = it
        }

        pswInput = findViewById(R.id.new_psw_input)
        pswConfirmInput = findViewById(R.id.new_psw_confirm_input)

        findViewById<Button>(R.id.send_code_btn).setOnClickListener {
            when (btnType) {
                MODIFY_PSW -> {
                    modifyPwd()
                }

                CONFIRM_PSW -> {
                    LoginOperation(this).logout {
                        finish()
                    }
                }
            }
        }

        findViewById<Button>(R.id.back_to_main_btn).setOnClickListener {
            LoginOperation(this).logout {
                finish()
            }
        }
    }


    private fun modifyPwd() {
        // Checks run in this order: blank, equality, length, pattern. Equality compares the
        // untrimmed text, while length and pattern use the trimmed value, so "abcdef " and
        // "abcdef" count as different.
        if (!checkBlank()) {
            TipDialog.showSnackMsg(getString(R.string.login_not_blank).translate(), this)
            return
        }

        if (pswInput.text.toString() != pswConfirmInput.text.toString()) {
            TipDialog.showSnackMsg(getString(R.string.login_owd_not_same).translate(), this)
            return
        }

        val newPsw = pswInput.text.toString().trim()
        try {
            // Length is counted after trimming: 5 or 21 characters are rejected, and 6 through 20
            // continue.
            if (newPsw.length !in 6..20) {
                TipDialog.showSnackMsg(getString(R.string.modify_pwd).translate(), this)
                return
            }

            // find() succeeds if the pattern matches any part of the password, not the whole of
            // it. An invalid regex throws, and the catch below reports it with the length message.
            val p = Pattern.compile(regex)
            val m = p.matcher(newPsw)
            if (!m.find()) {
                TipDialog.showSnackMsg(tips.translate(), this)
                return
            }

            changePassword(oldPsw, newPsw)
        } catch (ex: Exception) {
            TipDialog.showSnackMsg(getString(R.string.modify_pwd).translate(), this)
        }
    }

    private fun checkBlank(): Boolean {
        if (pswInput.text.toString().trim() == "")
            return false

        if (pswConfirmInput.text.toString().trim() == "")
            return false

        return true
    }


    private fun changePassword(oldPsw: String, newPsw: String) {
        val psdOp = PasswordOperation()
        val progressDialog = ProgressDialog(
            this,
            resources.getString(R.string.app_loading_tip)
        )

        // The callback closes the progress dialog first and returns 0 on every path.
        psdOp.changePassword(false, oldPsw, newPsw) { result ->
            progressDialog.closeProgress()
            if (result.code == BizResult.noError) {
                showSuccessInfo()
            } else if (result.exception != null) {
                result.exception?.run {
                    // A cancelled task shows no message.
                    if (this is BizTaskCancelException)
                        return@changePassword 0
                    var msg: String? = message
                    // A null or empty exception message falls back to a fixed text.
                    if (msg == null || msg.isEmpty())
                        msg = "连接服务器失败,请检查网络"
                    TipDialog.showError(this@InitialModifyActivity, msg, null)
                }
            }
            0
        }
    }


    /**
     * Flips btnType so the shared button now logs out, and hides the back button, which would do
     * the same thing.
     */
    private fun showSuccessInfo() {
        findViewById<Group>(R.id.group_input).visibility = View.INVISIBLE
        findViewById<Group>(R.id.group_dialog).visibility = View.VISIBLE

        btnType = CONFIRM_PSW
        findViewById<Button>(R.id.send_code_btn).text = "返回登录页"
        findViewById<Button>(R.id.back_to_main_btn).visibility = View.GONE
    }
}
