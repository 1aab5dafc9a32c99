/*
 * Full-screen image preview. onCreate reads the list, start page and read-only flag from the
 * Intent, then feeds an ImageViewPager through the callback field. That callback treats pages as
 * list indices and tags each page with its fileName. Any touch fades in the back strip and
 * restarts a five-second timer that fades it out again. Delete passes the current item to the
 * static listener, removes it from the list and reloads the pager; a long press offers to save the
 * shown bitmap to the gallery.
 */
package com.ixrenix.apaas.photolib.display;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.ImageUriParams;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.widget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview. Extras: IMAGEURIPARAMS holds the list, DEFAULTPOSITION the first page,
 * READONLY hides delete. Deletions go to QuaroraPhotoService.onPhotoEditListener.
 */
public class ImageViewPagerActivity extends AppCompatActivity {

	public  static final int REQUEST_CROP = 0;
	public static final String IMAGEURIPARAMS = "ImageUriParams";
	public static final String DEFAULTPOSITION = "defaultPosition";
	public static final String READONLY = "ReadOnly";

	private ImageViewPager viewPager;
	private TextView pageIndex;
	private View btn_delete;
	private LinearLayout backContainer;
	private List<? extends ImageUri> uris;
	private int defaultPosition;
	private boolean readonly;
	private List<Integer> editPositions = new ArrayList<>();

