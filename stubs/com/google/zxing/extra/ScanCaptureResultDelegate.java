// Stand-in for the "extra" scan library on top of ZXing (com.google.zxing.extra, in no ZXing
// artifact): told of each scanned text; returns what it kept, and says whether scanning goes on.
package com.google.zxing.extra;

import java.util.List;

public interface ScanCaptureResultDelegate {
    List<String> handleScanResult(String result);

    boolean isContinueScan();
}
