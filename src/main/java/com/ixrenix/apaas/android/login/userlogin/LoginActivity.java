/*
 * Runs the user sign-in screen for an enterprise that was chosen earlier, with
 * account-and-password login and mobile SMS-code login. onCreate loads the stored enterprise
 * record and the last login entry, and goes back to the enterprise screen when no enterprise
 * record exists. The first onResumeLoadData runs a forced-upgrade check, then an enterprise login
 * when a tenant code is stored, then builds the views and tries automatic login. Manual login
 * checks the input and the network before calling LoginOperation. On success it opens
 * SplashActivity and finishes; on failure it shows an error alert.
 */
package com.ixrenix.apaas.android.login.userlogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity;
import com.ixrenix.apaas.android.login.entlogin.skin.TempSkinController;
import com.ixrenix.apaas.android.login.extension.InitialModifyActivity;
import com.ixrenix.apaas.android.login.extension.ModifyPwdActivity;
import com.ixrenix.apaas.android.login.extension.RetrievePasswordActivity;
import com.ixrenix.apaas.android.login.extension.SplashActivity;
import com.ixrenix.apaas.android.login.userlogin.data.UserConfig;
import com.ixrenix.apaas.android.quarora_app_login.R;
import com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager;
import com.ixrenix.apaas.servicese.BizResult;
import com.ixrenix.apaas.servicese.BizTResult;
import com.ixrenix.apaas.servicese.Tracing;
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe;
import com.ixrenix.apaas.servicese.flyeye.utils.Wifi;
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation;
import com.ixrenix.apaas.servicese.loginmodule.LoginOperationConst;
import com.ixrenix.apaas.servicese.loginmodule.PasswordOperation;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginInfoHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException;
import com.ixrenix.apaas.servicese.openauth.OpenAuthHelper;
import com.ixrenix.apaas.servicese.webbrowser.InitKey;
import com.ixrenix.apaas.servicese.webbrowser.WebBrowserActivity;
import com.ixrenix.apaas.servicese.webbrowser.jsbridge.WebAuthLogin;
import com.ixrenix.apaas.utils.DeviceUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.utils.reachable.Reachable;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.activity.NoNavigationActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends NoNavigationActivity {
    /**
     * These are the two values userLoginMode can take. judgeForgotPswVisible compares the mode
     * with the literal 1, and initView copies the stored login type straight into userLoginMode,
     * so stored types are read as these same codes.
     */
    private static final int LOGIN_BY_PSW = 1;
    private static final int LOGIN_BY_SMS = 2;

    public static final String TAG = "LoginActivity";

    private ConstraintLayout contentLayout;
    //账号密码
    private Group normalLoginGroup;
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button forgotPswBtn;
    // 手机验证码登录
    private Group mobileVerifyLayout;
    private EditText mobileEdit;
    private EditText verifycodeEdit;
    private Button verifycodeBtn;

    private ImageView customLogo;
    private ImageView customBg;
    private Button changeBtn;
    private Button loginBtn;
    TextView moreSetting;
    TextView onlineService;
    /**
     * Created in initLoginViews only after initView has found verifycodeBtn. getVerifyCode posts
     * the countdown to it, so it exists only once the views are built.
     */
    private LocalHandler localHandler;

    /**
     * Created in initBaseInfo and shared by enterprise, password, SMS and position login. The
     * progress-dialog cancel callbacks and onBackPressed cancel its running request.
     */
    private LoginOperation loginOperation;

    /**
     * Starts in password mode. initView overwrites it with the stored login type, and forces
     * password mode back when the enterprise does not allow SMS login.
     */
    private int userLoginMode = LOGIN_BY_PSW;
    /**
     * Stored enterprise configuration. initBaseInfo leaves the activity when it is null, and the
     * later methods read it without a null check.
     */
    private LastLoginEntHistory lastLoginEntRecord;
    /**
     * Last saved login entry. It is null when none is stored or when reading it throws
     * UserInfoMissingException.
     */
    private LastLoginInfoHistory lastLoginInfoTable;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // When no enterprise record is stored, initBaseInfo has already started the enterprise
        // screen and finished this one, so nothing else is set up here.
        if (!initBaseInfo()) {
            return;
        }
    }

    @Override
    public void onResumeLoadData(boolean isFirst) {
        // Only the first resume does the loading work. Later resumes return at once, so the views
        // and auto-login are not rebuilt.
        if(!isFirst){
            return;
        }
        SlientUpgradeManager slientUpgradeManager = SlientUpgradeManager.INSTANCE;
        // The progress dialog stays up while the upgrade check runs. The callback closes it before
        // initEntConfig, which may open its own progress dialog.
        openProgress(getResources().getString(R.string.login_page_loading));
        slientUpgradeManager.autoForceUpgrade(LoginActivity.this,()->{
            closeProgress();
            initEntConfig();
            return null;
        });

    }

    private void initLoginViews(){
        // The order matters: initView looks up verifycodeBtn, which LocalHandler then keeps
        // through a weak reference for the countdown.
        initView();
        initOpenAuthView();
        localHandler = new LocalHandler(this, verifycodeBtn);
    }

    private boolean initBaseInfo() {
        loginOperation = new LoginOperation(this);
        LoginOperation.Companion.forceLogoutIfNeed();
        // 获取暂存的企业配置信息
        lastLoginEntRecord = UserInfoDB.getLastLoginEntInfo();
        // 1 配置日志
        if (lastLoginEntRecord != null) {
            // The account probe carries only the enterprise name; every other field is passed as
            // an empty string.
            APaaSAccountProbe accountProbe = new APaaSAccountProbe(lastLoginEntRecord.entName,
                    "", "",
                    "", "", "",
                    "", "");
            FlyEye.INSTANCE.setAccountProbe(accountProbe);
        }
        // 获取上一次登录的信息
        try {
            lastLoginInfoTable = UserInfoDB.getLastLoginInfo();
        } catch (UserInfoMissingException e) {
            // A missing entry is treated as no previous login. The fields then stay empty and
            // automatic password login is skipped.
            e.printStackTrace();
            lastLoginInfoTable = null;
        }
        // The enterprise record is checked after the probe and last-login reads. Without it,
        // backToEntLoginActivity clears stored user data and leaves, and false tells onCreate to
        // stop.
        if (lastLoginEntRecord == null) {
            Toast.makeText(this, getString(R.string.failed_get_ent_info), Toast.LENGTH_SHORT).show();
            backToEntLoginActivity();
            return false;
        }
        return true;
    }

    private void initView() {

        ImageButton backBtn = findViewById(R.id.back_to_ent_login_btn);
        backBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
               backToEntLoginActivity();
            }
        });
        tvVersion = findViewById(R.id.tv_version);
        // The label is the translated app name, then " V", then the first element of the client
        // version array.
        tvVersion.setText(MultiLanguageKt.translate(getString(R.string.app_name)) + " V" + DeviceUtil.Companion.getClientVersion()[0]);
        normalLoginGroup = findViewById(R.id.normal_login_group);
        accountEdit =  findViewById(R.id.login_tv_account);
        passwordEdit = findViewById(R.id.login_tv_pwd);
        forgotPswBtn = findViewById(R.id.forgot_password_btn);
        mobileVerifyLayout = findViewById(R.id.mobile_verify_group);
        mobileEdit = findViewById(R.id.login_tv_mobile);
        verifycodeEdit = findViewById(R.id.login_tv_code);
        verifycodeBtn = findViewById(R.id.login_verify_code);
        changeBtn = findViewById(R.id.login_change_button);
        customLogo = findViewById(R.id.custom_logo);
        customBg = findViewById(R.id.bg_login_img);
        contentLayout = findViewById(R.id.login_page_content);
        verifycodeBtn.setText(MultiLanguageKt.translate(getResources().getString(R.string.send_verifycode_login)));
        loginBtn =  findViewById(R.id.login_btn);

        verifycodeBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String mobile = mobileEdit.getText().toString().trim();
                getVerifyCode(mobile);
            }
        });
        changeBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                changeLoginTypeBtn();
            }
        });
        loginBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Each tap runs the forced-upgrade check again, and doLogin is called only from
                // its callback, so login waits for the check.
                SlientUpgradeManager.INSTANCE.autoForceUpgrade(LoginActivity.this,()->{
                    doLogin();
                    return null;
                });
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        verifycodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        accountEdit.setHint( MultiLanguageKt.translate(getString(R.string.inputAccHint)));
        passwordEdit.setHint( MultiLanguageKt.translate(getString(R.string.inputPwdHint)));
        mobileEdit.setHint( MultiLanguageKt.translate(getString(R.string.inputMobileHint)));
        verifycodeEdit.setHint( MultiLanguageKt.translate(getString(R.string.inputVerifyCodeHint)));
        loginBtn.setText(MultiLanguageKt.translate(getString(R.string.login_page_login)));
        // Focus is cleared and the cursor is moved to the end of any restored text, so the screen
        // opens without an active field.
        accountEdit.clearFocus();
        accountEdit.setSelection(accountEdit.getText().length());
        mobileEdit.setSelection(mobileEdit.getText().length());
        mobileEdit.clearFocus();
        passwordEdit.clearFocus();

        // 客服中心
        onlineService = findViewById(R.id.login_tv_onlineservice);
        onlineService.setText(MultiLanguageKt.translate("在线客服"));
        onlineService.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showServiceSetting();
            }
        });
        // 更多设置
        moreSetting = findViewById(R.id.login_tv_more);
        moreSetting.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showLoginMoreSetting();
            }
        });
        //忘记密码
        forgotPswBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                gotoForgotPasswordActivity();
            }
        });

        // The restored account fills both the account field and the mobile field, so SMS login
        // reuses the stored account as the phone number.
        if (lastLoginInfoTable != null) {  //加载上次录入的登录信息
            userLoginMode = lastLoginInfoTable.getLoginType();
            accountEdit.setText(lastLoginInfoTable.getAccount());
            passwordEdit.setText(lastLoginInfoTable.getPassword());
            mobileEdit.setText(lastLoginInfoTable.getAccount());
        }
        // The mode switch button shows only when the enterprise supports SMS login. Its label
        // names the other mode: in password mode it offers SMS-code login.
        if (lastLoginEntRecord.supportsmslogin == true) {
            changeBtn.setVisibility(View.VISIBLE);
            if (userLoginMode == LOGIN_BY_PSW) {
                changeBtn.setText(MultiLanguageKt.translate(getResources().getString(R.string.mobile_smscode_login)));
                normalLoginGroup.setVisibility(View.VISIBLE);
                mobileVerifyLayout.setVisibility(View.GONE);
            } else {
                changeBtn.setText(MultiLanguageKt.translate(getResources().getString(R.string.acc_pwd_login)));
                normalLoginGroup.setVisibility(View.GONE);
                mobileVerifyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            userLoginMode = LOGIN_BY_PSW;
            changeBtn.setVisibility(View.GONE);
            mobileVerifyLayout.setVisibility(View.GONE);
            normalLoginGroup.setVisibility(View.VISIBLE);
        }
        // This runs after the mode is final, because the forgot-password button depends on the
        // mode.
        judgeForgotPswVisible();
        if (lastLoginEntRecord.logo != null && !lastLoginEntRecord.logo.isEmpty()) {
            Glide.with(LoginActivity.this).load(lastLoginEntRecord.logo).into(customLogo);
        }
        if (lastLoginEntRecord.background != null && !lastLoginEntRecord.background.isEmpty()) {
            // bgImageViewContentMode "0" gives FIT_XY, "1" gives FIT_CENTER and "2" gives
            // CENTER_CROP. A null value or any other value, for example "3", falls back to FIT_XY.
            if (lastLoginEntRecord.bgImageViewContentMode != null) {
                ImageView.ScaleType scaleType = null;
                switch (lastLoginEntRecord.bgImageViewContentMode) {
                    case "0":
                        scaleType = ImageView.ScaleType.FIT_XY;
                        break;
                    case "1":
                        scaleType = ImageView.ScaleType.FIT_CENTER;
                        break;
                    case "2":
                        scaleType = ImageView.ScaleType.CENTER_CROP;
                        break;
                    default:
                        break;
                }
                if (scaleType != null) {
                    if (scaleType == ImageView.ScaleType.FIT_CENTER) {
                        customBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                        customBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        customBg.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                } else {
                    customBg.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            } else {
                customBg.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // The bundled bg_login image shows until the remote background has loaded into
            // customBg.
            Glide.with(LoginActivity.this).load(lastLoginEntRecord.background).placeholder(R.drawable.bg_login).into(customBg);
        }
        // Skin styling and the touch handler on the version label are applied last, because they
        // need every view field to be found already.
        customLoginViews();
        initConfig();
    }

    private void initOpenAuthView(){
        ViewGroup openAuthEntry = findViewById(R.id.login_openauth_container);

        OpenAuthHelper openAuthHelper = OpenAuthHelper.INSTANCE;
        openAuthHelper.renderEntry(LoginActivity.this, (openAuthBean, view) -> {
            // Each entry view is 120 by 120 pixels with a 20-pixel end margin. Views are appended
            // to the container in the order renderEntry delivers them.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(120, 120);
            layoutParams.setMarginEnd(20);
            openAuthEntry.addView(view, layoutParams);
            view.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, WebBrowserActivity.class);
                    intent.putExtra(InitKey.INSTANCE.getTitle(),"第三方授权认证登录");
                    intent.putExtra(InitKey.INSTANCE.getIndex(),openAuthBean.getLoginurl());
                    // The browser opens the entry's login URL and is started for a result under
                    // the WebAuthLogin request code.
                    startActivityForResult(intent, WebAuthLogin.SuccessedJumpKey.INSTANCE.getRequestCode());
                }
            });
            return null;
        });
    }

    private void initEntConfig(){
        // Enterprise login runs only for a non-empty tenant code, and the code is stored first.
        // Otherwise the stored tenant code is cleared and the views are built at once, with no
        // network call.
        if (lastLoginEntRecord != null && lastLoginEntRecord.tenantcode != null && !lastLoginEntRecord.tenantcode.isEmpty()) {
            UserInfo.Companion.storeEntTenantCode(lastLoginEntRecord.tenantcode);
            openProgress(getResources().getString(R.string.login_page_loading));
            loginOperation.entLogin(lastLoginEntRecord, ()->{
                // The enterprise-login callback can arrive after the activity is destroyed; in
                // that case no views are built and no auto-login starts.
                if (!isDestroyed()) {
                    initLoginViews();
                    closeProgress();
                    initAutoLogin();
                }
                 return null;
            });
        } else {
            UserInfo.Companion.clearTenantCode();
            initLoginViews();
            initAutoLogin();
        }
    }

    private void initAutoLogin() {
        // A position-login URL in the launching intent takes priority over auto-login. The method
        // returns as soon as that request has started.
        String navigationUrl = getIntent().getStringExtra(LoginOperationConst.Companion.getPositionLogin());
        if (!TextUtils.isEmpty(navigationUrl)) {
            openProgress(getResources().getString(R.string.login_page_loading));
            loginOperation.positionLogin(navigationUrl, null, it -> {
                closeProgress();
                operateloginResult(it);
                return 0;
            });
            return;
        }
        if (LoginOperationConst.Companion.isAutoLogin()) {
            if (userLoginMode == LOGIN_BY_PSW) {
                // Auto password login needs a stored account and password that are both non-empty.
                // It sends the field text, which initView filled from that same stored entry,
                // along with the verifyPwd and modifyPwd callbacks.
                if (lastLoginInfoTable != null && !lastLoginInfoTable.getAccount().isEmpty() && !lastLoginInfoTable.getPassword().isEmpty()) {
                    openProgress(getResources().getString(R.string.login_page_loading));
                    // encryptpwd defaults to "0" when the enterprise value is null or empty. For
                    // example, null becomes "0", while "1" is sent as it is.
                    String encryptpwd = (lastLoginEntRecord.encryptpwd != null && !"".equals(lastLoginEntRecord.encryptpwd)) ? lastLoginEntRecord.encryptpwd : "0";
                    LoginActivity current = this;
                    loginOperation.login(accountEdit.getText().toString(), passwordEdit.getText().toString(), lastLoginEntRecord.entName, true, encryptpwd,
                            () -> verifyPwd(passwordEdit.getText().toString()),
                            () -> current.modifyPwd(),
                            it -> { closeProgress(); operateloginResult(it); return 0; });
                }
            } else {
                openProgress(getResources().getString(R.string.login_page_loading));
                // Auto SMS login sends the restored phone number with an empty verification code
                // and the auto flag set to true.
                loginOperation.smsLogin(mobileEdit.getText().toString(), "", true, it -> { closeProgress(); operateloginResult(it); return 0;});
            }
        }
    }

    private void judgeForgotPswVisible() {
        // The button shows only in password mode (1 is LOGIN_BY_PSW) and when the reset strategy
        // is not "0". A null strategy also counts as not "0", so the button is shown.
        if (!"0".equals(lastLoginEntRecord.resetPwdStrategy) && userLoginMode == 1) {
            forgotPswBtn.setVisibility(View.VISIBLE);
        } else {
            forgotPswBtn.setVisibility(View.GONE);
        }
    }

    private void customLoginViews(){
        try {
            // Only the "red" skin changes anything; any other skin keeps the layout defaults. An
            // exception at any step is printed, and the steps after it are skipped.
            if (TempSkinController.INSTANCE.getCurrentSkin().equals("red")) {
                setEditTextCursorColor(accountEdit, getResources().getColor(R.color.login_edit_cursor_color_red));
                setEditTextCursorColor(mobileEdit, getResources().getColor(R.color.login_edit_cursor_color_red));
                setEditTextCursorColor(passwordEdit, getResources().getColor(R.color.login_edit_cursor_color_red));
                setEditTextCursorColor(verifycodeEdit, getResources().getColor(R.color.login_edit_cursor_color_red));
                accountEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_input_selector_red));
                mobileEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_input_selector_red));
                passwordEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_input_selector_red));
                accountEdit.setTextColor(getResources().getColor(R.color.login_text_color_red));
                mobileEdit.setTextColor(getResources().getColor(R.color.login_text_color_red));
                passwordEdit.setTextColor(getResources().getColor(R.color.login_text_color_red));
                accountEdit.setHintTextColor(getResources().getColor(R.color.login_text_color_red));
                mobileEdit.setHintTextColor(getResources().getColor(R.color.login_text_color_red));
                passwordEdit.setHintTextColor(getResources().getColor(R.color.login_text_color_red));
                moreSetting.setTextColor(getResources().getColor(R.color.login_text_color_red));
                onlineService.setTextColor(getResources().getColor(R.color.login_text_color_red));
                loginBtn.setBackground(getResources().getDrawable(R.drawable.unlogin_selector_red));
                loginBtn.setTextColor(getResources().getColor(R.color.white));
                moreSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_selector, 0);
                accountEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_main_red, 0, 0, 0);
                passwordEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_lock_red, 0, 0, 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 通过反射修改输入框光标颜色
     */
    @Deprecated
    private void setEditTextCursorColor(EditText editText, @ColorInt int color) {
        /*
         * 获取光标设置属性 mCursorDrawableRes
         *
         */
        try {
            // Both branches read the cursor drawable resource id from TextView, tint that drawable
            // with SRC_IN so it keeps its shape but takes the given color, and write it into the
            // editor. From P on, the editor keeps one drawable in mDrawableForCursor. Before P,
            // mCursorDrawable holds an array, filled here with the same tinted drawable twice. Any
            // reflection failure is printed and leaves the default cursor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                fCursorDrawableRes.setAccessible(true);
                int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
                Field fEditor = TextView.class.getDeclaredField("mEditor");
                fEditor.setAccessible(true);
                Object editor = fEditor.get(editText);
                Drawable drawable = ContextCompat.getDrawable(editText.getContext(),
                        mCursorDrawableRes);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                Field fCursorDrawable = editor.getClass().getDeclaredField(
                        "mDrawableForCursor");
                fCursorDrawable.setAccessible(true);
                fCursorDrawable.set(editor, drawable);
            } else {
                Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                fCursorDrawableRes.setAccessible(true);
                int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);//取该属性的原始值
                Field fEditor = TextView.class.getDeclaredField("mEditor");
                fEditor.setAccessible(true);
                Object editor = fEditor.get(editText);
                Drawable drawable = ContextCompat.getDrawable(editText.getContext(),
                        mCursorDrawableRes);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                Drawable[] drawables = {drawable, drawable};
                Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
                fCursorDrawable.setAccessible(true);
                fCursorDrawable.set(editor, drawables);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void gotoForgotPasswordActivity() {
        Intent intent = new Intent(this, RetrievePasswordActivity.class);
        //若输入框内有手机号，则传递给重置密码页面
        if (isMobileNumber(accountEdit.getText().toString().trim())) {
            intent.putExtra("initPhone", accountEdit.getText().toString().trim());
        }
        // The password regex, the tip text and the reset strategy are passed on unchanged from the
        // enterprise record.
        intent.putExtra("regex", lastLoginEntRecord.checkpwdexp);
        intent.putExtra("tips", lastLoginEntRecord.changepwdtip);
        intent.putExtra("resetPwdStrategy", lastLoginEntRecord.resetPwdStrategy);
        startActivity(intent);
    }

    private void showServiceSetting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The item index decides the action. Items 0 and 1 open screens looked up by class name at
        // run time; if the class is absent, ClassNotFoundException is printed and nothing opens.
        // Item 2 dials the hot line, and any later item shows the under-development toast.
        List<String> featureList = MultiLanguageKt.translate(getResources().getStringArray(R.array.service_moresetting));
        builder.setItems(featureList.toArray(new String[]{""}), (di, i) -> {
            switch (i) {
                case 0:
                    //支持中心
                    try {
                        Intent intent = new Intent(LoginActivity.this, Class.forName("com.ixrenix.quarora.apaas.ui.activity.SupportCenterActivity"));
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        Intent intent = new Intent(LoginActivity.this, Class.forName("com.ixrenix.quarora.apaas.ui.activity.OnlineServiceActivity"));
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    //拨打热线电话
                    DeviceUtil.Companion.call(LoginActivity.this, getString(R.string.page_about_hot_line_num));
                    break;
                default:
                    Toast.makeText(LoginActivity.this, "该功能开发中，敬请期待！", Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }

    private void showLoginMoreSetting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Unlike the service menu, these labels are not translated. Item 0 dials the hot line, and
        // every other item shows the under-development toast.
        ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.login_moresetting)));
        builder.setItems(arrayList.toArray(new String[]{""}), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    DeviceUtil.Companion.call(LoginActivity.this, getString(R.string.page_about_hot_line_num));
                } else {
                    Toast.makeText(LoginActivity.this, "该功能开发中，敬请期待！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }

    private void refreshLanguage() {
        // Hints are translated again only for fields whose trimmed text is empty. The login button
        // label is always translated again.
        if (accountEdit.getText().toString().trim().equals("")) {
            accountEdit.setHint(MultiLanguageKt.translate(getString(R.string.inputAccHint)));
        }
        if (passwordEdit.getText().toString().trim().equals("")) {
            passwordEdit.setHint(MultiLanguageKt.translate(getString(R.string.inputPwdHint)));
        }
        loginBtn.setText(MultiLanguageKt.translate(getResources().getString(R.string.login_page_login)));
    }

    /**
     * 点击登录触发
     */
    public void doLogin() {
        // The soft keyboard is hidden first, using the window token of accountEdit; all the fields
        // share one window.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
        String username = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        String verifycode = verifycodeEdit.getText().toString().trim();
        // Inputs are trimmed, then checked for blanks by mode. For example, in password mode an
        // account of only spaces shows the input tip and sends nothing.
        if (userLoginMode == LOGIN_BY_PSW) {
            if (StringUtil.isBlank(username) || StringUtil.isBlank(password)) {
                showError(MultiLanguageKt.translate(getString(R.string.login_page_input_tib)));
                return;
            } else {
                doLogin(username, password, lastLoginEntRecord.entName);
            }
        } else {
            if (StringUtil.isBlank(mobile) || StringUtil.isBlank(verifycode)) {
                showError(MultiLanguageKt.translate(getString(R.string.login_page_input_tib2)));
                return;
            } else {
                // Manual SMS login passes auto as false; automatic SMS login in initAutoLogin
                // passes true.
                doSMSLogin(mobile, verifycode, false);
            }
        }
    }

    /**
     * 登录请求
     */
    void doLogin(String account, String password, String ent) {
        //1 检查网络是否正常
        if (!Reachable.INSTANCE.isNetworkAvailable()) {
            // 离线登录控制
            final UserConfig userConfig = UserConfig.load.loadUserConfig(account);
            // 获取离线设置
            long offlineSetting = userConfig.longForKey("offlineset");
            // 获取记录的时间
            Long time = UserInfoDB.getLastLoginUpdateTime(account);
            // offlineset is in minutes, because it is multiplied by 60 and compared with the
            // seconds since the last login. With offlineset 30 and a login 20 minutes ago, 1200 ≤
            // 1800 and the retry dialog shows. A login 40 minutes ago gives 2400 > 1800 and a
            // plain error. A zero setting or zero time gives the plain error. No branch logs in
            // offline.
            if (offlineSetting > 0 && time > 0) {
                // 距上次登录的时间，以秒算
                long diff = (new Date().getTime() - time) / 1000;
                if (diff <= offlineSetting * 60) {
                    // 仍在离线有效期内，提示重试
                    showTip("询问","当前网络不稳定，请检查网络后重新登录！","重试","取消","",(type)->{
                        if(type == TipDialog.ButtonType.NEGATIVE){
                          //none
                        }else if(type == TipDialog.ButtonType.POSITIVE){
                            // Retry calls doLogin again, so the network check runs again before
                            // any request; the negative button just closes the dialog.
                            doLogin(account, password, ent);
                        }
                        return null;
                    });
                } else {
                    // 会话无效了
                    showError("当前网络不稳定，请检查网络后重新登录！");
                }
            } else {
                // 会话无效了
                showError("当前网络不稳定，请检查网络后重新登录！");
            }
        } else {
            doLoginDirectly(account, password, ent);
        }
    }

    /**
     * 直接发起登录
     */
    void doLoginDirectly(final String account, String password, String ent) {
        // Cancelling the progress dialog cancels the running login operation.
        openProgress(getResources().getString(R.string.login_page_loading), () -> {
            loginOperation.cancel();
            return 0;
        });
        String encryptpwd = (lastLoginEntRecord.encryptpwd != null && !"".equals(lastLoginEntRecord.encryptpwd)) ? lastLoginEntRecord.encryptpwd : "0";
        LoginActivity current = this;
        // verifyPwd gets the password exactly as entered. Both callbacks reach back into this
        // activity through current.
        loginOperation.login(account, password, ent, false, encryptpwd,
                () -> verifyPwd(password),
                () -> current.modifyPwd(),
                it -> { closeProgress(); operateloginResult(it); return 0; });
    }

    void operateloginResult(BizResult result) {
        // transfer runs the first lambda on success. On failure it runs the second lambda with a
        // title and the exception.
        BizTResult.Companion.transfer(result, ignored -> {
            Intent intent = new Intent(this, SplashActivity.class);
            // Null branding fields are sent as empty strings, so SplashActivity always receives
            // all three extras. finish then removes the login screen from the back stack.
            String bgImage = lastLoginEntRecord.logo != null ? lastLoginEntRecord.logo : "";
            intent.putExtra("customLogo", bgImage);
            String bgImageResurce = lastLoginEntRecord.background != null ? lastLoginEntRecord.background : "";
            intent.putExtra("customBg", bgImageResurce);
            String bgImageScale = lastLoginEntRecord.bgImageViewContentMode != null ? lastLoginEntRecord.bgImageViewContentMode : "";
            intent.putExtra("bgImageViewContentMode", bgImageScale);
            startActivity(intent);
            finish();
            return 0;
        }, (title, e) -> {
            ExceptionAlertKt.showExceptionAlert(this, e, title);
            return 0;
        });
    }

    private void backToEntLoginActivity() {
        // The enterprise name is read before the stored data is deleted, and is passed as
        // remindEnt. It is empty when there is no enterprise record.
        String entName = lastLoginEntRecord != null ? lastLoginEntRecord.entName : "";
        LoginOperationConst.Companion.clearAutoLogin();
        // The auto-login flag and all stored user info are cleared before leaving, so a later
        // visit does not log in with the old account.
        UserInfoDB.deleteAll();
        Intent intent = new Intent(LoginActivity.this, EnterpriseLoginActivity.class);
        intent.putExtra("default_enterprise_name", false);
        intent.putExtra("remindEnt", entName);
        startActivity(intent);
        finish();
    }

    private void changeLoginTypeBtn() {
        // The mode toggles between the two values. The label, the visible input group and the
        // forgot-password button are then updated to match.
        userLoginMode = userLoginMode == LOGIN_BY_PSW ? LOGIN_BY_SMS : LOGIN_BY_PSW;

        if (userLoginMode == LOGIN_BY_PSW) {
            changeBtn.setText(MultiLanguageKt.translate(getResources().getString(R.string.mobile_smscode_login)));
            normalLoginGroup.setVisibility(View.VISIBLE);
            mobileVerifyLayout.setVisibility(View.GONE);
        } else {
            changeBtn.setText(MultiLanguageKt.translate(getResources().getString(R.string.acc_pwd_login)));
            normalLoginGroup.setVisibility(View.GONE);
            mobileVerifyLayout.setVisibility(View.VISIBLE);
        }
        judgeForgotPswVisible();
    }

    private void getVerifyCode(String mobile) {
        // The empty check comes first, so an empty number gets the input hint instead of the
        // format error; the caller has already trimmed the number.
        if ("".equals(mobile)) {
            showError(MultiLanguageKt.translate(getString(R.string.inputMobileHint)));
        } else if (!isMobileNumber(mobile)) {
            showError(MultiLanguageKt.translate(getString(R.string.input_mobile_right)));
        } else {
            PasswordOperation operation = new PasswordOperation();
            openProgress(getResources().getString(R.string.app_loading_tip), ()->{
                operation.cancel();
                return 0;
            });
            operation.getVerifyCode(mobile, false , result -> {
                closeProgress();
                // On success a countdown starts: a message with what 0 and arg1 60 is sent to
                // LocalHandler.
                if (result.getCode() == BizResult.Companion.getNoError()) {
                    TipDialog.Companion.showToast(getString(R.string.verify_code_send_success), LoginActivity.this);
                    Message message = Message.obtain(localHandler);
                    message.what = 0;
                    message.arg1 = 60;
                    localHandler.sendMessage(message);
                }
                 // The exception is checked separately from the result code. A
                 // BizTaskCancelException, which comes from cancelling the progress dialog, is
                 // ignored silently. Any other exception shows its message, or the network-failure
                 // text when the message is null or empty.
                 if (result.getException() != null) {
                     Exception exception = result.getException();
                     if (exception instanceof BizTaskCancelException) {
                         return 0;
                     }
                     String message = exception.getMessage();
                     showError((message == null || message.isEmpty()) ? "连接服务器失败,请检查网络" : message);
                }
                return 0;
            });
        }
    }

    void doSMSLogin(String mobile, String vercode, boolean auto) {
        openProgress(getResources().getString(R.string.login_page_loading), ()->{
            loginOperation.cancel();
            return 0;
        });
        loginOperation.smsLogin(mobile, vercode, auto, it -> { closeProgress(); operateloginResult(it); return 0;});
    }

    private boolean isMobileNumber(String origin) {
        Log.d("mobile: ", "校验手机号");
        // The length check rejects any length other than 11 before the regex runs. The pattern
        // needs a 1, then a digit from 3 to 9, then nine more digits. So "13912345678" passes,
        // "12912345678" fails on its second digit, and a 10-digit string fails on length.
        if (origin.length() != 11) {
            return false;
        }
        String textRegex = "^(1[3-9])\\d{9}$";
        Pattern p = Pattern.compile(textRegex);
        Matcher m = p.matcher(origin);
        System.out.println("校验结果---" + m.matches() + "---");
        return m.matches();
    }

   @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The running login operation is cancelled after the default back handling.
        loginOperation.cancel();
    }

    public void initConfig() {
        // Holding the version label for 5 seconds turns Tracing on and shows a toast with the
        // device Wi-Fi IP.
        tvVersion.setOnTouchListener(new View.OnTouchListener() {
            private int mLastMotionX;
            private int mLastMotionY;
            private int TOUCH_MAX = 50;
            //开启handler
            private Handler handler = new Handler();
            private Runnable devToastRunnable = new Runnable() {
                @Override
                public void run() {
                    Tracing.INSTANCE.setOn(true);
                    Toast toast = Toast.makeText(LoginActivity.this, "", Toast.LENGTH_SHORT);
                    toast.setText(String.format("%s\r\nWifi IP: %s", getString(R.string.develop_on), Wifi.INSTANCE.getIp()));
                    toast.show();
                }
            };

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Any pending runnable is removed before a new one is scheduled, so only
                        // one 5000 ms timer is ever pending.
                        handler.removeCallbacks(devToastRunnable);
                        mLastMotionX = x;
                        mLastMotionY = y;
                        Log.d(TAG, "tv ACTION DOWN");
                        handler.postDelayed(devToastRunnable, 5000);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(devToastRunnable);
                        Log.d(TAG, "tv ACTION UP");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moving more than 50 pixels from the press point on either axis cancels
                        // the timer; smaller jitter keeps it running.
                        if (Math.abs(mLastMotionX - x) > TOUCH_MAX || Math.abs(mLastMotionY - y) > TOUCH_MAX) {
                            handler.removeCallbacks(devToastRunnable);
                            Log.d(TAG, "tv ACTION MOVE");
                        }
                        break;
                }
                // Returning true consumes every event, so the label keeps receiving MOVE and UP
                // events after DOWN.
                return true;
            }
        });
    }

    boolean verifyPwd(String pwd) {
        // The check applies only when the enterprise forces a password change and the entered
        // password equals its initial password. In that case it opens InitialModifyActivity with
        // the old password, the regex and the tips, and returns false to the login call. Otherwise
        // it returns true.
        if (lastLoginEntRecord.forcechangepwd && pwd.equals(lastLoginEntRecord.initpassword)) {
            Intent intent = new Intent(this, InitialModifyActivity.class);
            intent.putExtra("old_psw", lastLoginEntRecord.initpassword);
            intent.putExtra("regex", lastLoginEntRecord.checkpwdexp);
            intent.putExtra("tips", lastLoginEntRecord.changepwdtip);
            startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    private int modifyPwd() {
        Intent intent = new Intent(this, ModifyPwdActivity.class);
        // The extra "type" is set to 1. The return value 0 is what the login callback expects from
        // this method.
        intent.putExtra("type", 1);
        startActivity(intent);
        return 0;
    }

    /**
     * Runs the verification-code countdown on the button. It is a static class holding weak
     * references, so queued delayed messages do not keep the activity or the button alive.
     */
    private static class LocalHandler extends Handler {
        WeakReference<Activity> context;
        WeakReference<Button> verifycodeBtn;

        LocalHandler(Activity activity, Button button) {
            this.context = new WeakReference(activity);
            this.verifycodeBtn = new WeakReference(button);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity is finishing or destroyed, the message is dropped and the
            // countdown chain ends.
            if (context.get() != null && !context.get().isFinishing() && !context.get().isDestroyed()) {
                if (msg.what == 0) {
                    if (msg.arg1 > 0) {
                        // Starting from 60, the button becomes unclickable and shows the sending
                        // text plus "60s". A message with arg1 59 follows after 1000 ms.
                        // Message.obtain() leaves what at 0, so each follow-up passes the check.
                        // At 0 the button becomes clickable again with the send-again text.
                        verifycodeBtn.get().setClickable(false);
                        verifycodeBtn.get().setText( MultiLanguageKt.translate(context.get().getString(R.string.send_verifycode_sending_login)) + " " + msg.arg1 + "s");
                        Message message = Message.obtain();
                        message.arg1 = msg.arg1 - 1;
                        sendMessageDelayed(message, 1000);
                    } else {
                        verifycodeBtn.get().setClickable(true);
                        verifycodeBtn.get().setText( MultiLanguageKt.translate(context.get().getString(R.string.send_verifycode_again_login)));
                    }
                }
            }
        }
    }


}
