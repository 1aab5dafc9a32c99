/*
 * Shows a splash screen while EnginePersistence.initBasicData loads offline data, then opens the
 * main screen or, on failure, returns to LoginActivity. onCreate applies the logo, background and
 * scale mode passed as extras and the current skin, and onResumeLoadData starts the load on its
 * first call, with progress callbacks updating the text and LoginProgressBar. On success a worker
 * thread waits on a lock condition while the activity is paused (onPause sets pauseFlag, onResume
 * clears it and signals), then posts the jump to the main thread. FlyEye probes sharing one
 * groupId mark the page begin, the load span and the page end.
 */
package com.ixrenix.apaas.android.login.extension;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrenix.apaas.android.login.entlogin.skin.TempSkinController;
import com.ixrenix.apaas.android.login.ui.LoginProgressBar;
import com.ixrenix.apaas.android.login.userlogin.LoginActivity;
import com.ixrenix.apaas.android.login.userlogin.data.UserConfig;
import com.ixrenix.apaas.android.quarora_app_login.R;
import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.engine.persistence.InitDataCallback;
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException;
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException;
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.extension.IdGeneratorKt;
import com.ixrenix.apaas.servicese.flyeye.extension.SpanProbeKt;
import com.ixrenix.apaas.servicese.flyeye.probe.PageBeginProbe;
import com.ixrenix.apaas.servicese.flyeye.probe.PageEndProbe;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;
import com.ixrenix.apaas.servicese.flyeye.utils.IdGenerator;
import com.ixrenix.apaas.servicese.loginmodule.LoginOperationConst;
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginBizHttpException;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.activity.NoNavigationActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SplashActivity extends NoNavigationActivity  {
    private static final String TAG = SplashActivity.class.getSimpleName();

    private LoginProgressBar progressBar;
    private TextView textView;
    /**
     * Worker that waits for the foreground before the jump; kept so onDestroy can interrupt it.
     */
    private Thread jumpThread;
    private Handler mhandler;
    /**
     * Guards isInBg: the worker awaits it and onResume signals it, and both Condition calls need
     * this lock held.
     */
    private Lock lock = new ReentrantLock();
    private Condition isInBg =lock.newCondition();
    /**
     * Set true by onPause and cleared by onResume; the worker reads it to decide whether to wait.
     */
    private AtomicBoolean pauseFlag = new AtomicBoolean(false);
    /**
     * One random id shared by the page begin and end probes and the load span's groupid attribute.
     */
    private String groupId = IdGenerator.INSTANCE.getRadomId();
    private ImageView entLogo;
    private ImageView customBgView;
    private TextView supprtInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        // Page-begin probe tagged with groupId and TAG; onDestroy sends the matching end probe.
        FlyEye.INSTANCE.sendProbeAsync(() -> new PageBeginProbe(groupId,"离线数据更新",TAG));
        // Main-looper handler lets the worker thread run the navigation on the UI thread.
        mhandler = new Handler(Looper.getMainLooper());
        progressBar = findViewById(R.id.splash_progressbar);
        // Reported progress is rounded to an int and placed against this maximum of 100.
        progressBar.setMaxProgress(100);
        textView = findViewById(R.id.download_info);
        supprtInfo = findViewById(R.id.textView13);
        supprtInfo.setText(MultiLanguageKt.translate(getString(R.string.app_support)));
        entLogo = findViewById(R.id.custom_logo);
        customBgView = findViewById(R.id.custom_bg);

        // Optional extras; a blank or missing value keeps the layout's own logo or background.
        String customLogo = getIntent().getStringExtra("customLogo");
        if (StringUtil.isNotBlank(customLogo)) {
            Glide.with(this).load(customLogo).into(entLogo);
        }

        String customBg = getIntent().getStringExtra("customBg");
        if (StringUtil.isNotBlank(customBg)) {
            String contentMode = getIntent().getStringExtra("bgImageViewContentMode");
            // Scale mode code: "1" fits centred, "2" crops centred, and "0", any other value or a
            // missing extra stretch to fill with FIT_XY.
            if (contentMode != null) {
                switch (contentMode) {
                    case "1":
                        customBgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                    case "2":
                        customBgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                    case "0":
                    default:
                        customBgView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                }
            } else {
                customBgView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            Glide.with(this)
                    .load(customBg)
                    .placeholder(R.drawable.bg_login)
                    .into(customBgView);
        }

        // Only the "red" skin changes the look; equals is called on the returned value, so it must
        // not be null.
        String skin = TempSkinController.INSTANCE.getCurrentSkin();
        if(skin.equals("red")){
            progressBar.setProgressBarBg(getResources().getDrawable(R.drawable.login_progress_seekbar_xhtx));
            progressBar.setProgressBarPoint(getResources().getDrawable(R.drawable.login_progress_point_xhtx));
            textView.setTextColor(getResources().getColor(R.color.login_text_color_red));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lock.lock();
        try {
            // getAndSet clears the flag and reports whether the activity had been paused; only
            // then is the waiting worker signalled. ReentrantLock requires the lock for signal,
            // else it throws IllegalMonitorStateException.
            if(pauseFlag.getAndSet(false)){
                isInBg.signal();
            }
        }finally {
            lock.unlock();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so Activity's default key handling is skipped while
        // the splash is shown.
        return false;
    }

    @Override
    public void onResumeLoadData(boolean isFirst) {
        // Only the call with isFirst true starts the load; every other call returns at once.
        if(!isFirst){
            return;
        }
        startDownLoad();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as in the background so a worker that checks the flag afterwards
        // waits for onResume.
        pauseFlag.set(true);
    }

    private void startDownLoad(){
        downloadData();
    }

    private void downloadData(){
        // A span for the load; when makeSpan returns null, all span steps below are skipped.
        SpanProbe spanProbe = SpanProbeKt.makeSpan(FlyEye.INSTANCE,"downloadData", IdGeneratorKt.radomId(FlyEye.INSTANCE));
        if(spanProbe != null){
            // Pushed onto the thread-local span stack here and popped in progressReportFinished.
            SpanProbeKt.pushThreadLocal(spanProbe);
            spanProbe.setAttribute("groupid",groupId);
        }
        EnginePersistence.initBasicData(new InitDataCallback() {
            @Override
            public void progressReport(float progess,String tip) {
                // Example: a tip translating to T and progess 42.6 show "T43%" and move the bar to
                // Math.round 43 of 100.
                textView.setText(String.format("%s%.0f%%", MultiLanguageKt.translate(tip),progess));
                progressBar.setProgessBar(Math.round(progess));
            }

            @Override
            public void progressReportFinished(Exception exp) {
                // The span is closed first, recording the exception and error status if the load
                // failed.
                if (spanProbe != null){
                    SpanProbeKt.popThreadLocal(spanProbe);
                    if(exp != null){
                        spanProbe.recordException(exp).setErrorStatus();
                    }
                    spanProbe.end();
                }
                if(exp != null){
                    // No alert or navigation when the activity is already finishing or destroyed.
                    if(SplashActivity.this.isFinishing() || SplashActivity.this.isDestroyed() ){
                        return;
                    }
                    // Generic HTTP failures are wrapped as LoginBizHttpException; cancellations
                    // and business errors keep their own type for the alert.
                    if(((exp instanceof BizHttpException)
                            && !(exp instanceof BizHttpCancelException) && !(exp instanceof BizHttpBusinessException))){
                        exp = new LoginBizHttpException(exp.getMessage(), exp);
                    }
                    // The alert's callback clears auto login, opens LoginActivity and closes the
                    // splash.
                    ExceptionAlertKt.showExceptionAlert(SplashActivity.this, exp, "离线数据更新失败", () -> {
                        LoginOperationConst.Companion.clearAutoLogin();// 在发生异常的情况下，需要清除自动登录的标志。
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finish();
                        return null;
                    });
                } else {
                    // On success the user config is synced before the jump to the main screen.
                    UserConfig.load.syncConfig();
                    gotoMain();
                }
            }
        });
    }

    private void gotoMain() {
        // The wait runs on its own thread because await would otherwise block the main thread.
        jumpThread = new Thread(() -> {
            lock.lock();
            try {
                // 页面在后台时等待回到前台再跳转
                if (pauseFlag.get()) {
                    // Blocks until onResume signals; await releases the lock meanwhile so onResume
                    // can take it.
                    isInBg.await();
                }
                mhandler.post(() -> {
                    // Auto login is marked only after a successful load; the failure path clears
                    // it.
                    LoginOperationConst.Companion.markAutoLogin();
                    try {
                        // The main screen is resolved by class name; if it is absent the exception
                        // is only printed and the splash stays open.
                        Intent intent = new Intent(this, Class.forName("com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity"));
                        startActivity(intent);
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        });
        jumpThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a worker still running, so one blocked in await exits without navigating.
        if(jumpThread != null && jumpThread.isAlive()){
            jumpThread.interrupt();
        }
        // Closes the page probe opened in onCreate.
        FlyEye.INSTANCE.sendProbeAsync(()->new PageEndProbe(groupId));
    }
}
