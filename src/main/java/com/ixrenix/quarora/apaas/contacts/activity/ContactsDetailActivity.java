/*
 * Shows one contact's details on screen and lets the user call, text or copy that contact into the
 * phone's address book. onCreate reads a serialized ContactBean from the launching intent under
 * "contactdetail". init then fills the translated labels and values, loads the avatar and routes
 * every tappable view to onClick. Call actions pass through a confirm dialog and a CALL_PHONE
 * permission check before an ACTION_CALL intent starts. The sync action asks for confirmation and
 * WRITE_CONTACTS, writes a raw contact plus its data rows through the contacts provider, and then
 * posts MSG_SYNC_SUCCESS to the handler, which shows a toast.
 */
package com.ixrenix.quarora.apaas.contacts.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.utils.PermissionRequestUtil;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;
import com.ixrenix.apaas.widget.view.photo.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ixrenix.apaas.utils.MultiLanguageKt.translate;

public class ContactsDetailActivity extends NavigationActivity implements View.OnClickListener {

	/**
	 * Sent by sycnContactToNative after its data rows are inserted; the handler reacts to no other
	 * message code.
	 */
	private static final int MSG_SYNC_SUCCESS = 0x01;
	/**
	 * Built in onCreate after init; the no-argument Handler binds to the looper of the thread
	 * running onCreate, so the success toast is shown on that thread.
	 */
	private Handler  handler;
	/**
	 * Read from QuaroraPhotoModuleManager when the activity is constructed; when it is null, init
	 * shows the default avatar instead of loading a photo.
	 */
	private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
	/**
	 * Read once in onCreate; every display, call and sync method takes its values from this
	 * object.
	 */
	ContactBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactdetail);
		navigationBar.setTitle(translate("联系人信息"));
		Intent intent = getIntent();
		// getExtras can return null, so an empty Bundle stands in and getSerializable is still
		// called on a non-null object.
		Bundle b = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		bean = (ContactBean) b.getSerializable("contactdetail");
		// init runs before the handler exists; the handler is only needed once the user confirms a
		// sync.
		init();
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what ==MSG_SYNC_SUCCESS){
					Toast.makeText(ContactsDetailActivity.this, translate(getString(R.string.sync_success)), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private void init() {
		// The local name hides the field but refers to the same bean.
		ContactBean bean = this.bean;
		RoundImageView avator = findViewById(R.id.detail_avator);
		TextView name = findViewById(R.id.detail_name);
		TextView company = findViewById(R.id.company);
		TextView postionname = findViewById(R.id.positionname);
		TextView organ_fullname =findViewById(R.id.organ_fullname);
		TextView phonenumber =findViewById(R.id.phonenumber);
		TextView telephonenumber =findViewById(R.id.telephonenumber);
		TextView shortnumber = findViewById(R.id.shortnumber);
		TextView email = findViewById(R.id.email);
		TextView qqnumber = findViewById(R.id.qqnumber);
		TextView wechatnumber = findViewById(R.id.wechatnumber);
		LinearLayout ll_detail_bottom = findViewById(R.id.detail_bottom);

		((TextView) findViewById(R.id.contact_company)).setText(translate("公司"));
		((TextView) findViewById(R.id.contact_positionname)).setText(translate("岗位"));
		((TextView) findViewById(R.id.contact_organ)).setText(translate("营销组织"));
		((TextView) findViewById(R.id.contact_phone)).setText(translate("手机号"));
		((TextView) findViewById(R.id.contact_telephone)).setText(translate("固定电话"));
		((TextView) findViewById(R.id.contact_shortnum)).setText(translate("短号"));
		((TextView) findViewById(R.id.contact_email)).setText(translate("邮箱"));
		((TextView) findViewById(R.id.contact_qq)).setText(translate("QQ"));
		((TextView) findViewById(R.id.contact_wechat)).setText(translate("微信"));
		((TextView) findViewById(R.id.contact_sync)).setText(translate("同步到手机通讯录"));

		String str = bean.getAvator();
		// The avatar is expected to be a JSON array of objects; null, "" and "[]" all mean no
		// photo, and only the first element is used. For [{"source":"a.jpg","datetime":"t"}]
		// fileName becomes "a.jpg" and createtime "t"; optString gives "" for a missing key.
		if((photoDownloader != null) && (bean.getAvator() != null) && (!bean.getAvator().equals("[]")) && (!bean.getAvator().equals(""))){
			try {
				JSONArray array = new JSONArray(str);
				JSONObject jsonObject = array.getJSONObject(0);
				ImageUri imageUri = new ImageUri();
				imageUri.fileName = jsonObject.optString("source");
				imageUri.createtime = jsonObject.optString("datetime");
				loadPhoto(imageUri, avator);
			} catch (JSONException e) {
				e.printStackTrace();
				avator.setImageResource(R.drawable.bar_avatar_w);
			}
		}else {
			avator.setImageResource(R.drawable.bar_avatar_w);
		}
		name.setText(bean.getBeanName());
		// The company is the text before the first "/", so "A/B/C" shows "A"; without a slash the
		// whole string is shown, and null passes through as null.
		if (bean.getFullname() != null && bean.getFullname().contains("/")){
			company.setText(bean.getFullname().substring(0,bean.getFullname().indexOf("/")));
		}else {
			company.setText(bean.getFullname());
		}
		// The organization row shows the path rewritten by changeFullname, e.g. "A/B/C" becomes
		// "A>B>C"; it is left untouched when the full name is null.
		if (bean.getFullname() != null)
			organ_fullname.setText(changeFullname(bean.getFullname(), '/'));
		// Only a null position hides the row and its divider line; an empty string still shows an
		// empty row.
		if (bean.getPositionName() == null){
			findViewById(R.id.positionname_layout).setVisibility(View.GONE);
			findViewById(R.id.positionname_line).setVisibility(View.GONE);
		}else {
			postionname.setText(bean.getPositionName());
		}
		phonenumber.setText(bean.getPhonenumber());
		telephonenumber.setText(bean.getTelenumber());
		shortnumber.setText(bean.getShortnumber());
		email.setText(bean.getEmail());
		qqnumber.setText(bean.getQqnumber());
		wechatnumber.setText(bean.getWechatnum());

		ImageView phoneCall = findViewById(R.id.phone_call);
		ImageView phoneMsg = findViewById(R.id.phone_msg);
		ImageView telecom_call = findViewById(R.id.telenum_call);
		ImageView shortnum_call = findViewById(R.id.shortnum_call);

		// The four icons and the bottom bar all share this activity's onClick, which tells them
		// apart by view id.
		phoneCall.setOnClickListener(this);
		phoneMsg.setOnClickListener(this);
		telecom_call.setOnClickListener(this);
		shortnum_call.setOnClickListener(this);
		ll_detail_bottom.setOnClickListener(this);
	}

	private void loadPhoto(ImageUri imageUri, ImageView itemSimpleDraweeView) {
		itemSimpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Memory and disk caching are both turned off, so the avatar is fetched again on each
		// load; the default avatar drawable is handed to ImageLoader together with these options.
		RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
		ImageLoader.INSTANCE.setImageIntoView(imageUri, itemSimpleDraweeView,options,getDrawable(R.drawable.bar_avatar_w));
	}

	@Override
	public void onClick(View v) {
		// TextUtils.isEmpty treats both null and "" as missing, and each missing number shows the
		// same null_phonenum error.
		switch (v.getId()) {
			case R.id.phone_call:
				String num = bean.getPhonenumber();
				if (!TextUtils.isEmpty(num)) {
					showCallHintDialog(num);
				} else {
					showErrorDialog(translate(getString(R.string.null_phonenum)));
				}
				break;
			case R.id.phone_msg:
				String msgnum = bean.getPhonenumber();
				if (!TextUtils.isEmpty(msgnum)) {
					gotoSendMessage(msgnum);
				} else {
					showErrorDialog(translate(getString(R.string.null_phonenum)));
				}
				break;
			case R.id.shortnum_call:
				String shortNum = bean.getShortnumber();
				if(!TextUtils.isEmpty(shortNum)){
					showCallHintDialog(shortNum);
				}else {
					showErrorDialog(translate(getString(R.string.null_phonenum)));
				}
				break;
			case R.id.telenum_call:
				String telenum = bean.getTelenumber();
				if(!TextUtils.isEmpty(telenum)){
					showCallHintDialog(telenum);
				}else {
					showErrorDialog(translate(getString(R.string.null_phonenum)));
				}
				break;
			case R.id.detail_bottom:
				gotoSysnContact();
				break;
			default:
				break;
		}
	}

	/**
	 * Only the positive button leads to gotoCallPhoneNum; the negative button's listener does
	 * nothing beyond the dialog's own dismissal.
	 */
	private void showCallHintDialog(final String phoneNum) {
		AlertDialog exitDialog =
				new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(translate(getString(R.string.base_sf_system_information)))
						.setMessage(translate(getString(R.string.makesure_call)) + phoneNum + "?").setPositiveButton(translate(getString(R.string.call)), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						gotoCallPhoneNum(phoneNum);
					}
				}).setNegativeButton(translate(getString(R.string.cancel)), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
		// getButton returns the buttons only after show() has created the dialog, so the colours
		// are applied after show().
		exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.col_app));
		exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.col_app));
	}


	private void showErrorDialog(String errormsg) {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(translate(getString(R.string.base_sf_system_information)))
				//标题
				.setMessage(errormsg)
				//内容
				.setPositiveButton(translate(getString(R.string.sure)), new DialogInterface.OnClickListener() { //设置确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) { //点击"确认"后的操作
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Counts every occurrence of c; for "A/B/C/D" and '/' it returns 3.
	 */
	public int countStr(String str, char c) {
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the index just past the (target-2)-th occurrence of c, used later as a substring
	 * start. For "A/B/C/D", '/', target 3: the first '/' is at index 1, position is then 2, so it
	 * returns 2. If that occurrence is never reached, it returns str.length().
	 */
	public int targetPosition(String str, char c, int target) {
		int count = 0;
		int position = 0;
		for (int i = 0; i < str.length(); i++) {
			position++;
			if (str.charAt(i) == c) {
				count++;
				if (count == target - 2) {
					return position;
				}
			}
		}
		return position;
	}

	/**
	 * With three or more separators, only the last three segments are kept: "A/B/C/D" has 3
	 * slashes, the cut is at 2, giving "B/C/D", and then "B>C>D". With fewer, only the replacement
	 * runs, so "A/B" becomes "A>B". The replacement always targets "/" whatever c is.
	 */
	public String changeFullname(String oldname, char c) {
		String newname = oldname;
		int count = countStr(oldname, c);
		if (count >= 3) {
			int position = targetPosition(oldname, c, count);
			newname = oldname.substring(position);
		}
		newname = newname.replaceAll("[/]",">");
		return newname;
	}

	/**
	 * A fresh request code ties the CALL_PHONE callback to the ensurePermissionGranted call
	 * chained on the same code. Granted starts the dial intent; refusal shows a toast. Exceptions
	 * from either step are printed and swallowed.
	 */
	private void gotoCallPhoneNum(String phoneNum) {
		try {
			int requestCode = PermissionRequestUtil.INSTANCE.getRequestCode();
			PermissionRequestUtil.INSTANCE.addRequestPermission(requestCode, Manifest.permission.CALL_PHONE, (allGranted, permissionResults) -> {
				if (allGranted) {
					try {
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
						// FLAG_ACTIVITY_NEW_TASK sets the call screen to open in its own task.
						callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(callIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this, "电话服务已被禁用，将无法拨打电话", Toast.LENGTH_SHORT).show();
				}
				return true;
			}).ensurePermissionGranted(requestCode, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ACTION_SENDTO with an "smsto:" URI opens a messaging app addressed to the number; no
	 * permission is requested on this path.
	 */
	private void gotoSendMessage(String phoneNum) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + phoneNum));
		startActivity(intent);
	}

	/**
	 * The message joins a translated prefix, the contact's name and a translated suffix.
	 * Cancelling does nothing.
	 */
	private void gotoSysnContact() {
		AlertDialog exitDialog =
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(translate(getString(R.string.base_sf_system_information)))
						.setMessage(translate(getString(R.string.sync_contactinfo)) + bean.getBeanName() + translate(getString(R.string.sync_to)))
						.setPositiveButton(translate(getResources().getString(R.string.sure)), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The callback is registered under the new request code first, and
								// ensurePermissionGranted is then called with that same code; only
								// full grant runs the sync.
								int requestCode = PermissionRequestUtil.INSTANCE.getRequestCode();
								PermissionRequestUtil.INSTANCE.addRequestPermission(requestCode, new ArrayList<String>(Collections.singletonList(Manifest.permission.WRITE_CONTACTS)), (allGranted, permissionResults) -> {
									if (allGranted) {
										sycnContactToNative();
									} else {
										showErrorTipDialog(translate(getResources().getString(R.string.no_permission_contacts)));
									}
									return true;
								});
								PermissionRequestUtil.INSTANCE.ensurePermissionGranted(requestCode, ContactsDetailActivity.this);
							}
						})
						.setNegativeButton(translate(getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
		exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.col_app));
		exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.col_app));
	}

	/**
	 * Same layout as showErrorDialog, but the button's listener is empty and relies on the
	 * dialog's default dismissal.
	 */
	private void showErrorTipDialog(String errorMsg) {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(translate(getString(R.string.base_sf_system_information)))
				//标题
				.setMessage(errorMsg)
				//内容
				.setPositiveButton(translate("确定"), new DialogInterface.OnClickListener() { //设置确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) { //点击"确认"后的操作

					}
				}).show();
	}

	/**
	 * First inserts an empty raw contact to obtain its id, then adds name, mobile, home phone,
	 * work email and company rows under that id. Empty fields are stored as "" rather than
	 * skipped. Nothing looks for an existing entry, so each confirmed sync inserts another raw
	 * contact.
	 */
	private void sycnContactToNative(){
		ContentValues values = new ContentValues();
		//首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
		Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
		// A null URI means no raw contact was created; the method returns without data rows or a
		// toast.
		if (rawContactUri == null)
			return;
		long rawContactId = ContentUris.parseId(rawContactUri);

		// One ContentValues is reused, so it is cleared before each row to keep one row's columns
		// out of the next.
		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);

		// 内容类型
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
		// 联系人名字
		values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, TextUtils.isEmpty(bean.getBeanName()) ? "" : bean.getBeanName());
		// 添加联系人名字
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		values.clear();

		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		// Mobile and home numbers share the phone MIME type and differ only by TYPE.
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, TextUtils.isEmpty(bean.getPhonenumber()) ? "" : bean.getPhonenumber());
		values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		// 添加手机号码
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		values.clear();

		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, TextUtils.isEmpty(bean.getTelenumber()) ? "" : bean.getTelenumber());
		values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
		// 添加固定电话
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		values.clear();

		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
		values.put(ContactsContract.CommonDataKinds.Email.DATA, TextUtils.isEmpty(bean.getEmail()) ? "" : bean.getEmail());
		values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		values.clear();

		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/organization");
		// The company stored here comes from getOrgname, not from the full name shown on screen.
		values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, !TextUtils.isEmpty(bean.getOrgname()) ?bean.getOrgname():"");
		values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		// Sent once all inserts are issued; only the raw-contact insert's result is checked, so
		// the toast appears even if a data row fails.
		handler.sendEmptyMessage(MSG_SYNC_SUCCESS);
	}
}
