/*
 * Lets the user turn the clock-in and clock-off reminders on or off and choose how many minutes
 * early or late each one fires, saving every change at once to a per-user preferences file.
 * onCreate wires up the two switches and the two time labels, then loads the stored values. The
 * switch listeners and the bottom picker both write through the update methods, which also set
 * hasModify. showBottomDialog records in mTagetType which time is being edited, and setTime reads
 * it when an item is picked. Leaving the screen after any change goes through backPressAction,
 * whose prompt says the settings take effect after a restart.
 */
package com.ixrenix.quarora.apaas.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.SPHelper;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.util.ApaasUtils;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

//工作提示设置页面
public class AttendanceReminderActivity extends NavigationActivity implements View.OnClickListener {

    private TextView tvWorkOn;
    private TextView tvWorkOff;
    private Switch workSwitch;
    private Switch workOffSwitch;
    private TextView tvEarlyReminder;
    private TextView tvDelayReminder;
    private Dialog bottomDialog;

    /**
     * These mirror the switch states. Each listener sets its flag before calling the matching
     * update method, which saves it as 1 or 0.
     */
    private boolean bWorkOnReminderStatus = false;
    private boolean bWorkOffReminderStatus = false;
    /**
     * 1 means the early (clock-in) time is being picked and 2 means the delay (clock-off) time.
     * setTime treats any value other than 1 as the delay case.
     */
    private int mTagetType = 0;  //选择的提前时间还是延迟

    /**
     * The preferences file name is built in onCreate before any update method can run, since every
     * one of them writes to this file.
     */
    private String sp_name;

