/*
 * Attendance sign-in or sign-off screen: it reads the attendance bean, image and titles from the
 * launching intent, shows a preview trimmed by AttenceBitmapTransformation under a
 * time-and-address label, and flags an out-of-range location. The camera button captures a new
 * photo, checks the watermark inputs, and has HandlePhotoService process it before the preview
 * reloads. Upload stamps the remark and true time on the bean and hands it to the static
 * ActivityInnerService.CommitListener, through a confirmation dialog when the location error is
 * showing and a clock-drift check otherwise.
 */
package com.ixrenix.quarora.form.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.engine.util.DateUtil;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.camera.OnCameraListener;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.service.HandlePhotoService;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;
import com.ixrenix.quarora.util.ApaasUtils;

import java.util.Date;
import java.util.UUID;

/**
 * Attendance photo screen. The result goes to the static ActivityInnerService.CommitListener,
 * which is cleared after each commit and in onDestroy unless the screen is recreated, so it reports
 * to a listener at most once.
 */
public class AttenceInnerActivity
		extends NavigationActivity
		implements View.OnClickListener
{

	private ImageView btnView;

	private ImageView picView;

	private Button btnCommit;

	private EditText remarkEt;

	private TextView tvError;

	private AttenceEntity.AttenceBean attenceBean;

	private String signType;

	private String signInTitle, signOffTitle;
	private AttenceBitmapTransformation bitmapTransformation;

	private ImageUri mImageUri;

	private TextView tvMark;

	private String title;

	/**
	 * Read from the extras; when true, a new photo is kept only if the watermark time and address
	 * are usable.
	 */
	private Boolean checkWaterMark = false;

	/**
	 * Written to signstatus when the bean reports that the distance check failed.
	 */
	private static final String FLAG_LOCATE_UN_NORMAL = "3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiry_attence_take_pickure);
		initView();

		Bundle bundle = getIntent().getExtras();
		// Without extras the views are set up but the bean, image and title fields stay unset.
		if (bundle == null) {
			return;
		}
		mImageUri= (ImageUri) bundle.getSerializable("imageUri");
		attenceBean = (AttenceEntity.AttenceBean) bundle.getSerializable("entity");
		signType = bundle.getString("signType");
		signInTitle = bundle.getString("signInTitle");
		signOffTitle = bundle.getString("signOffTitle");
		checkWaterMark = bundle.getBoolean("checkWaterMark");
		Typeface fontFace = Typeface.createFromAsset(ApplicationContext.context.getAssets(),
				"fonts/OpenSans-Regular.ttf");
		tvMark.setTypeface(fontFace);
		// A missing time falls back to a blank and a missing address to empty, so neither part
		// prints as null.
		tvMark.setText((attenceBean.signdatetime != null ? attenceBean.signdatetime : " ") + " " + (attenceBean.address != null ? attenceBean.address : ""));
		checkAttenceLeagle();
		// signType "0" selects the sign-in title and any other value, null included, selects
		// sign-off; each falls back to the "title" extra and then to the translated default when
		// its own title is empty.
		if ("0".equals(signType)) {
			if (TextUtils.isEmpty(signInTitle)) {
				navigationBar.setTitle(bundle.getString("title", MultiLanguageKt.translate(getResources().getString(R.string.attence1))));
			} else {
				navigationBar.setTitle(signInTitle);
			}
		} else if (TextUtils.isEmpty(signOffTitle)) {
			navigationBar.setTitle(bundle.getString("title", MultiLanguageKt.translate(getResources().getString(R.string.attence2))));
		} else {
			navigationBar.setTitle(signOffTitle);
		}

		bitmapTransformation = new AttenceBitmapTransformation();
		// Only a non-blank local path is loaded; the transformation trims the bottom 20dp when
		// Glide's target size is wider than tall.
		if(StringUtil.isNotBlank(mImageUri.localPath)){
			picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(getApplicationContext()).load(mImageUri.localPath).apply(RequestOptions.bitmapTransform(bitmapTransformation)).into(picView);
		}
	}

	private void checkAttenceLeagle() {
		// A failed distance check shows the error text and marks the bean abnormal; that visible
		// error later routes upload through the confirmation dialog.
		if (attenceBean.distanceLeagle == false) {
			tvError.setVisibility(View.VISIBLE);
			attenceBean.signstatus = FLAG_LOCATE_UN_NORMAL;
			tvError.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_locate_un_normal)));
		}
	}

	private void initView()
	{
		picView = this.findViewById(R.id.attence_img_pic);
		btnView = this.findViewById(R.id.attence_img_take_pic);
		remarkEt = this.findViewById(R.id.attence_tv_remarks);
		tvError = this.findViewById(R.id.tv_error_msg);
		tvMark = this.findViewById(R.id.tv_mark);
		tvMark.getBackground().setAlpha(30);//0~255透明度值
		btnCommit = this.findViewById(R.id.attence_btn_upload);
		btnCommit.setOnClickListener(this);
		btnCommit.setText(MultiLanguageKt.translate(getResources().getString(R.string.constant_txt_upload)));
		remarkEt.setHint(MultiLanguageKt.translate(getResources().getString(R.string.attence_plz_input)));
		TextView textView4 = this.findViewById(R.id.textView4);
		textView4.setText(MultiLanguageKt.translate(getResources().getString(R.string.attence_remark)));
		btnView.setOnClickListener(this);
		// Replaces the listener set on btnCommit above, so commit clicks land here and onClick
		// only handles the photo button.
		btnCommit.setOnClickListener(new OnSafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				// The error text's visibility serves as the abnormal-location flag; the dialog
				// shows the deviation and commits only on the positive button, while cancel leaves
				// the screen open.
				if (tvError.getVisibility() == View.VISIBLE) {
					AlertDialog alertDialog = new AlertDialog.Builder(AttenceInnerActivity.this)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(MultiLanguageKt.translate(getResources().getString(R.string.base_sf_system_information)))
							.setMessage(String.format(MultiLanguageKt.translate(getResources().getString(R.string.attence_sign_commit_tib)), String.valueOf(attenceBean.deviation)))
							.setPositiveButton(MultiLanguageKt.translate(getResources().getString(R.string.constant_txt_commit)), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									attenceBean.remark = remarkEt.getText().toString();
									// Here signdatetime gets the unformatted TrueTimeService
									// value, replacing the yyyy-MM-dd HH:mm text set in
									// takePicture.
									attenceBean.signdatetime=TrueTimeService.getTrueTime();
									ActivityInnerService.CommitListener.onAttenceCommit(attenceBean);
									ActivityInnerService.CommitListener = null;
									finish();
								}
							}).setNegativeButton(MultiLanguageKt.translate(getResources().getString(R.string.constant_txt_cancel)), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.col_app));
					alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.col_app));

				} else {
					String timestamp = TrueTimeService.getTrueTime();
					long time = new Date().getTime();

					// Both clocks are compared in whole seconds, reading the true time as
					// milliseconds: 1,000,000 ms against a device time of 1,400,000 ms gives 1000
					// s vs 1400 s, a 400 s gap over the 300 s limit, so the commit is refused. An
					// empty true time skips the check.
					if (!TextUtils.isEmpty(timestamp) && Math.abs(Long.parseLong(timestamp) / 1000 - time / 1000) > 300) {
						TipDialog.Companion.showInfo(AttenceInnerActivity.this, "时间出现偏差错误，请重新登录");
						return;
					}

					attenceBean.remark = remarkEt.getText().toString();
					attenceBean.signdatetime = TrueTimeService.getTrueTime();
					// The listener is static and may already have been cleared by an earlier
					// commit or by onDestroy.
					if (ActivityInnerService.CommitListener != null) {
						ActivityInnerService.CommitListener.onAttenceCommit(attenceBean);
						ActivityInnerService.CommitListener = null;
					}

					finish();
				}
			}
		});
		picView.setOnClickListener(view -> {
			if(StringUtil.isNotBlank(mImageUri.fileName)){
				QuaroraPhotoService.show(AttenceInnerActivity.this, mImageUri,true, null);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.attence_img_take_pic) {// 拍照
			takePicture();
		}
	}

	private void takePicture() {
		String fileName = UUID.randomUUID().toString() + ".png";
		String savePath = PathConstant.IMAGEPATH;
		//拍照给打卡记录的时间赋值
		attenceBean.signdatetime = DateUtil.paseStamp2Date(TrueTimeService.getTrueTime(), "yyyy-MM-dd HH:mm");
		QuaroraPhotoService.camera(this, fileName, savePath, new OnCameraListener() {
			@Override
			public void onCamera(ImageUri imageUri) {
				String timestamp = DateUtil.paseStamp2Date(TrueTimeService.getTrueTime(), "yyyy-MM-dd HH:mm");
				if (checkWaterMark) {
					// With watermarking on, the photo is dropped when the formatted time is empty
					// or the address is empty or equals the fixed text the code rejects; the bean
					// then keeps its earlier values.
					boolean timeIsOk = !TextUtils.isEmpty(timestamp);
					boolean addressIsOk = !(TextUtils.isEmpty(attenceBean.address)
                            || "定位成功，但获取中文地址失败".equals(attenceBean.address));
					if (!addressIsOk || !timeIsOk) {
						TipDialog.Companion.showToast("水印生成失败，请重新拍照！", AttenceInnerActivity.this);
						return;
					}
				}
				attenceBean.signdatetime = timestamp;
				attenceBean.filePath = imageUri.localPath;
				attenceBean.takephoto = imageUri.fileName;
				attenceBean.isTrick = imageUri.isTrick;
				String waterMarkKey = attenceBean.signdatetime + attenceBean.address;
				HandlePhotoService.handlePhoto(imageUri,AttenceInnerActivity.this,waterMarkKey, PhotoQuality.Compress_3,QuaroraPhotoService.autoBackupPic(), new HandlePhotoService.HandlePhotoInterface() {
					@Override
					public void onSuccess(ImageUri imageUri) {
						// The processed image replaces mImageUri, so a later tap on the preview
						// opens this version.
						mImageUri=imageUri;
						picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						Glide.with(getApplicationContext()).load(imageUri.localPath).apply(RequestOptions.bitmapTransform(bitmapTransformation)).into(picView);
					}
				});
			}
		});
		Typeface fontFace = Typeface.createFromAsset(ApplicationContext.context.getAssets(),
				"fonts/OpenSans-Regular.ttf");
		tvMark.setTypeface(fontFace);
		// Refreshes the label with the time stamped at the start of this method and the bean's
		// address.
		tvMark.setText(attenceBean.signdatetime + " " + attenceBean.address);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Drops the static listener so it does not outlive this screen; a recreated screen keeps it.
        if (!isChangingConfigurations()) ActivityInnerService.CommitListener = null;
	}

}
