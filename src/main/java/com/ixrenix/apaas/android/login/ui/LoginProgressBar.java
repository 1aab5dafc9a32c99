/*
 * Draws a progress bar as a slider image moved along a track, with a fill background whose width
 * follows the slider. initView inflates the layout and keeps the fill's FrameLayout params, which
 * each setProgessBar call resizes after converting progress to a pixel position on the track. The
 * fill and slider drawables can be swapped for skins.
 */
package com.ixrenix.apaas.android.login.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrenix.apaas.android.quarora_app_login.R;

public class LoginProgressBar extends LinearLayout {

    private ImageView moveSlider;
    private LinearLayout seekBarLayout;
    private LinearLayout seekBarBg;

    private int curProgress;
    private int maxProgress = 100;

    /**
     * Reused and reapplied on every update; the cast requires the fill to sit inside a
     * FrameLayout.
     */
    private FrameLayout.LayoutParams layoutParams;

    private Context context;

    public LoginProgressBar(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public LoginProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public LoginProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.login_progress_bar, this, true);
        moveSlider = findViewById(R.id.login_progressbar_point);
        seekBarLayout = findViewById(R.id.login_progress_seekbar);
        seekBarBg = findViewById(R.id.login_progress_seekbar_bg);
        layoutParams = (FrameLayout.LayoutParams)seekBarBg.getLayoutParams();
    }

    public void setProgressBarBg(Drawable drawable){
        seekBarBg.setBackground(drawable);
    }

    public void setProgressBarPoint(Drawable drawable){
        moveSlider.setBackground(drawable);
    }

    public void setProgessBar(int progess){
        curProgress = progess;
        translateProgessBar(maxProgress,progess);
    }

    public int getProgress(){
        return this.curProgress;
    }

    public void setMaxProgress(int maxProgress){
        this.maxProgress = maxProgress;
    }

    /**
     * Before layout both track ends are 0, so any progress then maps to position 0.
     */
    private int getseekBarStartX(){
        return seekBarLayout.getLeft();
    }

    private int getseekBarEndX(){
        return seekBarLayout.getRight();
    }

    private void translateProgessBar(int maxProgress, int progress){
        int x1 =  getseekBarStartX();
        int x2 =  getseekBarEndX();
        // Integer math runs before the cast: with the track from 10 to 210 px, progress 50 of 100
        // gives 200*50/100 - 10 = 90. A maxProgress of 0 throws ArithmeticException.
        float x = (float) ((x2 - x1)*progress/maxProgress) - x1;
        float x_new = x - moveSlider.getMeasuredWidth();
        layoutParams.width = (int)(x - moveSlider.getMeasuredWidth()/4);
        // With a 20 px slider, x 90 moves it to 70 and makes the fill 85 wide; progress 10 gives x
        // 10 and x_new -10, so the slider stays at 0 and the fill is 15.
        if(x_new < 0){ //进度未超过滑块宽度
            layoutParams.width = moveSlider.getMeasuredWidth() - moveSlider.getMeasuredWidth()/4;
        }
        moveSlider.setTranslationX(x_new < 0 ? 0 : x_new);
        seekBarBg.setLayoutParams(layoutParams);
    }
}
