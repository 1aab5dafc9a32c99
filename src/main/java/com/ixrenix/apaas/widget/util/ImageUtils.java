/*
 * Static Bitmap and Drawable helpers that desaturate views and drawables, decode an image file
 * with downsampling and rotation, and encode bitmaps as PNG or size-capped JPEG bytes. After
 * running out of memory, getBitmapFromFile calls itself again with a doubled sample size. Both
 * encoders can recycle the bitmap they were given, and after that the caller must not draw or
 * reuse it.
 */
package com.ixrenix.apaas.widget.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class ImageUtils {

	public static final String TAG = "ImageUtils";

	public static void setImageBecomeGray(ImageView image) {
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 removes all colour while keeping luminance, which gives a true grayscale
		// rendering.
		cm.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
		image.setColorFilter(filter);
	}

	//参数0~1之间
	public static void setImageBecomeGray(ImageView image, float v) {
		// Values in between blend toward grayscale: 1 leaves colours unchanged and 0.5 keeps half
		// the saturation.
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(v);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
		image.setColorFilter(filter);
	}

	public static Drawable convertDrawableToGrayScale(Drawable drawable) {
		if (drawable == null)
			return null;
		// mutate keeps the filter from spreading to other drawables that share the same constant
		// state.
		Drawable res = drawable.mutate();


		// SRC_IN paints every non-transparent pixel flat gray and keeps only the alpha, so the
		// result is a gray silhouette, not a luminance-preserving grayscale.
		res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		return res;
	}

	public static Bitmap getBitmapFromFile(String path, int size, int degree) {
		try {
			File file = new File(path);
			if (!file.exists())
				return null;

			// options can be used to scale the image
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of n decodes about 1/n of each dimension, rounded down to a power of
			// two by the decoder; for example, 4 turns 4000x3000 into 1000x750.
			options.inSampleSize = size;
			options.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeFile(path, options);

			if (bitmap == null) {
				Log.v("getBitmapFromFile",
						"image1.get()==null");
			}

			if (degree != 0) {
				Matrix m = new Matrix();
				m.postRotate(degree);
				// Rotation creates a new filtered bitmap with the rotated bounds; the decoded
				// bitmap is not recycled here.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			}
			return bitmap;
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
			if (size > Integer.MAX_VALUE / 2)
				return null;
			// Each out-of-memory retry doubles the sample size, starting from 2 when size is 0 or
			// 1 (then 4, 8 and so on). It gives up once size passes half of Integer.MAX_VALUE, so
			// the doubling cannot overflow.
			return getBitmapFromFile(path, Math.max(size, 1) * 2, degree);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * bitmap转换成byte[]数组
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so quality 100 has no effect. Encoding happens before the optional
		// recycle, which would otherwise leave nothing to encode.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			recycleBitmap(bmp);
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] compressBitmap(Bitmap currentBitmap, int maxKB) throws OutOfMemoryError {
		SoftReference<Bitmap> bitmapSoftReference = null;
		try {
			if (currentBitmap == null) {
				return null;
			}

			bitmapSoftReference = new SoftReference<Bitmap>(currentBitmap);
			if (bitmapSoftReference.get() == null) {
				return null;
			}
			int quality = 100;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmapSoftReference.get().compress(Bitmap.CompressFormat.JPEG, quality, stream);
			Log.d(TAG, "origin byte array size : " + stream.toByteArray().length / 1024 + "kb");

			// Quality drops by 5 per pass from 100, so the lowest quality tried is 10, after at
			// most 19 encodings; the result can still be larger than maxKB.
			while (stream.toByteArray().length > maxKB * 1024) {
				if (quality <= 10) {
					break;
				}
				stream.reset();
				quality -= 5;
				// TODO bitmap可能为空
				if (bitmapSoftReference.get() != null) {
					bitmapSoftReference.get().compress(Bitmap.CompressFormat.JPEG, quality, stream);
				}
			}

			Log.d(TAG, "final byte array size : " + stream.toByteArray().length / 1024 + "kb");
			byte[] byteArray = stream.toByteArray();
			stream.close();
			return byteArray;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {

			// Once the null check has passed, the input bitmap is recycled on every exit,
			// including success, so callers get the bytes but lose the bitmap.
			if (bitmapSoftReference != null && bitmapSoftReference.get() != null && !bitmapSoftReference.get().isRecycled()) {
				bitmapSoftReference.get().recycle();
			}
		}
	}

	/**
	 * 回收位图
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		// Null and already recycled bitmaps are ignored, so repeated calls do nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

}
