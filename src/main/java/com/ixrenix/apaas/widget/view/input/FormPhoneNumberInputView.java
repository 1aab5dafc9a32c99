/*
 * A phone-number form field made of an optional country-code edit box, a number edit box and call
 * and message buttons. It is built either from XML attributes or from a Builder. Both paths fill
 * the fields first and then run init(false), which finds the child views and pushes every field
 * into them. Builder.viewReuse reapplies new settings to an existing view through init(true).
 * getData joins the country code and the number with one space when countryCode is "optional" or
 * "required", and refresh splits a value back at its first space. The call and message actions
 * both check the number against an 11-digit pattern before starting an intent, and calling first
 * asks for the CALL_PHONE permission.
 */
package com.ixrenix.apaas.widget.view.input;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PermissionRequestUtil;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.util.ImageUtils;
import com.ixrenix.apaas.widget.view.FormBaseEditText;
import com.ixrenix.apaas.widget.view.FormBaseViewGroup;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public
class FormPhoneNumberInputView extends FormBaseViewGroup implements FormViewBehavior<String> {
    private   ImageView           btn_call;
    private   ImageView           btn_msg;
    /**
     * These defaults hold until the attributes or the Builder overwrite them. The Builder never
     * sets maxLength, so a Builder-made view keeps 100, or whatever an earlier setMaxLength left
     * on a reused view.
     */
    private   boolean             enableCall        = true;
    private   boolean             enableMsg         = true;
    private   PhoneLegalType      legalType         = PhoneLegalType.Mobile;
    private   int                 maxLength         = 100;
    private   FormBaseEditText    edt_content;
    /**
     * Receives text changes from the country-code box, while inputCallback1 receives text changes
     * and focus changes from the number box; both may be null, in which case the events are
     * dropped.
     */
    private   TextInputCallback   inputCallback;
    private   TextInputCallback   inputCallback1;
    private   String label;
    private   boolean require;
    private   String  hint;
    private   String defaultValue;
    private   FormBaseEditText   edt_countryCode;
    /**
     * Holds a display mode ("none", "required" or "optional"), not a dial code; it decides whether
     * edt_countryCode is shown and whether getData and refresh use the "code number" format.
     */
    private   String             countryCode;
    /**
     * "compact" hides the message button and keeps the gray read-only text color from being
     * applied.
     */
    private   String uiMode;
    private   ViewStyle          viewStyle;
    private   ViewObservable     viewObservable    = null;
    
    public
    ViewObservable getViewObservable() {
        return viewObservable;
    }
    
    public
    FormPhoneNumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The TypedArray has to be recycled at the end of the constructor, after every value is
        // read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormPhoneNumber);
        label = a.getString(R.styleable.FormPhoneNumber_PhoneTitle);
        require = a.getBoolean(R.styleable.FormPhoneNumber_PhoneRequire, false);
        setReadOnly(a.getBoolean(R.styleable.FormPhoneNumber_PhoneReadonly, false));
        hint = a.getString(R.styleable.FormPhoneNumber_PhoneHint);
        maxLength = a.getInteger(R.styleable.FormPhoneNumber_PhoneMaxLength, 100);

        // The legal type is read by scanning the raw attribute names for "PhoneLegalType". Values
        // 0 to 3 map to None, Mobile, LandLine and MobileOrLandLine; any other number leaves the
        // Mobile default.
        if (!isInEditMode()) {
            for (int index = 0; index < attrs.getAttributeCount(); index++) {
                String attrName = attrs.getAttributeName(index);
                String attrValue = attrs.getAttributeValue(index);
                if ("PhoneLegalType".equals(attrName)) {
                    if (attrValue == null)
                        continue;
                    switch (SafeParser.safeToInt(attrValue)) {
                        case 0:
                            legalType = PhoneLegalType.None;
                            break;
                        case 1:
                            legalType = PhoneLegalType.Mobile;
                            break;
                        case 2:
                            legalType = PhoneLegalType.LandLine;
                            break;
                        case 3:
                            legalType = PhoneLegalType.MobileOrLandLine;
                            break;
                    }
                }
            }
        }
        a.recycle();

