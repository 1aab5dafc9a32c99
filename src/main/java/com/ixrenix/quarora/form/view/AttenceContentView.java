/*
 * Shows an attendance sign-in and sign-out panel for one time segment, keeping the device location
 * and an on-screen clock current. startDetect starts a one-shot location and checks the trusted
 * time before starting a minute clock timer. The first location result, or a non-permission
 * failure, switches to consecutive locating through the shared locationResultListener. Each
 * location result writes address, a latlng JSON and the distance to the configured point into the
 * shared attenceBean. A tap on the sign-in or sign-out image checks the time limit, reads that
 * bean, optionally takes a watermarked photo, and opens AttenceInnerActivity. pause and resume
 * stop and restart consecutive locating, and release stops both the timer and locating.
 */
package com.ixrenix.quarora.form.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixrenix.Constant;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.util.DateUtil;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener;
import com.ixrenix.apaas.lbs.location.LocErrorDesc;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.camera.OnCameraListener;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.servicese.truetime.ServiceTimeDelegate;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;
import com.ixrenix.apaas.widget.service.HandlePhotoService;
import com.ixrenix.apaas.widget.util.ImageUtils;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.form.activity.AttenceInnerActivity;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;
import com.ixrenix.quarora.util.ApaasUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One AttenceBean instance lives for the whole view: location callbacks and sign taps mutate it,
 * and it is handed as is to the inner activity.
 */
