package com.ixrenix.quarora.form.model.scanner;

import java.io.Serializable;

/**
 * One option of the scanner control: a scanned code (key) and the text shown for it.
 */
public class ScannerOptionValue implements Serializable {
    public String key;
    public String text;

    public ScannerOptionValue(String key, String text) {
        this.key = key;
        this.text = text;
    }
}
