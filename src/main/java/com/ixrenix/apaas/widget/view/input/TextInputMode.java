/*
 * Maps an integer attribute to a text input mode and applies the matching input type to an
 * EditText.
 */
package com.ixrenix.apaas.widget.view.input;

import android.text.InputType;
import android.widget.EditText;

public
enum TextInputMode {
    String,
    Number,
    Money,;

    /**
     * 0, 1 and 2 map to String, Number and Money; any other value, negatives included, falls back
     * to String.
     */
    public
    static TextInputMode matchAttrValue(int value){
        switch (value){
            case 0:
                return String;
            case 1:
                return Number;
            case 2:
                return Money;
            default:
                return String;
        }
    }

    public static void change(TextInputMode mode, EditText edttext){
        // A null mode throws here, as any Java switch on a null enum does.
        switch (mode) {
            case String:
                edttext.setInputType(
                        InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;

            case Number:
                edttext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            // Money allows decimals but, unlike the other two modes, sets no multi-line flag.
            case Money:
                edttext.setInputType(
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                );
                break;
        }
    }
}