public class AttenceContentView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "AttenceContentView";
    private ImageView imgSignUp, imgSignOut;
    private TextView tvAddress, tvDegree, tvSignUp, tvSignOut, tvTimeUp, tvTimeOut, reload;
    private AttencePeriodListView recordList;
    /**
     * Set in onClick to "0" for sign-in or "1" for sign-out just before takePicture, which copies
     * it into the bean and passes it on to the inner activity.
     */
    private String attenceType;
    private AttenceEntity entity;
    private AttenceEntity.AttenceBean attenceBean;
    private Context context;
    private TextView noSignView;
    private ActivityInnerService.AttenceCommitListener commitListener;
    /**
     * Null until timerStart runs; release cancels it and sets it back to null, so a later
     * timerStart would build a new timer.
     */
    private Timer refreshTimer;
    /**
     * Set by release and cleared by startLocate; only the one-shot listener checks it, so a late
     * result after release does not restart consecutive locating.
     */
    private boolean released = false;
    /**
     * Becomes true on the first refresh call, including one with an empty record list.
     */
    public boolean hasLoaded = false;
    private String signInTitle = "";
    private String signOffTitle = "";
    /**
     * When true, the photo callbacks refuse to continue unless both a formatted trusted time and a
     * usable address are present.
     */
    private Boolean checkWaterMark = false;

    /**
     * The context must be an Activity, because dialogs and snack messages cast it to one.
     */
    public AttenceContentView(Context context, AttenceEntity entity, ActivityInnerService.AttenceCommitListener commitListener) {
        super(context);
        this.entity = entity;
        this.context = context;
        this.commitListener = commitListener;
        // AttenceBean is an inner, non-static class, so it needs an enclosing instance; a fresh
        // AttenceEntity is made for that and the given entity is not used.
        attenceBean = new AttenceEntity().new AttenceBean();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's views become children of this LinearLayout;
        // initView's findViewById calls rely on that, and initAction must follow initView because
        // it sets listeners on those views.
        inflater.inflate(R.layout.fragment_attence, this, true);
        initView();
        initAction();
        attenceBean.workplanid = entity.getWorkplanid();
        attenceBean.recorddate = entity.getRecordDate();
        //当前时段Id
        attenceBean.timesegmentid = entity.getTimeArrangeID();
        attenceBean.timearrangement = entity.getTimearrangement();
        attenceBean.deviation = entity.getDeviation();
    }

    public void startDetect() {
        startLocate();
        initAttentceTime();
    }

    /**
     * Decides whether the clock can start without checking with the server: the trusted time
     * string is read as milliseconds, and both it and the device clock are cut to whole seconds.
     */
    private void initAttentceTime() {
        String trueTime = TrueTimeService.getTrueTime();
        long nowLong = new Date().getTime();
        // Example: trusted 1700000000000 and device 1700000200000 differ by 200 s, which is within
        // 300, so the timer starts at once; an empty trusted time always goes to the server sync.
        if (!TextUtils.isEmpty(trueTime) && Math.abs((Long.parseLong(trueTime) / 1000) - (nowLong / 1000)) <= 300) {
            timerStart();
        } else {
            // The progress dialog stays up until the server delegate answers, and it is closed
            // before either outcome.
            ProgressDialog progress = new ProgressDialog((Activity) context, "检查时间中，请稍候");
            ServiceTimeDelegate delegate = new ServiceTimeDelegate() {
                @Override
                public void currentServiceTime(long time, Exception ex) {
                    progress.closeProgress();
                    long errorServiceTime = TrueTimeService.getErrorServiceTime();
                    // Only a server time greater than the service's error marker starts the clock;
                    // otherwise the user gets an error dialog and the clock labels keep their last
                    // value.
                    if (time > errorServiceTime) {
                        timerStart();
                    } else {
                        TipDialog.Companion.showError((Activity) context, "时间出现偏差错误，请重新登录");
                    }
                }
            };
            TrueTimeService.syncServiceTime(delegate);
        }
    }


    private void timerStart() {
        // Makes repeated calls harmless, so only one timer ever ticks per view until release.
        if (refreshTimer != null) return;
        refreshTimer = new Timer();
        // Timer runs its task on a background thread, so the label updates go through the
        // main-thread dispatcher; the first tick comes after 60 s and then every 60 s, which is
        // why initView fills the labels once.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Dispatcher.Companion.main(() -> {
                    tvTimeUp.setText(DateUtil.getIxreNixTime("HH:mm"));
                    tvTimeOut.setText(DateUtil.getIxreNixTime("HH:mm"));
                    return null;
                });
            }
        }, 1000 * 60, 1000 * 60);
    }

    /**
     * 刷新签到状态
     */
    public void refresh(List<AttenceEntity.PeriodRecord> data) {
        hasLoaded = true;
        List list = new ArrayList<>();
        list.add(data);
        // With no records, the empty-state text replaces the list and the method returns before
        // the button labels are touched.
        if (data.size() == 0) {
            noSignView.setVisibility(View.VISIBLE);
            noSignView.setText(MultiLanguageKt.translate(getResources().getString(R.string.attence_no_sign)));
            recordList.setVisibility(View.GONE);
            return;
        }
        noSignView.setVisibility(View.GONE);
        recordList.setVisibility(View.VISIBLE);
        recordList.refresh(new FormViewData(list));

        // Labels are reset to their defaults on every call. A greyed image is never made clickable
        // again here, so a one-time segment stays locked for this view.
        tvSignUp.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_sign_up)));
        tvSignOut.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_sign_out)));
        if (data.size() > 0) {
            // Only whether a sign-in record exists matters, because the outcome depends on the
            // entity flag and not on the record, so the loop stops at the first match.
            for (AttenceEntity.PeriodRecord one : data) {
                if ("签到".equals(one.getSignType())) {
                    if (judgeSignOneTime()) {
                        imgSignUp.setClickable(false);
                        ImageUtils.setImageBecomeGray(imgSignUp);
                        tvSignUp.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attendance_have_sign_up)));
                    } else {
                        tvSignUp.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_re_sign_up)));
                    }
                    break;
                }
            }
            // Same handling as the sign-in loop, for the first sign-out record.
            for (AttenceEntity.PeriodRecord one : data) {
                if ("签退".equals(one.getSignType())) {
                    if (judgeSignOneTime()) {
                        imgSignOut.setClickable(false);
                        ImageUtils.setImageBecomeGray(imgSignOut);
                        tvSignOut.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attendance_have_sign_out)));
                    } else {
                        tvSignOut.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_re_sign_out)));
                    }
                    break;
                }
            }
        }
    }

    /**
     * True only for the exact strings "true" or "1"; null, "0" or any other value means repeated
     * signing is allowed and the label reads re-sign.
     */
    private boolean judgeSignOneTime() {
        return entity.getTimesegmentidSignonetime() != null && (entity.getTimesegmentidSignonetime().equals("true") || entity.getTimesegmentidSignonetime().equals("1"));
    }

    private void initAction() {
        // All three views share this class's onClick, which dispatches on the view id.
        reload.setOnClickListener(this);
        imgSignUp.setOnClickListener(this);
        imgSignOut.setOnClickListener(this);
    }

    private void initView() {
        recordList = findViewById(R.id.attence_record_list);
        tvAddress = findViewById(R.id.attence_tv_locate);
        tvDegree = findViewById(R.id.attence_tv_degree);
        reload = findViewById(R.id.tv_reset_locate);
        tvSignUp = findViewById(R.id.attence_tv_sign_up_type);
        tvTimeUp = findViewById(R.id.attence_tv_sign_up_time);
        tvSignOut = findViewById(R.id.attence_tv_sign_out_type);
        tvTimeOut = findViewById(R.id.attence_tv_sign_out_time);
        imgSignUp = findViewById(R.id.attence_img_sign_up);
        imgSignOut = findViewById(R.id.attence_img_sign_out);
        noSignView = findViewById(R.id.tv_bg_no_sign);
        // The fixed labels pass through the translation helper so they follow the app language.
        reload.setText(MultiLanguageKt.translate("重新定位"));
        TextView myLocationTv = findViewById(R.id.textView7);
        myLocationTv.setText(MultiLanguageKt.translate("我的位置"));

        tvTimeUp.setText(DateUtil.getIxreNixTime("HH:mm"));
        tvTimeOut.setText(DateUtil.getIxreNixTime("HH:mm"));
    }

    /**
     * Kept in a field because the LBS service stops a location run by listener identity;
     * startConsecutiveLocate, pause and release all pass this same object.
     */
    private OnLocationResultListener locationResultListener = new OnLocationResultListener() {
        @Override
        public void onLocationStart() {

        }

        @Override
        public void onLocationResult(LocationValue locationInfo) {
            handleLocateData(locationInfo);
        }

        @Override
        public void onLbsFailedWithDetail(LocErrorDesc code, String reason) {
            if (code == LocErrorDesc.PERMISSSION_DENIED) {
                tvAddress.setText(reason);
                clearLocation();
            } else {
                // A failure that is not a permission denial only overwrites the text while no
                // address is known, so the last good address stays shown during later failures.
                if (StringUtil.isBlank(attenceBean.address)) {
                    if (Constant.isOnline) {
                        tvAddress.setText(ApaasUtils.getResourcesString(R.string.attence_locate_error) + reason);
                    } else {
                        tvAddress.setText("请确认手机是否联网");
                    }
                }
            }
        }
    };

    private void startConsecutiveLocate() {
        // Stopping first keeps repeated calls, from the one-shot result or from resume, from
        // stacking several consecutive runs on the same listener.
        QuaroraLBSService.INSTANCE.stopInsByOnLocationResultListener(locationResultListener);
        // Consecutive mode asks for a new location every 2000 ms, and each one goes through
        // handleLocateData.
        LbsOption option = new LbsOption().setConsecutiveMode(true).setLbsInterval(2000);
        QuaroraLBSService.INSTANCE.doLocation(getContext(), option, locationResultListener);
    }

    private void handleLocateData(LocationValue result) {
        // Permissions and the system location switch are checked again on every result; without
        // them, address and latlng are cleared so takePicture will refuse to go on.
        if (!hasPermission()) {
            tvAddress.setText(com.ixrenix.apaas.vm.R.string.lbs_service_unable);
            clearLocation();
            return;
        }
        transformGisInfo(result);
        // transformGisInfo always stores a JSON text in latlng, so after it runs the address line
        // is updated on every permitted result.
        if (StringUtil.isNotBlank(attenceBean.latlng)) {
            if (StringUtil.isNotBlank(attenceBean.address)) {
                tvAddress.setText(attenceBean.address);
            } else {
                tvAddress.setText("定位成功，但获取中文地址失败");
            }
        }
    }

    private void startLocate() {
        tvAddress.setText("正在获取位置信息......");
        // Clearing the flag here lets a view that was released and then started again receive its
        // one-shot result.
        released = false;
        LbsOption option = new LbsOption();
        QuaroraLBSService.INSTANCE.doLocation(getContext(), option, new OnLocationResultListener() {
            @Override
            public void onLocationStart() {

            }

            @Override
            public void onLocationResult(LocationValue locationInfo) {
                if (released) return;
                handleLocateData(locationInfo);
                // Consecutive locating starts only after a first result is handled, and never
                // after a permission denial.
                startConsecutiveLocate();
            }

            @Override
            public void onLbsFailedWithDetail(LocErrorDesc code, String reason) {
                if (code == LocErrorDesc.PERMISSSION_DENIED) {
                    tvAddress.setText(reason);
                    clearLocation();
                } else {
                    if (released) return;
                    // Falls back to the service's cached location so the panel can still show a
                    // place when a fresh fix fails.
                    LocationValue cacheInfo = QuaroraLBSService.INSTANCE.getLocationCache(getContext(), new LbsOption());
                    handleLocateData(cacheInfo);
                    startConsecutiveLocate();
                }
            }
        });
    }


    private void transformGisInfo(LocationValue locationValue) {
        double lat = locationValue.getLatitude();
        double lng = locationValue.getLongitude();
        double entityLat, entityLng;
        // If the entity's coordinates are missing or not numeric, Double.valueOf throws and the
        // distance becomes 0, which takePicture treats as within range.
        try {
            entityLat = Double.valueOf(entity.getLatitude());
            entityLng = Double.valueOf(entity.getLongitude());
            attenceBean.distanceDegree = ApaasUtils.GetDistance(lat, lng, entityLat, entityLng);
        } catch (Exception e) {
            Log.d(TAG, "latitude or longitude cast to double error");
            attenceBean.distanceDegree = 0;
        }
        JSONObject jj = new JSONObject();
        try {
            // Coordinates are stored as strings, for example
            // {"latitude":"31.2","longitude":"121.5","address":...}; JSONObject.put with a null
            // address leaves that key out.
            jj.put("latitude", "" + lat);
            jj.put("longitude", "" + lng);
            jj.put("address", locationValue.getAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        attenceBean.address = locationValue.getAddress();
        attenceBean.latlng = jj.toString();
        attenceBean.locationRawInfo = locationValue.getProperties();
    }

    private void clearLocation() {
        // Only address and latlng are cleared; distanceDegree and locationRawInfo keep the last
        // values.
        attenceBean.address = "";
        attenceBean.latlng = "";
    }

    //权限检测
    private boolean hasPermission() {
        // checkSelfPermission returns -1 for a denied permission, so both fine and coarse location
        // must be granted and system location must be switched on.
        int fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int control = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean sysPermission = (-1 != fine) && (-1 != control);
        boolean lbsOpen = QuaroraLBSService.INSTANCE.checkSysLbsSetting(context);
        return sysPermission && lbsOpen;
    }

    /**
     * 签到/签退：检查定位，判断是否超出范围，按拍照设置拍照或进入应用内页面
     */
    private void takePicture() {
        if (!hasPermission()) {
            tvAddress.setText(com.ixrenix.apaas.vm.R.string.lbs_service_unable);
            clearLocation();
        }
        // A blank latlng, whether never located or cleared by a permission failure, blocks every
        // sign path with a message.
        if (StringUtil.isBlank(attenceBean.latlng)) {
            ApaasUtils.showSnackMsg("请定位完成，再进行操作。", (Activity) context);
            return;
        }
        //拍照-应用内，应用外
        String imgName = UUID.randomUUID().toString() + ".png";
        String path = PathConstant.IMAGEPATH;
        // singleRecord refers to the same object as attenceBean, so setting signtype here also
        // updates the shared bean.
        AttenceEntity.AttenceBean singleRecord = attenceBean;
        singleRecord.signtype = attenceType;

        ImageUri imageUri = new ImageUri();

        //是否在指定范围内
        attenceBean.distanceLeagle = !(StringUtil.isNotBlank(entity.getLatitude()) && StringUtil.isNotBlank(entity.getLongitude())
                && !entity.getDeviation().equals("无限制")
                && attenceBean.distanceDegree > Double.valueOf(entity.getDeviation()));

        // "0" always takes a photo, "1" never does, and "2" takes one only when out of range under
        // a limit; any other value does nothing.
        switch (entity.getTakephotoset()) {
            case "0": {
                QuaroraPhotoService.camera(getContext(), imgName, path, new OnCameraListener() {
                    @Override
                    public void onCamera(ImageUri img) {
                        // The sign time comes from the trusted time service, not the device clock,
                        // and is formatted to the minute.
                        String signDataTime = DateUtil.paseStamp2Date(TrueTimeService.getTrueTime(), "yyyy-MM-dd HH:mm");
                        if (checkWaterMark) {
                            boolean canGoOn = true;
                            if (TextUtils.isEmpty(signDataTime)) {
                                canGoOn = false;
                            }

                            // The fallback text set by handleLocateData counts as no address, so a
                            // watermark is never built from it.
                            if (TextUtils.isEmpty(attenceBean.address) || "定位成功，但获取中文地址失败".equals(attenceBean.address)) {
                                canGoOn = false;
                            }

                            if (!canGoOn) {
                                TipDialog.Companion.showToast("水印生成失败，请重新拍照！", context);
                                return;
                            }
                        }
                        attenceBean.signdatetime = signDataTime;
                        // The watermark is the time and address joined with no separator, such as
                        // "yyyy-MM-dd HH:mm" followed directly by the address.
                        String watermark = attenceBean.signdatetime + attenceBean.address;
                        attenceBean.takephoto = img.fileName;
                        attenceBean.filePath = img.localPath;
                        attenceBean.isTrick = img.isTrick;
                        // The inner activity opens only from onSuccess, with the processed image
                        // rather than the raw camera result.
                        HandlePhotoService.handlePhoto(img, getContext(), watermark, PhotoQuality.Compress_3, QuaroraPhotoService.autoBackupPic(), new HandlePhotoService.HandlePhotoInterface() {
                            @Override
                            public void onSuccess(ImageUri imageUri) {
                                ActivityInnerService.startInnerActivity(getContext(), imageUri, attenceBean, AttenceInnerActivity.class, commitListener
                                        , attenceType, signInTitle, signOffTitle, checkWaterMark);
                            }
                        });
                    }
                });
            }
            break;
            case "1": {
                //启用应用内拍照
                ActivityInnerService.startInnerActivity(getContext(), imageUri, singleRecord, AttenceInnerActivity.class, commitListener, attenceType, signInTitle, signOffTitle, checkWaterMark);
            }
            break;
            case "2": {
                //是否拍照
                if (entity.getDeviation().equals("无限制")) {
                    //无限制,直接进应用内
                    ActivityInnerService.startInnerActivity(getContext(), imageUri, singleRecord, AttenceInnerActivity.class, commitListener, attenceType, signInTitle, signOffTitle, checkWaterMark);
                    return;
                }
                if (attenceBean.distanceLeagle) {
                    ActivityInnerService.startInnerActivity(getContext(), imageUri, singleRecord, AttenceInnerActivity.class, commitListener, attenceType, signInTitle, signOffTitle, checkWaterMark);
                } else {
                    // Out of range, this follows the same capture, watermark check and processing
                    // steps as mode "0".
                    QuaroraPhotoService.camera(getContext(), imgName, path, new OnCameraListener() {
                        @Override
                        public void onCamera(ImageUri img) {
                            String signDataTime = DateUtil.paseStamp2Date(TrueTimeService.getTrueTime(), "yyyy-MM-dd HH:mm");
                            if (checkWaterMark) {
                                boolean canGoOn = true;
                                if (TextUtils.isEmpty(signDataTime)) {
                                    canGoOn = false;
                                }

                                if (TextUtils.isEmpty(attenceBean.address) || "定位成功，但获取中文地址失败".equals(attenceBean.address)) {
                                    canGoOn = false;
                                }

                                if (!canGoOn) {
                                    TipDialog.Companion.showToast("水印生成失败，请重新拍照！", context);
                                    return;
                                }
                            }
                            attenceBean.signdatetime = signDataTime;
                            String watermark = attenceBean.signdatetime + attenceBean.address;
                            attenceBean.takephoto = img.fileName;
                            attenceBean.filePath = img.localPath;
                            attenceBean.isTrick = img.isTrick;
                            HandlePhotoService.handlePhoto(img, getContext(), watermark, PhotoQuality.Compress_3, QuaroraPhotoService.autoBackupPic(), new HandlePhotoService.HandlePhotoInterface() {
                                @Override
                                public void onSuccess(ImageUri imageUri) {
                                    ActivityInnerService.startInnerActivity(getContext(), imageUri, attenceBean, AttenceInnerActivity.class, commitListener
                                            , attenceType, signInTitle, signOffTitle, checkWaterMark);
                                }
                            });
                        }
                    });

                }
            }
            break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attence_img_sign_out:
                attenceType = "1";
                if (StringUtil.isNotBlank(entity.getTimesegmentidSignoutlimittime())) {
                    // The limit is built as the record date's day plus the segment's limit time,
                    // then compared to the minute with the current time; a positive result blocks
                    // sign-out with the too-late message.
                    String signoutlimittime = DateUtil.paseStamp2Date(entity.getRecordDate(), "yyyy-MM-dd") + " " + entity.getTimesegmentidSignoutlimittime();
                    String currenttime = DateUtil.getIxreNixTime("yyyy-MM-dd HH:mm");
                    long resultparse = DateUtil.compareSecond(currenttime, signoutlimittime, "yyyy-MM-dd HH:mm");
                    if (resultparse > 0) {
                        ApaasUtils.showSnackMsg(String.format(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_time_lately)), entity.getTimesegmentidSignoutlimittime()), (Activity) context);
                        return;
                    }
                }
                takePicture();
                break;
            case R.id.attence_img_sign_up:
                attenceType = "0";
                // Sign-in checks its limit only when both the limit and the record date are set; a
                // negative comparison result blocks it with the too-early message.
                if (StringUtil.isNotBlank(entity.getSignonlimittime())) {
                    if (StringUtil.isNotBlank(entity.getRecordDate())) {
                        String signonlimittime = DateUtil.paseStamp2Date(entity.getRecordDate(), "yyyy-MM-dd") + " " + entity.getSignonlimittime();
                        String currenttime = DateUtil.getIxreNixTime("yyyy-MM-dd HH:mm");
                        long resultparse = DateUtil.compareSecond(currenttime, signonlimittime, "yyyy-MM-dd HH:mm");
                        if (resultparse < 0) {
                            ApaasUtils.showSnackMsg(String.format(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_time_early)), entity.getSignonlimittime()), (Activity) context);
                            return;
                        }
                    }
                }
                takePicture();
                break;
            case R.id.tv_reset_locate:
                locate();
                break;
        }
    }

    /**
     * Disables and greys the reload button until this one-shot location answers; both success and
     * failure restore it, and consecutive locating is left as it was.
     */
    private void locate() {
        reload.setTextColor(getContext().getResources().getColor(com.ixrenix.apaas.vm.R.color.col_message_time_text));
        reload.setEnabled(false);
        LbsOption option = new LbsOption();
        QuaroraLBSService.INSTANCE.doLocation(getContext(), option, new OnLocationResultListener() {
            @Override
            public void onLocationStart() {

            }

            @Override
            public void onLocationResult(LocationValue locationInfo) {
                handleLocateData(locationInfo);
                reload.setTextColor(getContext().getResources().getColor(R.color.col_app));
                reload.setEnabled(true);
            }

            @Override
            public void onLbsFailedWithDetail(LocErrorDesc code, String reason) {
                // Failure handling matches the shared listener: a permission denial clears the
                // location, and other errors only replace the text while no address is known.
                if (code == LocErrorDesc.PERMISSSION_DENIED) {
                    tvAddress.setText(reason);
                    clearLocation();
                } else {
                    if (StringUtil.isBlank(attenceBean.address)) {
                        if (Constant.isOnline) {
                            tvAddress.setText(ApaasUtils.getResourcesString(R.string.attence_locate_error) + reason);
                        } else {
                            tvAddress.setText("请确认手机是否联网");
                        }
                    }
                }
                reload.setTextColor(getContext().getResources().getColor(R.color.col_app));
                reload.setEnabled(true);
            }
        });
    }

    /**
     * Restarts consecutive locating; the stop inside startConsecutiveLocate keeps this from
     * duplicating a run that is still active.
     */
    public void resume() {
        Log.d(TAG, "attContentView resume");
        startConsecutiveLocate();
    }

    /**
     * Stops only the consecutive run; the clock timer keeps ticking.
     */
    public void pause() {
        Log.d(TAG, "attContentView pause");
        QuaroraLBSService.INSTANCE.stopInsByOnLocationResultListener(locationResultListener);
    }

    /**
     * Cancels the clock and consecutive locating and sets released, so a one-shot result still in
     * flight is dropped instead of restarting locating.
     */
    public void release() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
        released = true;
        QuaroraLBSService.INSTANCE.stopInsByOnLocationResultListener(locationResultListener);
    }

    /**
     * The titles are only passed through to the inner activity, so they must be set before the
     * user taps a sign button.
     */
    public void setSignInTitle(String signInTitle) {
        this.signInTitle = signInTitle;
    }

    public void setSignOffTitle(String signOffTitle) {
        this.signOffTitle = signOffTitle;
    }

    /**
     * Read when a photo callback runs, so a change takes effect on the next capture.
     */
    public void setCheckWaterMark(Boolean checkWaterMark) {
        this.checkWaterMark = checkWaterMark;
    }
}
