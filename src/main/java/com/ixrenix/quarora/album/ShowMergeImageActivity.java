/*
 * Shows the image at the "loadUrl" extra full screen in a PhotoView, which adds zoom gestures.
 * Tapping img_finish closes the screen.
 */
package com.ixrenix.quarora.album;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ixrenix.apaas.aiphotolib.R;

import uk.co.senab.photoview.PhotoView;

public class ShowMergeImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_show_image);
        String loadUrl = getIntent().getStringExtra("loadUrl");

        PhotoView photoView = findViewById(R.id.pv_show);
        // Glide ties this load to the activity's lifecycle, so the request is cleared when the
        // activity is destroyed.
        Glide.with(this).load(loadUrl).into(photoView);


        findViewById(R.id.img_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