    /**
     * Each update method sets this flag. It decides whether leaving the screen shows the restart
     * prompt or just closes.
     */
    private boolean hasModify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_attendance_reminder);

        navigationBar.setTitle(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.work_reminder)));

        //上班提醒标题
        tvWorkOn=findViewById(R.id.tv_work_on);
        tvWorkOn.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.work_on_reminder)));
        //上班开关
        workSwitch = findViewById(R.id.switch_work);
        workSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bWorkOnReminderStatus = isChecked;
                updateWorkOnSwitchStatus(bWorkOnReminderStatus);
            }
        });
        //下班提醒标题
        tvWorkOff = findViewById(R.id.tv_work_off);
        tvWorkOff.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.work_off_reminder)));
        //提前提醒时间
        tvEarlyReminder = findViewById(R.id.tv_early_time);
        tvEarlyReminder.setOnClickListener(this);

        TextView tvWorkDayOn = findViewById(R.id.workday_on);
        TextView tvWorkDayOff = findViewById(R.id.workday_off);
        String strWorkDay = MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.working_day));
        tvWorkDayOn.setText(strWorkDay);
        tvWorkDayOff.setText(strWorkDay);


        //提前，延迟，分钟
        TextView tvEarly = findViewById(R.id.tv_early);
        TextView tvDelay = findViewById(R.id.tv_delay);
        tvEarly.setText(MultiLanguageKt.translate("提前"));
        tvDelay.setText(MultiLanguageKt.translate("延迟"));
        TextView tvMin = findViewById(R.id.tv_min);
        TextView tvDelayMin = findViewById(R.id.tv_delay_min);
        String strMin = MultiLanguageKt.translate("分钟");
        tvMin.setText(strMin);
        tvDelayMin.setText(strMin);

        //下班开关
        workOffSwitch = findViewById(R.id.switch_off_work);
        workOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bWorkOffReminderStatus = isChecked;
                updateWorkOffSwitchStatus(bWorkOffReminderStatus);
            }
        });

        //延迟提醒时间
        tvDelayReminder = findViewById(R.id.tv_delay_time);
        tvDelayReminder.setOnClickListener(this);

        // Each account gets its own file: an account ID of 42 gives "42sp_work_remind". With no
        // account the name is just the suffix.
        sp_name = (UserInfo.Companion.getAccountInfo() == null ? "" : UserInfo.Companion.getAccountInfo().getUserInfoID()) + "sp_work_remind";  //sp文件名
        // Switch states are stored as 1 (on) or 0 (off). With nothing stored both default to 1, so
        // the reminders start enabled.
        int spSwitchOn = SPHelper.getInt(sp_name,"sp_on_work",1);
        int spSwitchOff = SPHelper.getInt(sp_name,"sp_off_work",1);
        // The listeners are registered above, so if setChecked changes a switch's state, its
        // listener fires, writes the same value back and sets hasModify. The reset at the end of
        // onCreate clears that flag.
        workSwitch.setChecked(spSwitchOn == 1 ? true : false);
        workOffSwitch.setChecked(spSwitchOff == 1 ? true : false);
        tvWorkOn.setTextColor(spSwitchOn == 1 ? getResources().getColor(R.color.black) :getResources().getColor(R.color.col_attence_text_gray));  //获取不同的颜色
        tvWorkOff.setTextColor(spSwitchOff == 1 ? getResources().getColor(R.color.black) : getResources().getColor(R.color.col_attence_text_gray));
        // Minutes are kept as strings exactly as picked from the list, defaulting to "10" when
        // absent.
        String strEaryTime = SPHelper.getString(sp_name,"sp_remind_early_time","10");   //提前时间（分钟）
        String strDelayTime = SPHelper.getString(sp_name,"sp_remind_delay_time","10");    //延迟时间
        tvEarlyReminder.setText(strEaryTime);
        // A time label can be tapped only while its switch is on, which matches what the update
        // methods do on each toggle.
        tvEarlyReminder.setEnabled(spSwitchOn == 1 ? true : false);
        tvDelayReminder.setText(strDelayTime);
        tvDelayReminder.setEnabled(spSwitchOff == 1 ? true : false);

        //返回事件处理
        getNavigationBar().setLeftButton(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Same choice as onBackPressed, so the toolbar back button and the system back key
                // behave alike.
                if(hasModify){
                    backPressAction();
                }else{
                    finish();
                }
            }
        });
        // This must come last, because loading the switch states above can mark the screen as
        // modified even though the user changed nothing.
        hasModify = false;
    }

    //updateWorkOnSwitchStatus 上班提醒切换状态
    private void updateWorkOnSwitchStatus(boolean isOn) {
        // Turning the switch off greys out the title and disables the early-time label. The new
        // state is saved immediately, not on exit.
        tvWorkOn.setTextColor(getResources().getColor(isOn ? R.color.black : R.color.col_attence_text_gray));  //获取不同的颜色
        tvEarlyReminder.setEnabled(isOn);
        SPHelper.putInt(sp_name,"sp_on_work",isOn ? 1 : 0);
        hasModify = true;
    }
    // updateWorkOnEarlyTimes 上班提醒时间更改
    private void updateWorkOnEarlyTimes(String time) {
        // Saved at once. The label text is updated separately by setTime.
        SPHelper.putString(sp_name,"sp_remind_early_time",time);
        hasModify = true;
    }
    // updateWorkOffSwitchStatus 下班提醒切换状态
    private void updateWorkOffSwitchStatus(boolean isOn) {
        tvWorkOff.setTextColor(getResources().getColor(isOn ? R.color.black : R.color.col_attence_text_gray));  //获取不同的颜色
        tvDelayReminder.setEnabled(isOn);
        SPHelper.putInt(sp_name,"sp_off_work",isOn ? 1 : 0);
        hasModify = true;
    }

    //  updateWorkOffDelayTimes 下班延迟时间更改
    private void updateWorkOffDelayTimes(String time) {
        SPHelper.putString(sp_name,"sp_remind_delay_time",time);
        hasModify = true;
    }


    @Override
    public void onClick(View v) {
         // Only the two time labels use this listener. Each passes its own type so the picker
         // knows which value to change.
         switch (v.getId()) {
            case R.id.tv_early_time: //选择提前时间
                showBottomDialog(1);
                break;
            case R.id.tv_delay_time:    //选择延迟时间
                showBottomDialog(2);
                break;
        }
    }


    //生成时间选择弹框内容
    private View generateContentView() {
        // 创建Content View
        ListView view = new ListView(this);
        // setAdapter
        List<String> strList = Arrays.asList("5","10","15","20","25");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, strList);
        view.setAdapter(adapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes back as the same string that is shown, e.g. position 2 gives
                // "15".
                String s = (String) parent.getAdapter().getItem(position);
                showInfo("选择时间：" + s);
                // bottomDialog holds the dialog most recently built by showBottomDialog, which is
                // the one this list sits in.
                bottomDialog.dismiss();

                setTime(s);
            }
        });
        return view;
    }
    private void setTime(String time){
        // Routes by the mTagetType set when the dialog opened: 1 updates the early label and key,
        // and any other value updates the delay ones.
        if(mTagetType == 1){
            tvEarlyReminder.setText(time);
            updateWorkOnEarlyTimes(time);
        }else{
            tvDelayReminder.setText(time);
            updateWorkOffDelayTimes(time);
        }
    }
    /**
     * 底部弹出对话框
     */
    private void showBottomDialog(int tagetType) {
        // Stored before the list is shown, so the item click that runs later knows which time to
        // set.
        mTagetType = tagetType;
        // A new dialog and list are built on every call.
        bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = generateContentView();
        bottomDialog.setContentView(contentView);
        // The list has layout params only once setContentView has placed it in the dialog, so this
        // read must follow that call.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Stretches the list to the full screen width, e.g. 1080 px on a 1080-pixel-wide display.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;// 设置宽度
        contentView.setLayoutParams(layoutParams);
        contentView.setBackgroundColor(getResources().getColor(com.ixrenix.apaas.vm.R.color.white_translucent));
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM); //dialog显示在底部
        bottomDialog.setCanceledOnTouchOutside(true); //点击屏幕之外可以关闭弹框
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
        bottomDialog.show();
    }


    @Override
    public void onBackPressed() {
        if(hasModify){
            backPressAction();
        }else{
            finish();
        }
    }

    private void backPressAction(){
        // Maps the dialog buttons to actions. Positive posts "relogin" to the global observable
        // without closing this screen, and negative closes it. Returning null satisfies the Kotlin
        // Unit return type.
        Function1<TipDialog.ButtonType, Unit> function = (type) -> {
            switch (type) {
                case POSITIVE:     //返回键，选择了重启应用
                    GlobalObservable.INSTANCE.postUpdate("relogin");
                    break;
                case NEGATIVE:
                    finish();
                    break;
                default:
                    break;
            }
            return null;
        };
        // The update methods have already saved the settings, so the buttons only decide when a
        // restart happens, as the prompt text describes.
        new MaterialDialog.Builder(this)
                .title("请求")
                .content(("此设置重启应用后生效。是否立即重启?"))
                .positiveText(("立即重启"))
                .onPositive((dialog, action) -> function.invoke(TipDialog.ButtonType.POSITIVE))

                .negativeText(("稍后手动重启"))
                .onNegative((dialog, action) -> function.invoke(TipDialog.ButtonType.NEGATIVE))
                .build().show();
    }
}
