package net.dalrezo.aidetect.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The AI SDK's result page: the photo's watermark text and the detection result as the AI
 * platform gave it (the SDK's own HTML detail page is not part of this app).
 */
public class DetectResultActivity extends Activity {
    public static final String EXTRA_WATERMARK = "watermark";
    public static final String EXTRA_RESULT = "detectResult";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        String waterMark = getIntent().getStringExtra(EXTRA_WATERMARK);
        String result = getIntent().getStringExtra(EXTRA_RESULT);
        text.setText((waterMark == null || waterMark.isEmpty() ? "" : waterMark + "\n\n") + (result == null ? "" : result));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