        // Runs last because init copies the fields just read into the child views.
        init(false);
    }

    /**
     * Builder instantiate
     *
     * @param context
     * @param builder
     */
    private
    FormPhoneNumberInputView(Context context, Builder builder) {
        // build runs before init so that init sees the Builder's values rather than the field
        // defaults.
        super(context, builder.uiMode, 0);
        build(builder);
        init(false);
    }


    /**
     * build Builder instantiate
     *
     * @param builder builder
     */
    private
    void build(Builder builder) {
        require = builder.require;
        // This sets only the base-class flag; the edit box's read-only state is applied later by
        // setReadonly, in init(false) or in viewReuse.
        setReadOnly(builder.readonly);
        label = builder.title;
        hint = builder.hint;
        defaultValue = builder.defaultValue;
        enableCall = builder.enableCall;
        enableMsg = builder.enableMsg;
        // Stays null if Builder.setLegalType was never called. setLegalType(null) then changes no
        // input type, and setMaxLength applies no limit.
        legalType = builder.legalType;
        countryCode = builder.countryCode;
        uiMode = builder.uiMode;
        viewStyle = builder.viewStyle;
        viewObservable = builder.viewObservable;
    }

    /**
     * update controller view
     *
     * @param viewReuse              viewReuse
     */
    private
    void init(boolean viewReuse) {
        // On reuse the child views already exist and their listeners are attached, so only the
        // field values are pushed to them here. Builder.viewReuse then reapplies readonly on its own.
        if (viewReuse) {
            setLabel(require, label);
            setHint(hint);
            setDefaultValue(defaultValue);
            setLegalType(legalType);
            setMaxLength(maxLength);
            return;
        }
        edt_content = findViewById(R.id.formview_phonenumber_content);
        edt_countryCode = findViewById(R.id.formview_phonenumber_countrycode);
        btn_call = findViewById(R.id.formview_phonenumber_call);
        btn_msg = findViewById(R.id.formview_phonenumber_msg);
        edt_countryCode.setViewObservable(viewObservable);
        edt_content.setViewObservable(viewObservable);

        titleView.setViewStyle(viewStyle);

        // Has to run before setCallListener, which checks isReadOnly to decide whether tapping the
        // number box also places a call.
        setReadonly(isReadOnly());
        setLabel(require, label);
        setHint(hint);
        // Calls refresh, which already reads the countryCode field set by build, even though
        // setCountryCode below has not yet shown or hidden the code box.
        setDefaultValue(defaultValue);
        setCallListener(enableCall);
        setMessageSendListener(enableMsg);
        setLegalType(legalType);
        setMaxLength(maxLength);
        // A null or empty code leaves the code box with the visibility the layout gives it.
        setCountryCode(countryCode);

        // Null text is passed on as "" so that callbacks never receive null.
        edt_countryCode.setCallback(new TextInputCallback() {
            @Override
            public
            void textDidChange(String newText) {
                if (inputCallback == null) {
                    return;
                }
                if (newText == null)
                    newText = "";
                inputCallback.textDidChange(newText);
            }
        });

        edt_content.setCallback(new TextInputCallback() {
            @Override
            public
            void textDidChange(String newText) {
                if (inputCallback1 == null) {
                    return;
                }
                if (newText == null)
                    newText = "";
                inputCallback1.textDidChange(newText);
            }
        });



        // Fires on both gaining and losing focus. The callback gets the current number text
        // together with hasFocus, and it is not told the country code.
        edt_content.setOnFocusChangeListener((view, hasFocus) ->{
            if(inputCallback1 == null) return;
            String newText = edt_content.getText() !=null ?edt_content.getText().toString():"";
            inputCallback1.textInputDidEndEdit(newText, hasFocus);
        });

        // The alignment depends on getMode(), which the base class resolves from the ui mode.
        relayout();

        /**
         * 华为/荣耀手机且不显示区号时调整输入框内边距
         *
         */
        if("none".equals(countryCode) &&(android.os.Build.BRAND.toLowerCase(Locale.getDefault()).equals("huawei") || android.os.Build.BRAND.toLowerCase(Locale.getDefault()).equals("honor"))){
            edt_content.setPadding(8, 0, 8,0);
        }
    }


    /**
     * set callback for editText change action
     *
     * @param callBack callBack
     */
    public
    void setPhoneNumberCallBack(TextInputCallback callBack) {
        this.inputCallback = callBack;
    }

    /**
     * set callback for editText change action
     *
     * @param callBack callBack
     */
    public
    void setPhoneNumberCallBack1(TextInputCallback callBack) {
        this.inputCallback1 = callBack;
    }


    /**
     * if enable show call listener
     * enable true
     * not true
     *
     * @param enable
     */
    public
    void setCallListener(boolean enable) {
        // When enabled, one listener serves the button and, if the view is read-only at this
        // moment, the number box too. When disabled, the solid icon is grayed to 0.4 and no
        // listener is attached here.
        if (enable) {
            OnSafeClickListener onClickListener = new OnSafeClickListener() {
                @Override
                public
                void onSafeClick(View view) {
                    // Null text becomes "", which fails validation and shows the error dialog
                    // instead of dialing.
                    String number = edt_content.getText() !=null ? edt_content.getText().toString():"";
                    callMobilePhone(number);
                }
            };

            btn_call.setImageResource(R.drawable.img_phone_callable);
            if (isReadOnly()) {
                edt_content.setOnClickListener(onClickListener);
            }

            btn_call.setOnClickListener(onClickListener);
        } else {
            btn_call.setImageResource(R.drawable.img_phone_solid);
            ImageUtils.setImageBecomeGray(btn_call, 0.4f);
        }
    }

    private
    void callMobilePhone(String number) {
        // Requires the context to be an Activity, both for the dialog and for the permission
        // request. Only 11 digits starting with 1 pass: "12345678901" passes, while "2345678901"
        // and "+1 2345678901" fail.
        if (TextUtils.isEmpty(number) || !validateMobile(number)) {
            TipDialog.Companion.showError((Activity) getContext(), MultiLanguageKt.translate("电话号码格式有误"));
            return;
        }
        Uri uri = Uri.parse("tel:" + number);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(uri);

        // Each call takes a fresh request code, so the result callback is tied to this one number.
        // The dial intent starts only if the permission is granted, and any exception from
        // startActivity is printed and swallowed.
        final int requestCode = PermissionRequestUtil.INSTANCE.getRequestCode();
        PermissionRequestUtil
                .INSTANCE
                .addRequestPermission(
                        requestCode,
                        Manifest.permission.CALL_PHONE,
                        (granted, results) -> {
                            try {
                                if (granted) {
                                    getContext().startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        })
                .ensurePermissionGranted(requestCode, (Activity) getContext());
    }


    /**
     * if enable show send message listener
     * enable true
     * no true
     *
     * @param enable
     */
    public
    void setMessageSendListener(boolean enable) {
        // When disabled, btn_msg is left untouched, so it keeps whatever visibility the layout
        // gives it.
        if (!enable) {
            return;
        }
        btn_msg.setVisibility(View.VISIBLE);
        // Compact mode hides the button, but the click listener below is still attached.
        if ("compact".equals(uiMode)) {
            btn_msg.setVisibility(View.GONE);
        }

        btn_msg.setOnClickListener(new OnClickListener() {
            @Override
            public
            void onClick(View v) {
                String number = edt_content.getText().toString();
                // Uses the same 11-digit check as calling. A valid number opens an SMS compose
                // screen through an "smsto:" URI with an empty body extra.
                if (TextUtils.isEmpty(number) || !validateMobile(number)) {
                    TipDialog.Companion.showError((Activity) getContext(), MultiLanguageKt.translate("电话号码格式有误"));
                    return;
                }

                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + edt_content.getText().toString()));
                sendIntent.putExtra("sms_body", "");
                getContext().startActivity(sendIntent);
            }
        });
    }

    private
    boolean validateMobile(String mobile) {
        // Accepts a 1 followed by exactly ten digits; the same check is used whatever legalType is
        // set.
        return patternMath("^1\\d{10}$", mobile);
    }

    private
    boolean patternMath(String pattern, String str) {
        // The pattern is compiled again on every call, and matches() requires the whole string to
        // fit.
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(str);
        return m.matches();
    }

    /**
     * if readonly
     *
     * @param readonly
     */
    @Override
    public
    void setReadonly(boolean readonly) {
        // Updates both the base flag and the edit box. The gray color is set only when turning
        // read-only on outside compact mode, and no color is set when readonly is false.
        setReadOnly(readonly);
        edt_content.setReadonly(readonly);

        if (readonly && !"compact".equals(uiMode)) {
            edt_content.setTextColor(Color.GRAY);
        }
    }

    @Override
    protected
    View initContentView(Context context) {
        // Inflated with this view as parent so that layout params resolve, but it is not attached
        // here.
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_phonenumber_view, this, false);
    }

    /**
     * set label about view axis
     *
     * @param isRequire
     * @param label
     */
    public
    void setLabel(boolean isRequire, String label) {
        this.label = label;
        require = isRequire;
        // titleView comes from the base class and shows the label with a required marker.
        titleView.setTitle(label);
        titleView.setRequire(isRequire);
    }

    /**
     * set hint
     *
     * @param hint
     */
    public
    void setHint(String hint) {
        this.hint = hint;
        edt_content.setHint(hint);
    }

    private
    void relayout() {
        // "basic" and "compact" align the number to the start; every other mode aligns it to the
        // end.
        if ("basic".equals(getMode()) || "compact".equals(getMode())) {
            edt_content.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        } else {
            edt_content.setTextAlignment(TEXT_ALIGNMENT_VIEW_END);
        }
    }


    /*********************************************** 【 数据相关 】 ***********************************************/

    @Override
    public
    View getView() {
        return this;
    }

    @Override
    public
    FormViewData<String> getData() {
        String value;
        // With countryCode "required", "+1" and "2345678901" give "+1 2345678901". An empty code
        // still yields a leading space, as in " 2345678901".
        if("optional".equals( countryCode)||"required".equals( countryCode)){
            value = edt_countryCode.getText().toString()+" "+edt_content.getText().toString();
        }else {
            value = edt_content.getText().toString();
        }
        return new FormViewData<String>(value);
    }

    @Override
    public
    void refresh(FormViewData<String> data) {
        String value = data.getValue();
        // The inverse of getData: "+1 2345678901" splits into "+1" and "2345678901". A value with
        // no space goes wholly into the number box with the code cleared, and a null or empty
        // value clears both boxes.
        if("optional".equals( countryCode)||"required".equals( countryCode)){
            String countryCodeNumber="";
            String phoneNumber="";
            if(value != null && value.length()>0){
                int spaceIndex = value.indexOf(" ");
                if (spaceIndex >= 0) {
                    countryCodeNumber = value.substring(0, spaceIndex);
                    phoneNumber =  value.substring(spaceIndex+1,value.length());
                } else {
                    // no country code part in the value
                    phoneNumber = value;
                }
            }
            edt_countryCode.setText(countryCodeNumber);
            edt_content.setText(phoneNumber);
        }else {
            // The value is passed as given, null included.
            edt_content.setText(value);
        }
    }
    @Override
    public
    void refreshViewAfterValidate(boolean isLegal, String errorTip) {
        // If the legality already matches the current visibility (legal and hidden, or illegal and
        // shown), only the text changes. Otherwise both error views are toggled and the observer
        // is told, because the row height changes.
        if (isLegal == (errorTextView.getVisibility() == GONE || errorTextView.getVisibility() == INVISIBLE)) {
            errorTextView.setText(errorTip);
            return;
        }
        errorTextView.setVisibility(isLegal ? GONE : VISIBLE);
        errorLineView.setVisibility(isLegal ? GONE : VISIBLE);
        errorTextView.setText(errorTip);
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
    }

    /**
     * set default value
     * set refresh
     *
     * @param defaultValue
     */
    public
    void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        // Storing the value first lets init(true) on reuse reapply it through the same refresh
        // path.
        refresh(new FormViewData<String>((defaultValue)));
    }

    /**
     * set legal type
     * None
     * Mobile
     * LandLine
     * MobileOrLandLine
     *
     * @param legalType
     */
    public
    void setLegalType(PhoneLegalType legalType) {
        this.legalType = legalType;

        // Mobile limits the number to 11 characters, which replaces any maxLength. The two
        // landline types only switch both boxes to phone input, and None leaves the input types
        // untouched.
        if (legalType == PhoneLegalType.Mobile) {
            edt_countryCode.setInputType(InputType.TYPE_CLASS_PHONE);
            edt_content.setInputType(InputType.TYPE_CLASS_NUMBER);
            edt_content.setMaxLength(11);
        } else if (legalType == PhoneLegalType.LandLine || legalType == PhoneLegalType.MobileOrLandLine) {
            edt_countryCode.setInputType(InputType.TYPE_CLASS_PHONE);
            edt_content.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * set input text max length
     *
     * @param length
     */
    public
    void setMaxLength(int length) {
        // The length is stored for every type but applied only for None. init calls setLegalType
        // first, so Mobile's limit of 11 survives.
        maxLength = length;
        if (legalType == PhoneLegalType.None) {
            edt_content.setMaxLength(length);
        }
    }

    /**
     * set required
     *
     */
    @Override
    public void setRequired(boolean isRequired){
        this.require = isRequired;
        setLabel(isRequired,label);
    }

    /**
     * set country code
     * none 不显示
     * required 显示必输
     * optional 显示可选
     */
    private
    void setCountryCode(String code) {
        this.countryCode = code;
        // Unknown non-empty strings hide the code box just as "none" does.
        if (!TextUtils.isEmpty(code)) {
            switch (code) {
                case "required":
                case "optional":
                    edt_countryCode.setVisibility(VISIBLE);
                    break;
                case "none":
                default:
                    edt_countryCode.setVisibility(GONE);
                    break;
            }
        }
    }

    public
    static class Builder {
        /**
         * Package-private fields are read directly by build. The context must be set before
         * create, which passes it to the view constructor.
         */
        Context       context;
        boolean       require;
        String        hint;
        String        title;
        boolean       readonly;
        /**
         * Defaults to "", so refresh in init clears both boxes unless a value is given.
         */
        String        defaultValue  = "";
        boolean       enableMsg     = true;
        boolean       enableCall    = true;
        PhoneLegalType  legalType;
        private ViewObservable viewObservable;
        private String uiMode;
        private String countryCode;
        private ViewStyle viewStyle;

        public
        Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public
        Builder setRequire(boolean require) {
            this.require = require;
            return this;
        }

        public
        Builder setUiMode(String mode) {
            this.uiMode = mode;
            return this;
        }

        public
        Builder setReadonly(boolean readonly) {
            this.readonly = readonly;
            return this;
        }

        public
        Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * set setCountryCode
         * none 不显示
         * required 显示必输
         * optional 显示可选
         */
        public
        Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }
        public
        Builder setHint(String hint) {
            // A null or empty hint is replaced by a fixed default prompt string.
            this.hint = TextUtils.isEmpty(hint) ? "请输入" : hint;
            return this;
        }

        public
        Builder setEnableMsg(boolean enableMsg) {
            this.enableMsg = enableMsg;
            return this;
        }

        public
        Builder setEnableCall(boolean enableCall) {
            this.enableCall = enableCall;
            return this;
        }

        public
        Builder setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public
        Builder setLegalType(String legalType) {
            // "none" and "landline" must match exactly. Any string containing both "mobile" and
            // "landline", such as "landline,mobile", gives MobileOrLandLine, and everything else,
            // null and "mobile" included, gives Mobile.
            if ("none".equals(legalType)) {
                this.legalType = PhoneLegalType.None;
            } else if ("landline".equals(legalType)) {
                this.legalType = PhoneLegalType.LandLine;
            } else if (legalType != null && (legalType.contains("mobile") && legalType.contains("landline"))) {
                this.legalType = PhoneLegalType.MobileOrLandLine;
            } else {
                this.legalType = PhoneLegalType.Mobile;
            }

            return this;
        }

        public
        Builder setViewObservable(ViewObservable viewObservable) {
            this.viewObservable = viewObservable;
            return this;
        }

        public
        Builder setViewStyle(ViewStyle style) {
            this.viewStyle = style;
            return this;
        }

        public
        FormPhoneNumberInputView create() {
            return new FormPhoneNumberInputView(context, this);
        }

        /**
         * viewReuse
         *
         * @param view
         * @return
         */
        public
        FormPhoneNumberInputView viewReuse(FormPhoneNumberInputView view) {
            // Applies the new values to an existing view through init(true) and then sets
            // read-only on both the flag and the edit box. A null view is returned as null with
            // nothing done.
            if (view != null) {
                view.build(this);
                view.init(true);
                view.setReadonly(readonly);
            }

            return view;
        }
    }
}