	/**
	 * Five-second timer whose one-second ticks do nothing; touches restart it, so the back strip
	 * hides five seconds after the last touch.
	 */
	private CountDownTimer disMissTimer = new CountDownTimer(5000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}
		@Override
		public void onFinish() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// With images present, fades the back strip out and hides it once the fade
					// ends; delete follows the read-only flag, and the counter is hidden when
					// there is a single image.
					if(uris!= null && uris.size() != 0) {
						backContainer.setVisibility(View.VISIBLE);
						backContainer.animate().alpha(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								backContainer.setVisibility(View.GONE);
							}
						});
						btn_delete.setVisibility(readonly ? View.GONE : View.VISIBLE);
						if(uris.size() <= 1) pageIndex.setVisibility(View.GONE);
					} else {
						btn_delete.setVisibility(View.GONE);
					}
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_prewview);

		RelativeLayout container = findViewById(R.id.container);
		container.setBackgroundColor(getResources().getColor(R.color.bg_black));

		ImageUriParams params = (ImageUriParams) getIntent().getSerializableExtra(IMAGEURIPARAMS);
		defaultPosition = getIntent().getIntExtra(DEFAULTPOSITION, 0);
		readonly = getIntent().getBooleanExtra(READONLY, false);

		viewPager = findViewById(R.id.image_prewview_viewpager);
		btn_delete = findViewById(R.id.image_prewview_delete);
		backContainer = findViewById(R.id.image_prewview_backcontainer);
		// The back strip starts transparent; the first touch fades it in.
		backContainer.setAlpha(0);
		pageIndex = findViewById(R.id.image_prewview_pageidex);

		backContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_delete.setVisibility(readonly ? View.GONE : View.VISIBLE);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deleting needs a listener; without one the button does nothing.
				if (QuaroraPhotoService.onPhotoEditListener == null) {
					return;
				}

				if (uris == null || uris.size() == 0) {
					return;
				}

				int currentItem = viewPager.getCurrentItem();
				if (currentItem >= uris.size()) {
					return;
				}

				ImageUri imageUri = uris.get(currentItem);

				// The listener is told before removal, with the index the item had in the list.
				QuaroraPhotoService.onPhotoEditListener.onDelete(imageUri, currentItem);

				// Removes from the list taken from the Intent extra, so that list must support
				// remove.
				uris.remove(currentItem);

				// Deleting the last image closes the screen; the title and pager are still
				// refreshed below.
				if (uris.size() == 0) {
					finish();
				}
				refreshTitle();
				// On reload, pages are checked by fileName, so pages whose index shifted are
				// rebuilt.
				viewPager.reload();
			}
		});

		// Without params, uris stays null, so the pager has no pages and delete does nothing.
		if (params != null) {
			uris = params.uris;
			viewPager.setCurrentItem(defaultPosition);
			viewPager.setOnPageChangeListener(new PageChangeListener());
			viewPager.setCallback(callback);
		}

		refreshTitle();

		// Set again now that the callback gives the pager its pages; index 0 needs no move, and
		// the page-change listener updates the counter.
		if (defaultPosition != 0) {
			viewPager.setCurrentItem(defaultPosition);
		}
	}

	/**
	 * The counter is one-based: current item 2 of 5 images reads 3/5; an empty list clears it.
	 */
	private void refreshTitle() {

		if (uris == null || uris.size() == 0) {
			pageIndex.setText("");
		} else {
			pageIndex.setText((viewPager.getCurrentItem() + 1) + "/" + uris.size());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is static, so a later preview gets no delete callback unless one is set
		// again.
		QuaroraPhotoService.onPhotoEditListener = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch, including touches on pages, shows the strip and restarts the hide timer
		// before normal dispatch.
		backContainer.setVisibility(View.VISIBLE);
		backContainer.animate().alpha(1).setDuration(400).setListener(null);
		disMissTimer.cancel();
		disMissTimer.start();
		return super.dispatchTouchEvent(ev);
	}

	private void loadImage(ImageUri imageUri, ImageView imageView){

		// Clears thumbnailSize on the list element itself before loading.
		imageUri.thumbnailSize = null;
		// Skips Glide's memory and disk caches, so each page creation loads the image again.
		RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
		// Only images with a fileName are loaded.
		if(imageUri != null && !TextUtils.isEmpty(imageUri.fileName)) {
			ImageLoader.INSTANCE.setImageIntoView(imageUri, imageView, options, "");
		}
	}

	/**
	 * Binds the pager to uris: page numbers are list indices and each page's tag is its fileName,
	 * so indexOfPager finds a page's current index after deletions.
	 */
	ImageViewPagerCallback callback = new ImageViewPagerCallback() {
		@Override
		public int numberOfPager() {

			if ( uris == null || uris.size() == 0){
				return 0;
			}
			return uris.size();
		}

		@Override
		public void loadPagerImage(int index, ImageView imageView) {
			if (uris == null || index >= uris.size()) return;

			ImageUri imageUri = uris.get(index);
			loadImage(imageUri, imageView);
		}

		@Override
		public Object pagerTag(int index) {
			if (null == uris || uris.size() == 0 || index > uris.size() ){
				return null;
			}
			return uris.get(index).fileName;
		}

		@Override
		public int indexOfPager(Object tag) {
			if (null == uris || uris.size() == 0) {
				return -1;
			}
			// Linear search for the first match, so duplicate fileNames resolve to the earliest
			// index; an unknown or null tag gives -1.
			for (int i = 0; i < uris.size(); i++) {
				if (tag != null && tag.equals(uris.get(i).fileName)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public void itemLongClick(int pos, ImageView img) {
			if (uris == null || pos >= uris.size()) return;
			// On OK, the bitmap shown in the view is compressed to PhotoUtils' backup path on a
			// background thread, and a broadcast asks the media scanner to index the file.
			ImageUri imageUri = uris.get(pos);
			// 长按保存
			AlertDialog dialog = new AlertDialog.Builder(ImageViewPagerActivity.this)
					.setMessage("保存图片到本地相册")
					.setPositiveButton("确定", (dialogInterface, which) -> {
						img.invalidate();
						Runnable runnable = () -> {
							// Nothing is saved when the view does not hold a BitmapDrawable.
							if (!(img.getDrawable() instanceof BitmapDrawable)) return;
							Bitmap bitmap =  ((BitmapDrawable) img.getDrawable()).getBitmap();
							String path = PhotoUtils.getBackupFilePath(imageUri.fileName);
							PhotoUtils.compressBitmapToFile(bitmap, path, 10000, false);
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(new File(path));
							intent.setData(uri);
							sendBroadcast(intent);
						};
						new Thread(runnable).start();
					})
					.setNegativeButton("取消", null)
					.create();

			// Showing a dialog on a finishing or destroyed activity fails, so it is shown only
			// while the activity is alive.
			if ( !isFinishing() && ! isDestroyed()){
				dialog.show();
			}
		}
	};

	/**
	 * Keeps the one-based counter current on each page selection; scroll callbacks are unused.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			if(uris == null || uris.size() <= 0){
				pageIndex.setText("");
			}
			pageIndex.setText((position + 1) + "/" + uris.size());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
}
