// Stand-in for the "extra" scan library on top of ZXing (in no ZXing artifact): draws QR codes and
// barcodes (Code 128, UPC-E, with their text below) as bitmaps, encoded by ZXing core.
package com.google.zxing.extra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public final class QRCodeEncoder {
    private QRCodeEncoder() {
    }

    public static Bitmap syncEncodeQRCode(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        return encode(content, BarcodeFormat.QR_CODE, width, height, hints, 0);
    }

    public static Bitmap syncEncodeBarcode(String content, int width, int height, int textSize) {
        return encode(content, BarcodeFormat.CODE_128, width, height, null, textSize);
    }

    public static Bitmap syncEncodeUPCEcode(String content, int width, int height, int textSize) {
        return encode(content, BarcodeFormat.UPC_E, width, height, null, textSize);
    }

    /** The code as black modules on white; with textSize > 0 the content is written below it. Null if it cannot be encoded. */
    private static Bitmap encode(String content, BarcodeFormat format, int width, int height,
                                 Map<EncodeHintType, Object> hints, int textSize) {
        if (content == null || content.isEmpty()) return null;
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, Math.max(width, 0), Math.max(height, 0), hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap code = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            if (textSize <= 0) return code;
            Bitmap withText = Bitmap.createBitmap(w, h + textSize * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(withText);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(code, 0, 0, null);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(content, w / 2f, h + textSize * 1.5f, paint);
            return withText;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
