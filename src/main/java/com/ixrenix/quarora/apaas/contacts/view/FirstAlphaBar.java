/*
 * Draws a vertical A–Z plus "#" index on a transparent image button and turns touches on it into
 * list scrolls. A touch's y coordinate selects a letter slot. getMinDistancePosition finds the
 * first entry in the index list whose first alpha matches that letter, and the RecyclerView
 * scrolls there while a hint TextView shows the letter. Before any touch, init must set the hint
 * view and handler, setListView the list, and setAlphaIndexer the index. The choose and showBkg
 * fields link touch handling to drawing and to the delayed hiding of the hint.
 */
package com.ixrenix.quarora.apaas.contacts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirstAlphaBar extends AppCompatImageButton {

	public FirstAlphaBar(Context context) {
		super(context);
	}

	public FirstAlphaBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public FirstAlphaBar(Context context, AttributeSet attrs, int defStyle){
           super(context, attrs, defStyle);
        }

    private String[] letters = new String[] {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#"};
    private TextView mDialogText;
    private RecyclerView mList;
	
	/**
	 * ctx must be a view whose subtree contains the fast_position hint; the hint starts hidden and
	 * the handler created here posts its show and hide steps.
	 */
	public void init(View ctx){
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mDialogText = ctx.findViewById(R.id.fast_position);
		mDialogText.setVisibility(View.GONE);
		mHandler = new Handler();
	}
	public void setListView(RecyclerView mList){
		this.mList=mList;
	}
	public void setAlphaIndexer(ArrayList<Map<String, String>> list){
		this.list=list;
	}
	public void setNewContactlist(List<ContactBean> mlist){
		this.newContactlist=mlist;
	}
	public void widthPixelsOfPhone(int phoneSize){
		this.widthPixels=phoneSize;
	}
	
	 private Handler mHandler;
	 private float mHight;
	 private List<ContactBean> newContactlist;
	 private int widthPixels;//传入手机检测屏幕分辨率数值
	 
	 private ArrayList<Map<String, String>> list;

	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
		 int action = event.getAction();
		 float y = event.getY();
		 int oldChoose = choose;
		 // Each letter gets an equal slot of the bar's height, computed with integer division.
		 // Example: a height of 540 over 27 letters gives 20 px slots, so y = 45 maps to index 2,
		 // "C".
		 int c = (int) (y / (getHeight() / letters.length));

		 if (c > -1 && c < letters.length) { // 数组越界验证
			 // The hint shows the letter even when no contact starts with it, and the list scrolls
			 // on every event inside the bar, including moves.
			 int position = getMinDistancePosition(String.valueOf(letters[c]));
			 Log.v("onClick","boolean------");
			 mList.getLayoutManager().scrollToPosition(position);
			 Log.v("onClick","position------"+position);
			 mDialogText.setText(letters[c]); //显示
		 }
		 switch (action) {
			 case MotionEvent.ACTION_DOWN: {
				 showBkg = true;
				 this.setBackgroundResource(R.drawable.sortlistview_sidebar_background);
				 // choose is changed only for an in-range, different slot, and invalidate then
				 // redraws that letter highlighted.
				 if (oldChoose != c && c >= 0 && c < letters.length) {
					 choose = c;
					 invalidate();

				 }
				 if (mHandler != null)
					 mHandler.post(new Runnable() {
						 @Override
						 public void run() {
							 if (mDialogText != null && mDialogText.getVisibility() == View.GONE) {
								 mDialogText.setVisibility(View.VISIBLE);
							 }
						 }
					 });
				 break;
			 }

			 case MotionEvent.ACTION_UP:
				 // showBkg is cleared before the delayed hide is posted, and that hide checks it,
				 // so a touch that starts within 500 ms keeps the hint visible.
				 showBkg = false;
				 this.setBackgroundDrawable(new ColorDrawable(0x00000000));
				 // choose = -1 means no letter is highlighted.
				 choose = -1;
				 invalidate();
				 if (mHandler != null)
					 mHandler.postDelayed(new Runnable() {
						 @Override
						 public void run() {
							 if (mDialogText != null && !showBkg && mDialogText.getVisibility() == View.VISIBLE) {
								 // The hint hides 500 ms after release unless a new touch has begun.
								 mDialogText.setVisibility(View.GONE);
							 }
						 }
					 }, 500);
				 break;

			 case MotionEvent.ACTION_MOVE: {
				 if (oldChoose != c) {
					 if (c >= 0 && c < letters.length) {
						 choose = c;
						 invalidate();

					 }
				 }
				 break;
			 }


			 default:
				 break;
		 }
		 return super.onTouchEvent(event);
	 }

	 boolean showBkg = false;
	 int choose = -1;
	 Paint paint = new Paint();

	@Override
	 protected void onDraw(Canvas canvas) {
		 super.onDraw(canvas);
		 int height = getHeight();
		 int width = getWidth();

		 // Uses the same slot height as onTouchEvent, so the letter drawn in a slot is the letter
		 // that a touch there selects.
		 int singleHeight = height / letters.length;

		 for (int i = 0; i < letters.length; ++i) {
			 paint.setColor(Color.parseColor("#565656"));
			 if (widthPixels >=1000)
				 paint.setTextSize(42);
			 else if (widthPixels >=700)
				 paint.setTextSize(32);
			 else if (widthPixels >=480)
				 paint.setTextSize(21);
			 paint.setTextSize(22);
			 paint.setColor(Color.parseColor("#8C8C8C"));
			 paint.setAntiAlias(true);

			 if (i == choose) {
				 paint.setColor(Color.parseColor("#417AE7"));
				 paint.setFakeBoldText(true);
			 }

			 // x centres the measured text; y puts the baseline at the bottom of slot i. Example:
			 // with 20 px slots, "B" (i = 1) has its baseline at 40.
			 float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			 float yPos = singleHeight * i + singleHeight;
			 canvas.drawText(letters[i], xPos, yPos, paint);

			 // Resetting the paint after each letter stops the highlight colour and fake bold of
			 // the chosen letter from carrying over to the next one.
			 paint.reset();
		 }
	 }

	 public int getMinDistancePosition(String s)
	 {
		 if (list == null)
			 return -1;
		 for (int i = 0; i< list.size(); i++)
		 {
			 // Only the first character of each entry's "firstalpha" value is compared, against
			 // the upper-cased letter, and the first match wins. Because the list is sorted, that
			 // is the first contact in the letter's group; -1 means no match or no index yet.
			 String c=String.valueOf(list.get(i).get("firstalpha").charAt(0));
			 if (s.toUpperCase().equals(c))
				 return i;
		 }
		 return -1;
	 }

	 public void redrawSideBar()
	 {
		 // Restores the idle state shown after a release: transparent background, no highlighted
		 // letter and a hidden hint.
		 this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		 choose = -1;
		 invalidate();
		 if (mDialogText != null)
			 mDialogText.setVisibility(View.GONE);
	 }

}
