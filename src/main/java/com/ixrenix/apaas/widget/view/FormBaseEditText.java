/*
 * Provides a form text field that reports user edits to a callback and to a ViewObservable, while
 * staying quiet for text set by code. Programmatic writes through setText or refresh raise
 * blockValueChange, and the text watcher skips notification for that change and then clears the
 * flag. The field also hides the keyboard on Enter, reports focus changes with the current text,
 * supports read-only mode and a length limit, and keeps parent views from taking its touch
 * gestures.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.view.input.TextInputCallback;

public class FormBaseEditText extends AppCompatEditText implements FormViewBehavior<String> {

    /**
     * Used as the limit when setMaxLength gets 0, so zero means effectively unlimited.
     */
    private static int MAXLENGTH = 99999999;

    /**
     * Set to true by each programmatic text write and cleared after the next afterTextChanged, so
     * exactly one change is suppressed; a touch down also clears it.
     */
    boolean blockValueChange = false;
    private TextInputCallback callback;

    private ViewObservable viewObservable = null;

    private String hint;

    public FormBaseEditText(Context context) {
        super(context);
        init(context);
    }

    public FormBaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        addTextChangedListener(new TextWatcher() {
            String before;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text before the edit so afterTextChanged can skip observers when the
                // content did not really change.
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!blockValueChange) {
                    String text = s.toString();
                    if (callback!= null){
                        // The callback gets the raw text, commas included, on every unblocked
                        // change, even when the text is unchanged.
                        callback.textDidChange(text);
                    }
                    if (!text.equals(before)){
                        // Strips thousands separators before notifying observers, so typing
                        // "1,234" publishes "1234".
                        String result = s.toString().replace(",","");
                        if (viewObservable!=null){
                            viewObservable.onViewDataChange(new FormViewData<>(result.toString()));
                        }
                    }
                }
                // Runs whether or not the change was blocked, so a suppression never lasts past
                // one change.
                blockValueChange = false;
            }
        });

        setImeOptions(EditorInfo.IME_ACTION_DONE);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean res = false;
                // Enter hides the soft keyboard and is consumed for both key down and key up, so
                // no newline is inserted.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    res = true;
                }
                return res;
            }
        });

        setOnFocusChangeListener((v,hasFocus)->{
            if (callback == null){
                return;
            }

            // Sends the current text, or "" when getText() is null, on both gaining and losing
            // focus; hasFocus tells the two apart.
            callback.textInputDidEndEdit( getText() != null ? getText().toString() : "" ,hasFocus);
        });

    }

    /**
     * True when the field holds at least one character; whitespace counts as content.
     */
    public boolean validate() {
        return !TextUtils.isEmpty(this.getText().toString()) ;
    }

    public void setCallback(TextInputCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the hint so setReadonly can restore it after blanking it; null is shown as an empty
     * hint.
     */
    public void setHint(String hint){
        this.hint = hint;
        super.setHint(TextUtils.isEmpty(hint) ? "" : hint);
    }

    /**
     * Replaces every existing input filter with a single length filter; 0 maps to MAXLENGTH.
     */
    public void setMaxLength(int length){
        int maxLength = length == 0 ? MAXLENGTH : length;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    public FormViewData<String> getData() {
        return new FormViewData<String>(getText().toString());
    }

    @Override
    public void refresh(FormViewData<String> data) {
        // Blocks observer notification so loading data does not echo back as a user edit; a null
        // value becomes "".
        blockValueChange = true;
        String text = data.getValue() == null ? "" : data.getValue();
        setText(text);
        if (this.getText() != null) {
            // Moves the cursor to the end of the loaded text.
            setSelection(this.getText().length());
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Overriding this form of setText means every text write by code, not just refresh, is
        // suppressed once.
        blockValueChange = true;
        super.setText(text, type);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    @Override
    public void setReadonly(boolean readonly){
        // Read-only turns off the cursor and both kinds of focus, so the keyboard cannot open.
        this.setCursorVisible(!readonly);
        this.setFocusable(!readonly);
        this.setFocusableInTouchMode(!readonly);
        // hide the hint while readonly, keeping the stored hint for later
        if (readonly) {
            super.setHint("");
        } else {
            // Goes through this class's setHint to restore the stored hint.
            setHint(this.hint);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    public ViewObservable getViewObservable() {
        return viewObservable;
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch marks the start of user interaction, so any leftover suppression from a
            // programmatic write is cleared before the user edits.
            blockValueChange = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            // Stops scrolling or paging parents from intercepting the gesture, so drags inside the
            // field reach the field itself.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
