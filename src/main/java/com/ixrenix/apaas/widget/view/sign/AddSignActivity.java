/*
 * Hosts a full-area signature canvas and returns the result through the static
 * QuaroraSignService.onSignListener. The target file name and directory come from the intent. The
 * HandTouchImageView is created only after the container has been laid out, so it gets a real
 * width and height. The back button, the back key and save all ask whether to keep edits. A
 * confirmed save writes the image on a worker thread through Dispatcher, then on the main thread
 * hands an ImageUri to the listener, clears it and finishes.
 */
package com.ixrenix.apaas.widget.view.sign;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.service.QuaroraSignService;

import java.util.Date;

/**
 * 手签的Activity
 */
public class AddSignActivity extends AppCompatActivity {
    String filedir, filename;
    private HandTouchImageView touchImageView;
    private ImageButton ibBack;
    private TextView clearCanvas, saveCanvas;
    private LinearLayout sign_main_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_sign);
        getIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initUI();
    }

    /**
     * Both fields stay null when the intent carries no extras bundle; they are passed to the
     * canvas as they are.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            filename = getIntent().getStringExtra("filename");
            filedir = getIntent().getStringExtra("filedir");
        }
    }

    /**
     * Before the first layout pass the container's size is zero, so the canvas is built here. The
     * null check keeps a single canvas when initUI runs again on a later resume, and the listener
     * removes itself after its first call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //生成canvas
            int width = sign_main_layout.getWidth();
            int height = sign_main_layout.getHeight();
            if (touchImageView == null) {
                touchImageView = new HandTouchImageView(AddSignActivity.this, filedir, filename, width, height);
                touchImageView.setBackgroundColor(Color.WHITE);
                touchImageView.setMbitmaphHandler(handler);
                sign_main_layout.addView(touchImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            sign_main_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    /**
     * Runs on every onResume, so views are looked up and listeners installed again each time. The
     * three controls are turned by 90 degrees.
     */
    private void initUI() {
        sign_main_layout = findViewById(R.id.touchLayout);
        sign_main_layout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        ibBack = findViewById(R.id.ib_sign_back);
        clearCanvas = findViewById(R.id.clearCanvas);
        saveCanvas = findViewById(R.id.saveCanvas);

        ibBack.animate().rotation(90);
        clearCanvas.animate().rotation(90);
        saveCanvas.animate().rotation(90);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the canvas exists, the back button does nothing.
                if (touchImageView == null) {
                    return;
                }
                //判断是否编辑过
                if (touchImageView.isEdited()) {
                    saveImage();
                } else {
                    AddSignActivity.this.finish();
                }
            }
        });

        clearCanvas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getResources().getString(R.string.ui_s_hint);
                String msg = getResources().getString(R.string.ui_s_clear_before_sign);
                TipDialog.Companion.showTip(AddSignActivity.this, title, msg, "确定", "取消", null,
                        buttonType -> {
                            if (buttonType == TipDialog.ButtonType.POSITIVE) {
                                touchImageView.clearCanvas();
                                touchImageView.setIsDrawCompleted(false);
                            }
                            return null;
                        }
                );
            }
        });
        saveCanvas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving an unedited canvas only shows a snackbar, so the listener is not called
                // and the activity stays open.
                if (touchImageView.isEdited()) {
                    saveImage();
                } else {
                    Snackbar.make(touchImageView, R.string.ui_s_save_sign_repeat, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Receives messages from the canvas. Only HandTouchImageView.EDIT_TIPS shows a hint. All other
     * codes pass to the default handling.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HandTouchImageView.EDIT_TIPS) {
                Snackbar.make(touchImageView, R.string.ui_s_edit_befor_clear_sign, Snackbar.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }

    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With edits, back asks whether to save. Without edits, it finishes. The back key is
        // consumed here; other keys are passed to super.
        if(keyCode == KeyEvent.KEYCODE_BACK){// 监听返回键
            //如果编辑状态，提示是否保存
            if (touchImageView.isEdited()) {
                saveImage();
            }
            else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        String msg = getResources().getString(R.string.ui_s_save_current_sign);
        String title = getResources().getString(R.string.ui_s_hint);

        // Confirm runs the save. Cancel finishes without calling the listener. Any other dialog
        // result leaves the activity open.
        TipDialog.Companion.showTip(this, title, msg, "确定", "取消", null, buttonType -> {
            if (buttonType == TipDialog.ButtonType.POSITIVE) {


                Dispatcher.Companion.thread(() -> {


                    // Writing the file runs off the main thread; the returned array holds the
                    // directory at index 0 and the file name at index 1.
                    String[] filename = touchImageView.saveSignImageFile();

                    Dispatcher.Companion.main(() -> {
                        if(QuaroraSignService.onSignListener != null) {
                            ImageUri uri = new ImageUri();
                            // A canvas that was cleared delivers an ImageUri whose path, time and
                            // name fields are left unset.
                            if (!touchImageView.isCleaned()) {
                                String dirPath = filename[0];
                                String tmpName = filename[1];

                                uri.localPath = dirPath + "/" + tmpName;
                                // createtime is the current time in milliseconds since the epoch,
                                // as a string.
                                uri.createtime = new Date().getTime() + "";
                                uri.fileName = tmpName;
                            }

                            QuaroraSignService.onSignListener.onSign(uri);
                            // Clearing the static listener means each registration receives at
                            // most one result.
                            QuaroraSignService.onSignListener = null;
                        }
                        // finish runs even when no listener is registered, and the file has
                        // already been written by then.
                        finish();
                        return null;
                    });
                    return null;
                });
            }
            if(buttonType == TipDialog.ButtonType.NEGATIVE){
                finish();
            }

            return null;
        });
    }
}
