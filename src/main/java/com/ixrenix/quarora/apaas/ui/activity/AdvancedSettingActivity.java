/*
 * Builds an advanced settings page. Several rows open other screens: the work reminder, battery
 * optimization, OS background and auto-start settings, user devices and a UI preview. Other rows
 * bind switches to stored preferences. The in-app camera switch mixes a system flag with the
 * user's own choice and stores the combined result as a separate string. The page cache row
 * appears only when the last enterprise login allows it. Rows for vendor background and auto-start
 * settings are shown by device brand, and only when persistent location is required.
 */
package com.ixrenix.quarora.apaas.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrenix.apaas.android.login.extension.UserDevicesActivity;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigGenerator;
import com.ixrenix.apaas.engine.pagecache.PageCacheManager;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.utils.CustomDevicePermissions;
import com.ixrenix.apaas.utils.DeviceUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.form.preview.UIPreviewHelper;
import com.ixrenix.quarora.util.ApaasUtils;
import com.ixrenix.quarora.util.SPUtils;

import java.util.Locale;

public class AdvancedSettingActivity extends NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sidebar_activity_advanced_setting);
        getNavigationBar().setTitle(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.advanced_settings)));

        TextView workTips = findViewById(R.id.tv_work_tips);
        workTips.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.work_reminder)));
        findViewById(R.id.tv_work_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedSettingActivity.this
                        .startActivity(new Intent(AdvancedSettingActivity.this,
                                AttendanceReminderActivity.class));
            }
        });

        //应用内摄像头设置
        LinearLayout layout_app_camera_setting = findViewById(R.id.layout_app_camera_setting);
        Switch tv_appcamera_switch = findViewById(R.id.tv_appcamera_switch);
        // The listener is cleared before setChecked so setting the initial state cannot trigger a
        // save.
        tv_appcamera_switch.setOnCheckedChangeListener(null);
        boolean sysValue = getSysAppCameraValue();
        // When the system flag is set, the switch is forced on and disabled. Only otherwise does
        // the user's stored choice show and become editable.
        if (sysValue) {
            layout_app_camera_setting.setFocusable(false);
            tv_appcamera_switch.setEnabled(false);
            tv_appcamera_switch.setChecked(true);
        } else {
            boolean userValue = getUserAppCameraValue();
            tv_appcamera_switch.setChecked(userValue);
            layout_app_camera_setting.setFocusable(true);
            tv_appcamera_switch.setEnabled(true);
            //设置监听
            tv_appcamera_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only user presses are saved. A setChecked call from code leaves isPressed
                    // false, so it is ignored.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    saveUserAppCamera(isChecked);
                }
            });
        }

        LastLoginEntHistory lastLoginEntInfo = UserInfoDB.getLastLoginEntInfo();

        //pagecache页面缓存设置
        TextView tvPageCacheTips = findViewById(R.id.tv_pagecache_tips);
        Switch tv_pagecache_switch = findViewById(R.id.tv_pagecache_switch);
        View layout_cache_setting = findViewById(R.id.layout_cache_setting);

        // Shown only if a last-login enterprise record exists and allows page cache customization.
        // The switch writes straight to PageCacheManager, with no press check.
        if (lastLoginEntInfo != null && lastLoginEntInfo.pagecachecustomizable) {
            layout_cache_setting.setVisibility(View.VISIBLE);
            tvPageCacheTips.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.pagecache_reminder)));
            boolean allPageCacheEnable = PageCacheManager.INSTANCE.allPageCacheEnable();
            tv_pagecache_switch.setChecked(allPageCacheEnable);
            tv_pagecache_switch.setOnCheckedChangeListener((buttonView, isChecked) -> PageCacheManager.INSTANCE.updateAllPageCacheEnable(isChecked));
        } else {
            layout_cache_setting.setVisibility(View.GONE);
        }


        final Button convertPicBtn = this.findViewById(R.id.convert_pic);
        final EditText oldName = this.findViewById(R.id.pic_time);
        final EditText newName = this.findViewById(R.id.pic_name);
        final TextView downloadUrl = this.findViewById(R.id.pic_url);
        convertPicBtn.setOnClickListener(v -> {


        });

        // auto save pic setting
        Switch tv_app_save_pic_switch = this.findViewById(R.id.tv_app_save_pic_switch);
        // The listener is attached after the initial setChecked, so loading the stored value does
        // not write it back.
        boolean autoSaveFlag = getAutoSavePicSetup();
        tv_app_save_pic_switch.setChecked(autoSaveFlag);

        tv_app_save_pic_switch.setOnCheckedChangeListener((buttonView, isChecked) -> saveAutoSavePicSetup(isChecked));

        ConstraintLayout tv_app_battery = findViewById(R.id.item_app_battery);
        tv_app_battery.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                DeviceUtil.Companion.requestIgnoreBatteryOptimizations(AdvancedSettingActivity.this, true);
            }
        });
        TextView tv_app_service_setting = findViewById(R.id.tv_app_service_setting);
        ConstraintLayout tv_app_service = findViewById(R.id.item_app_service);
        tv_app_service.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                CustomDevicePermissions.INSTANCE.gotoOSSetup(AdvancedSettingActivity.this);
            }
        });
        ConstraintLayout tv_app_restart = findViewById(R.id.item_app_restart);
        tv_app_restart.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                CustomDevicePermissions.INSTANCE.gotoAutoStartSetup(AdvancedSettingActivity.this);
            }
        });
        // The brand is lowercased and matched against fixed groups. The first group shows the
        // service row with a new label. The second group shows both the service and auto-start
        // rows. Any other brand leaves both rows as the layout set them.
        boolean needConfig = LocationConfigGenerator.INSTANCE.needPersistentLocation(AdvancedSettingActivity.this);
        if(needConfig){
            String deviceManufacturer = Build.BRAND;
            deviceManufacturer = deviceManufacturer.toLowerCase(Locale.getDefault());
            switch (deviceManufacturer){
                case "huawei":
                case "honor":
                case "oppo":
                case "vivo":
                case "iqoo":
                case "realme":
                case "samsung":
                    tv_app_service.setVisibility(View.VISIBLE);
                    tv_app_service_setting.setText("后台及自启动设置");
                    break;
                case "xiaomi":
                case "redmi":
                    tv_app_service.setVisibility(View.VISIBLE);
                    tv_app_restart.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        TextView tvDevice = findViewById(R.id.tv_device);
        tvDevice.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent(AdvancedSettingActivity.this, UserDevicesActivity.class);
                startActivity(intent);
            }
        });

        TextView preView = findViewById(R.id.tv_preview);
        preView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UIPreviewHelper.INSTANCE.startActivity(AdvancedSettingActivity.this);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears preview helper state each time the activity comes back from being stopped.
        UIPreviewHelper.INSTANCE.clean();
    }

    /**
     * Stores the effective camera flag as the string "1" or "0" under enable_appcamera, separate
     * from the user's boolean preference.
     */
    private void saveAppCamera(boolean open) {
        SPUtils.putString(this, "default","enable_appcamera", open? "1":"0");
    }

    /**
     * Saves the user's choice, then derives the effective flag: it is on if the user turned it on
     * or the system flag is set. For example, user false and system true still store
     * enable_appcamera as "1".
     */
    private void saveUserAppCamera(boolean open) {
        SPUtils.putBoolean(this, "default","user_enable_appcamera", open);
        boolean saveOpen = false;
        if (open || getSysAppCameraValue()) {
            saveOpen = true;
        }
        saveAppCamera(saveOpen);
    }

    private boolean getUserAppCameraValue() {
        return SPUtils.getBoolean(this,"default","user_enable_appcamera",false);
    }

    private boolean getSysAppCameraValue() {
        return SPUtils.getBoolean(this,"default","sys_enable_appcamera", false);
    }

    /**
     * When the value was never saved, the default "0" reads as off. Any stored value other than
     * "1" also reads as off.
     */
    private boolean getAutoSavePicSetup() {
        return "1".equals(SPUtils.getString(this,"default","enable_auto_save_pic","0"));
    }

    private void saveAutoSavePicSetup(boolean open) {
        SPUtils.putString(this, "default","enable_auto_save_pic", open? "1":"0");
    }
}
