/*
 * Password change screen with two modes, chosen by the intent's "type" extra: a normal change
 * (MODIFY_PWD, the default) and the change of an expired password (EXPIRED_PWD). Three text fields
 * feed one shared watcher that enables the commit button only when all of them are filled. Tapping
 * the button hides the keyboard and runs the validation method for the current mode, which shows a
 * snackbar and stops at the first failed check. Input that passes goes to PasswordOperation, whose
 * callback closes the progress dialog and shows either a success dialog or an error dialog.
 * Dismissing the success dialog posts "relogin" and finishes the screen.
 */
package com.ixrenix.apaas.android.login.extension;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrenix.apaas.android.quarora_app_login.R;
import com.ixrenix.apaas.servicese.BizResult;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException;
import com.ixrenix.apaas.servicese.loginmodule.PasswordOperation;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.ixrenix.apaas.utils.MultiLanguageKt.translate;

/*
 *   description:  修改密码界面
 */
public class ModifyPwdActivity extends NavigationActivity {
    private EditText oldText;
    private EditText newText;
    private EditText confirmText;
    private Button btnCommit;
    /**
     * Mode flag, read once in onCreate and checked on commit and on back.
     */
    private int type = MODIFY_PWD;

    public static final int MODIFY_PWD = 0;
    public static final int EXPIRED_PWD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);

        // Any value other than EXPIRED_PWD takes the normal change path on commit, because the
        // click handler tests only for EXPIRED_PWD.
        type = getIntent().getIntExtra("type", MODIFY_PWD);

        navigationBar.setTitle(translate("修改密码"));
        oldText = findViewById(R.id.edit_old_pwd);
        newText = findViewById(R.id.edit_new_pwd);
        confirmText = findViewById(R.id.edit_new_pwd_comfirm);
        btnCommit = findViewById(R.id.btn_commit);

        ((TextView) findViewById(R.id.modify_oldpwd)).setText(translate("旧密码"));
        ((TextView) findViewById(R.id.modify_newpwd)).setText(translate("新密码"));
        ((TextView) findViewById(R.id.modify_confirmpwd)).setText(translate("确认新密码"));

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSystemService may return null, hence the check. The decor view's window token
                // closes the keyboard whichever field has focus.
                final InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(ModifyPwdActivity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }

                if (type==EXPIRED_PWD){
                    modifyExpiredPwd();
                }else{
                    modifyPwd();
                }
            }
        });
        //设置提交按钮初始状态
        setSubmitBtnIsEnable();

        // One watcher serves all three fields and re-evaluates the whole form after any edit, so
        // the button state does not depend on which field changed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSubmitBtnIsEnable();
            }
        };

        oldText.addTextChangedListener(textWatcher);
        newText.addTextChangedListener(textWatcher);
        confirmText.addTextChangedListener(textWatcher);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In expired mode the stored token is cleared after the normal back handling, so leaving
        // without a new password drops the stored token. In normal mode, back leaves the token
        // alone.
        if(type == EXPIRED_PWD){
            TokenStore.INSTANCE.clear();
        }
    }

    /**
     * 设置提交按钮状态
     */
    private void setSubmitBtnIsEnable(){
        // Checks trimmed text, so a field holding only spaces counts as empty. The disabled button
        // is also dimmed to half opacity.
        if(StringUtil.isNotBlank(oldText.getText().toString().trim()) && StringUtil.isNotBlank(newText.getText().toString().trim()) && StringUtil.isNotBlank(confirmText.getText().toString().trim())){
            btnCommit.setEnabled(true);
            btnCommit.setAlpha(1.0f);
        } else {
            btnCommit.setEnabled(false);
            btnCommit.setAlpha(0.5f);
        }
    }

    /**
     * 修改过期密码时检验数据
     */
    private void modifyExpiredPwd() {
        // Checks run in a fixed order and the first failure wins: blank fields, confirmation
        // mismatch, new password equal to old, missing enterprise info, length, and then the
        // enterprise pattern.
        if (!checkBlank()) {
            TipDialog.Companion.showSnackMsg(translate(getString(R.string.login_not_blank)), this);
            return;
        }
        if (!newText.getText().toString().trim().equals(confirmText.getText().toString().trim())) {
            TipDialog.Companion.showSnackMsg(translate(getString(R.string.login_owd_not_same)), this);
            return;
        }
        String oldpwd = oldText.getText().toString().trim();
        String newpwd = newText.getText().toString().trim();
        // In expired mode the old password is not compared with a stored one; the only check is
        // that the new password differs from what was typed as the old one.
        if (oldpwd.equals(newpwd)) {
            TipDialog.Companion.showSnackMsg(translate(getString(R.string.modify_pwd_error)), this);
            return;
        }

        try{
            //检验修改的密码是否符合企业密码验证规则，验证通过即可提交
            LastLoginEntHistory lastEntInfo=UserInfoDB.getLastLoginEntInfo();
            if (lastEntInfo == null) {
                TipDialog.Companion.showSnackMsg(translate(getString(R.string.login_info_missing)), this);
                return;
            }
            // Length is counted after trimming and must be 6 to 20 characters inclusive; for
            // example, "12345" is rejected and "123456" passes.
            if (newText.getText().toString().trim().length() < 6 || newText.getText().toString().trim().length() > 20) {
                TipDialog.Companion.showSnackMsg(translate(getString(R.string.modify_pwd)), this);
                return;
            }
            else{
                if(StringUtil.isNotBlank(lastEntInfo.getCheckpwdexp())){
                    String changepwdtip="";
                    if(lastEntInfo.getChangepwdtip()!=null){
                        changepwdtip=lastEntInfo.getChangepwdtip();
                    }
                    // The enterprise rule applies only when a pattern is set. find() succeeds if
                    // any part of the password matches, so a pattern like \d accepts "abcdef1".
                    // Only a pattern anchored with ^ and $ constrains the whole password.
                    Pattern pattern = Pattern.compile(lastEntInfo.getCheckpwdexp());
                    Matcher matcher = pattern.matcher(newpwd);
                    boolean mark = matcher.find();
                    if(!mark) {
                        TipDialog.Companion.showSnackMsg(translate(changepwdtip), this);
                        return;
                    }
                }
                //修改过期密码
                changeExpiredPassword(oldText.getText().toString().trim(), newText.getText().toString().trim());
            }
        }catch (Exception e){
            // Any exception from the enterprise lookup, the regex compile (for example, a
            // malformed pattern) or starting the request ends here with the generic password-rule
            // message.
            TipDialog.Companion.showSnackMsg(translate(getString(R.string.modify_pwd)), this);
        }
    }

    /**
     * 修改密码时检验数据
     */
    private void modifyPwd() {
        if (!checkBlank()) {
            TipDialog.Companion.showSnackMsg(translate(getString(R.string.login_not_blank)), this);
            return;
        }
        if (!newText.getText().toString().trim().equals(confirmText.getText().toString().trim())) {
            TipDialog.Companion.showSnackMsg(translate(getString(R.string.login_owd_not_same)), this);
            return;
        }
        String password = "";
        try {
            // Reads the password saved at the last login, so the typed old password is checked
            // locally before any request is made.
            password = UserInfoDB.getLastLoginInfo().getPassword();
        } catch (UserInfoMissingException e) {
            e.printStackTrace();
            TipDialog.Companion.showSnackMsg(translate(getString(R.string.login_info_missing)), this);
        }

        // The trimmed input must equal the stored password exactly; the stored value itself is not
        // trimmed.
        if (!password.equals(oldText.getText().toString().trim())) {
            TipDialog.Companion.showSnackMsg(translate(getString(R.string.old_pwd_error)), this);
            return;
        }

        String newpwd = newText.getText().toString().trim();
        // After the previous check the first condition is already true, so this rejects a new
        // password that equals the stored one.
        if (password.equals(oldText.getText().toString().trim()) && password.equals(newpwd)) {
            TipDialog.Companion.showSnackMsg(translate(getString(R.string.modify_pwd_error)), this);
            return;
        }

        try{
            //检验修改的密码是否符合企业密码验证规则，验证通过即可提交
            LastLoginEntHistory lastEntInfo=UserInfoDB.getLastLoginEntInfo();
            if (lastEntInfo == null) {
                TipDialog.Companion.showSnackMsg(translate(getString(R.string.login_info_missing)), this);
                return;
            }
            if (newText.getText().toString().trim().length() < 6 || newText.getText().toString().trim().length() > 20) {
                TipDialog.Companion.showSnackMsg(translate(getString(R.string.modify_pwd)), this);
                return;
            }
            else{
                if(StringUtil.isNotBlank(lastEntInfo.getCheckpwdexp())){
                    String changepwdtip="";
                    if(lastEntInfo.getChangepwdtip()!=null){
                        changepwdtip=lastEntInfo.getChangepwdtip();
                    }
                    Pattern pattern = Pattern.compile(lastEntInfo.getCheckpwdexp());
                    Matcher matcher = pattern.matcher(newpwd);
                    boolean mark = matcher.find();
                    if(!mark) {
                        TipDialog.Companion.showSnackMsg(translate(changepwdtip), this);
                        return;
                    }
                }
                //调用api修改密码
                changePassword(oldText.getText().toString().trim(), newText.getText().toString().trim());
            }
        }catch (Exception e){
            TipDialog.Companion.showSnackMsg(translate(getString(R.string.modify_pwd)), this);
        }
    }

    private boolean checkBlank() {
        // Same trimmed-emptiness test that drives the button state. It is repeated here because
        // validation runs from the click handler.
        return !oldText.getText().toString().trim().equals("") && !newText.getText().toString().trim().equals("") && !confirmText.getText().toString().trim().equals("");
    }

    /**
     * Sends the change request. The callback first closes the progress dialog, whatever the
     * outcome.
     */
    private void changePassword(String oldPassword, String newPassword) {
        PasswordOperation passwordOperation = new PasswordOperation();
        ProgressDialog progressDialog = new ProgressDialog(this, this.getResources().getString(R.string.app_loading_tip));
        passwordOperation.changePassword(oldPassword, newPassword, result -> {
            progressDialog.closeProgress();
            if (result.getCode() == BizResult.Companion.getNoError()) {
                // Builds the success text from the pwdExpireDays entry. When that entry renders as
                // "-1", the text without a validity period is used instead. String.valueOf turns a
                // missing entry into "null", which keeps the first text.
                String string = "密码修改成功,有效期" + result.getData().get("pwdExpireDays") + "天,请重新登录";
                if ("-1".equals(String.valueOf(result.getData().get("pwdExpireDays")))) {
                    string = "密码修改成功,请重新登录";
                }

                // The relogin notice is posted and the screen finished only when the info dialog's
                // callback runs, not immediately on success.
                TipDialog.Companion.showInfo(this, string, type -> {
                    GlobalObservable.INSTANCE.postUpdate("relogin");
                    finish();
                    return null;
                });
            } else {
                // A failure with no exception, or one from a cancelled task, closes the progress
                // dialog and shows nothing more. Otherwise the exception message is shown, with a
                // network-error text used when the message is null or empty.
                if (result.getException() == null) {
                    return 0;
                }
                Exception e = result.getException();
                if (e instanceof BizTaskCancelException) {
                    return 0;
                }
                String errMsg = e.getMessage();
                if (errMsg == null || errMsg.isEmpty()) {
                    errMsg = "连接服务器失败,请检查网络";
                }
                TipDialog.Companion.showError(this, errMsg, null);
            }
            // The lambda returns 0 on every path.
            return 0;
        });
    }


    /**
     * Same flow as changePassword but calls changeExpiredPwd. The success and error handling are
     * identical, including the relogin notice on dismissal.
     */
    private void changeExpiredPassword(String oldPassword, String newPassword) {
        PasswordOperation passwordOperation = new PasswordOperation();
        ProgressDialog progressDialog = new ProgressDialog(this, this.getResources().getString(R.string.app_loading_tip));
        passwordOperation.changeExpiredPwd(oldPassword, newPassword, result -> {
            progressDialog.closeProgress();
            if (result.getCode() == BizResult.Companion.getNoError()) {
                String string = "密码修改成功,有效期" + result.getData().get("pwdExpireDays") + "天,请重新登录";
                if ("-1".equals(String.valueOf(result.getData().get("pwdExpireDays")))) {
                    string = "密码修改成功,请重新登录";
                }

                TipDialog.Companion.showInfo(this, string, type -> {
                    GlobalObservable.INSTANCE.postUpdate("relogin");
                    finish();
                    return null;
                });
            } else {
                if (result.getException() == null) {
                    return 0;
                }
                Exception e = result.getException();
                if (e instanceof BizTaskCancelException) {
                    return 0;
                }
                String errMsg = e.getMessage();
                if (errMsg == null || errMsg.isEmpty()) {
                    errMsg = "连接服务器失败,请检查网络";
                }
                TipDialog.Companion.showError(this, errMsg, null);
            }
            return 0;
        });
    }
}
