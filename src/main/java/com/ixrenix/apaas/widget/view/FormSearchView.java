/*
 * A search-box form field that inflates layout_search_view, applies a hint and a maximum length
 * from XML attributes or setters, and reports text to an OnSearchListener. Each edit that changes
 * the text sends it, with commas removed, to updateValue; pressing Enter hides the keyboard and
 * sends the raw text to onSearch. A one-shot global layout listener stretches the inner root and
 * the EditText to the view's measured width after the first layout.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.widget.R;

public class FormSearchView extends LinearLayout implements FormViewBehavior<String> {

    private EditText editText;
    private View root;
    private OnSearchListener onSearchListener;
    public static final int Default_MaxLength = 999;
    private int maxLength = Default_MaxLength;
    public static final String Default_Hint = "请输入搜索内容";
    private String hint = Default_Hint;

    public FormSearchView(Context context) {
        super(context);
        init(context);
    }

    public FormSearchView(Context context, AttributeSet attr) {
        super(context, attr);
        TypedArray array = context.obtainStyledAttributes(attr, R.styleable.FormSearchView);
        // Null when the attribute is absent; setHint then displays Default_Hint.
        hint = array.getString(R.styleable.FormSearchView_SearchHint);
        // Falls back to 999 characters when the attribute is not set.
        this.maxLength = array.getInteger(R.styleable.FormSearchView_SearchMaxLength, Default_MaxLength);
        array.recycle();
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_search_view, this, true);
        editText = findViewById(R.id.formview_searchbar_edt);
        root = findViewById(R.id.formview_searchbar_root);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(textWatcher);
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Reacts only to ACTION_DOWN, so one Enter press fires one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    if (onSearchListener != null) {
                        onSearchListener.onSearch(editText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        // Half the display width as a floor, e.g. 540 px on a 1080 px display.
        setMinimumWidth(width / 2);
        root.setMinimumWidth(width / 2);
        setHint(hint);
        setMaxLength(maxLength);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int fr = getMeasuredWidth();
                ViewGroup.LayoutParams lp = root.getLayoutParams();
                lp.width = fr;
                root.setLayoutParams(lp);
                editText.setMinWidth(fr);
                // Removes itself, so the width sync runs only on the first layout pass.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void setHint(String hint) {
        this.hint = hint;
        // Keeps the given value, even if empty, but displays the default text in that case.
        editText.setHint(TextUtils.isEmpty(hint) ? Default_Hint : hint);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Replaces any input filters already on the EditText with this single length filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setMaxLength(String maxLength) {
        // An empty string means 999; any other text goes through SafeParser.safeToInt.
        setMaxLength(TextUtils.isEmpty(maxLength) ? Default_MaxLength : SafeParser.safeToInt(maxLength));
    }

    private TextWatcher textWatcher = new TextWatcher() {

        // Holds the full text from before the edit, so afterTextChanged can compare it.
        String before;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            before = charSequence.toString();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Skips edits that leave the text unchanged. Commas are removed only from the reported
            // value, not from the field: "1,234" is reported as "1234".
            if (!editable.toString().equals(before)) {
                String afterStr = editable.toString().replace(",", "");
                if (onSearchListener != null) {
                    onSearchListener.updateValue(afterStr);
                }
            }
        }
    };

    @Override
    public FormViewData<String> getData() {
        // Returns the field text as shown, commas included.
        return new FormViewData<>(editText.getText().toString());
    }

    @Override
    public void refresh(FormViewData<String> formViewData) {
        String value = formViewData.getValue();
        // setText triggers textWatcher, so refresh also calls updateValue when the text differs.
        editText.setText(value);
    }

    public void setOnSearchListener(OnSearchListener searchListener) {
        this.onSearchListener = searchListener;
    }

    public interface OnSearchListener {

        void onSearch(String value);

        /**
         * A no-op default, so a listener only has to implement onSearch.
         */
        default void updateValue(String value) {


        }

    }

    @Override
    public void setReadonly(boolean isReadonly) {
        // Read-only mode disables the EditText; enabling it again restores editing.
        editText.setEnabled(!isReadonly);
    }

    public void setValue(String value) {
        editText.setText(value);
    }

    @Override
    public View getView() {
        return this;
    }

}
