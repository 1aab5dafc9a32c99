/*
 * A Glide bitmap transformation that draws a text watermark straight onto the decoded bitmap and
 * can also write the result to disk. Builder gathers the options and the constructor copies them.
 * transform calls addWaterMark, which picks one of two drawers: a single wrapped string, or a
 * four-part block (page/user, time, date, address with a pin icon) taken from a WaterMarkBean.
 * Both drawers share two instance-held paints, which is why addWaterMark is synchronized. The pin
 * icon comes from getLogoBitmap, and updateDiskCacheKey turns the drawing options into Glide's
 * cache key.
 */
package com.ixrenix.apaas.widget.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.util.WaterMarkLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class WaterMarkTransformation extends BitmapTransformation {

    private String waterStr;
    private String waterMarkStyle;
    private String waterMarkPosition;
    private boolean waterMarkAlbumFree;

    // 图片文件路径
    private String saveFilePath;
    // 图片文件压缩大小
    private int saveFileLength;

    private TransformListener listener;

    private boolean waterMarkEnable;

    // 是否备份，小图没有添加水印时，保存一张添加过水印的图片
    private boolean backupEnable;

    /**
     * Selects the drawer in addWaterMark: true uses the WaterMarkBean layout, false uses waterStr.
     */
    private boolean isGlobal;
    private boolean isAttached;// 是否自带水印信息

    /**
     * Only read when isGlobal is set; if it is null, the global drawer draws nothing.
     */
    private WaterMarkBean globalWaterMarkBean;

    /**
     * Both paints belong to this instance. Each drawing call therefore resets size, colour,
     * typeface and shadow before it draws, or the previous image's settings would carry over.
     */
    private TextPaint textPaint = new TextPaint();

    {
        textPaint.setColor(0xffffffff);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
    }

    private TextPaint timePaint = new TextPaint();

    {
        timePaint.setColor(0xffffffff);
        timePaint.setAntiAlias(true);
        timePaint.setDither(true);
        timePaint.setFilterBitmap(true);
    }

    public WaterMarkTransformation(Builder builder) {
        waterStr = builder.waterStr;
        waterMarkStyle = builder.waterMarkStyle;
        waterMarkPosition = builder.waterMarkPosition;
        waterMarkAlbumFree = builder.waterMarkAlbumFree;

        saveFilePath = builder.saveFilePath;
        saveFileLength = builder.saveFileLength;

        listener = builder.listener;

        waterMarkEnable = builder.waterMarkEnable;
        backupEnable = builder.backupEnable;

        isGlobal = builder.isGlobal;
        isAttached = builder.isAttached;

        globalWaterMarkBean = builder.waterMarkBean;
    }

    /**
     * Glide calls this off the main thread with the decoded bitmap. Drawing happens in place, so
     * adds is the very object passed in. Any exception, for example from a Canvas on an immutable
     * bitmap, is logged and reported to the listener, and the untouched input is returned so the
     * load still succeeds.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        try {
            Bitmap adds = addWaterMark(toTransform, waterMarkEnable);
            /**
             * 是否需要存盘
             */
            if (!TextUtils.isEmpty(saveFilePath)) {
                // The main file gets the same content Glide shows: marked if waterMarkEnable is
                // true, plain otherwise.
                PhotoUtils.compressBitmapToFile(adds, saveFilePath, saveFileLength, false);

                // 是否需要备份
                if (backupEnable) {
                    // With the mark enabled, the saved file already carries it and is simply
                    // copied to the album.
                    if (waterMarkEnable) {
                        PhotoUtils.copyFileToAlbum(ApplicationContext.context, saveFilePath);
                    } else {
                        // With the mark disabled, a second pass forces drawing, writes a marked
                        // copy next to the saved file and broadcasts a media scan so galleries
                        // index it.
                        Bitmap waterMarkBitmap = addWaterMark(toTransform, true);
                        String backFileName = PhotoUtils.getBackupFilePath(saveFilePath);
                        PhotoUtils.compressBitmapToFile(waterMarkBitmap, backFileName, saveFileLength, false);
                        ApplicationContext.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(backFileName))));
                    }
                }
            }
            return adds;
        } catch (Exception e) {
            WaterMarkLog.Companion.addLog(e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                listener.transformError(e);
            }
        }
        return toTransform;
    }

    // 加水印
    private synchronized Bitmap addWaterMark(Bitmap oldBitmap, boolean enable) {
        if (isGlobal) {
            return addGlobalWaterMark(oldBitmap, enable);
        } else {
            return addNormalWaterMark(oldBitmap, enable);
        }
    }

    private Bitmap addNormalWaterMark(Bitmap oldBitmap, boolean enable) {
        // 相册可免水印
        if (!waterMarkAlbumFree && !TextUtils.isEmpty(waterStr) && enable) {
            WaterMarkLog.Companion.addLog("WatermarkTransform:addNormalWaterMark()" + waterStr);
            int w = oldBitmap.getWidth();
            int h = oldBitmap.getHeight();

            // 创建画板
            Canvas canvas = new Canvas(oldBitmap);

            // Math.min(w, h) / 25 is integer division, so a 1080x1920 bitmap gives a text size and
            // margin of 43.
            float waterSize = (float) Math.ceil(Math.min(w, h) / 25);
            textPaint.setTextSize(waterSize);

            textPaint.setColor(0xffffffff);
            Typeface typeface = Typeface.createFromAsset(ApplicationContext.context.getAssets(), "fonts/OpenSans-Regular.ttf");
            textPaint.setTypeface(typeface);
            // "darken" and any other style give opaque white text with a black shadow;
            // "translucent" uses alpha 102 (about 40%) for both text and shadow.
            if ("darken".equals(waterMarkStyle)) {   //黑色渲染
                textPaint.setShadowLayer(5, 5, 5, 0xFF000000);
            } else if ("translucent".equals(waterMarkStyle)) {  //透明效果
                textPaint.setColor(Color.argb(102, 255, 255, 255));
                textPaint.setShadowLayer(5, 5, 5, Color.argb(102, 0, 0, 0));
            } else {
                textPaint.setShadowLayer(5, 5, 5, 0xFF000000);
            }
            // Lines wrap at three quarters of the bitmap width; the Builder API is used from API
            // 23 and the old constructor below that.
            int textWidth = canvas.getWidth() * 3 / 4;
            StaticLayout textLayout;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textLayout = StaticLayout.Builder.obtain(waterStr, 0, waterStr.length(), textPaint, textWidth).build();
            } else {
                textLayout = new StaticLayout(waterStr, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, true);
            }
            int textHeight = textLayout.getHeight();

            canvas.save();
            // "top" insets by one margin on both axes, and "center" starts the text at mid-height
            // rather than centring it. Any other value places it at the bottom: with h 1920,
            // margin 43 and text height 120, drawing starts at y 1757.
            if ("top".equals(waterMarkPosition)) {
                canvas.translate(waterSize, waterSize);
            } else if ("center".equals(waterMarkPosition)) {
                canvas.translate(waterSize, h / 2);
            } else {
                canvas.translate(waterSize, h - textHeight - waterSize);
            }
            textLayout.draw(canvas);
            canvas.restore();
        }
        return oldBitmap;
    }

    private Bitmap addGlobalWaterMark(Bitmap oldBitmap, boolean enable) {

        // 相册可免水印(业务控制)
        if (!waterMarkAlbumFree && globalWaterMarkBean != null && enable) {
            WaterMarkLog.Companion.addLog("WatermarkTransform:addGlobalWaterMark()" + globalWaterMarkBean.toString());

            int w = oldBitmap.getWidth();
            int h = oldBitmap.getHeight();

            // 创建画板
            Canvas canvas = new Canvas(oldBitmap);

            float waterSize = (float) Math.ceil((Math.min(w, h)) / 25); // 最小值
            textPaint.setTextSize(waterSize);
            // Without attached info the time is drawn 1.5 times the base size; with attached info
            // all four parts use one size.
            if (!isAttached) {
                timePaint.setTextSize(waterSize * 1.5f);
            } else {
                timePaint.setTextSize(waterSize);
            }
            textPaint.setColor(0xffffffff);
            timePaint.setColor(0xffffffff);
            Typeface typeface = Typeface.createFromAsset(ApplicationContext.context.getAssets(), "fonts/OpenSans-Regular.ttf");
            textPaint.setTypeface(typeface);
            timePaint.setTypeface(typeface);
            if ("darken".equals(waterMarkStyle)) {   //黑色渲染
                textPaint.setShadowLayer(5, 5, 5, 0xFF000000);
                timePaint.setShadowLayer(5, 5, 5, 0xFF000000);
            } else if ("translucent".equals(waterMarkStyle)) {  //透明效果
                textPaint.setColor(Color.argb(102, 255, 255, 255));
                timePaint.setColor(Color.argb(102, 255, 255, 255));
                textPaint.setShadowLayer(5, 5, 5, Color.argb(102, 0, 0, 0));
                timePaint.setShadowLayer(5, 5, 5, Color.argb(102, 0, 0, 0));
            } else {
                textPaint.setShadowLayer(5, 5, 5, 0xFF000000);
                timePaint.setShadowLayer(5, 5, 5, 0xFF000000);
            }
            int textWidth = canvas.getWidth() * 3 / 4;

            // 非自带水印信息时加载地址图标
            float addWidth = 0, addHeight = 0;
            Bitmap addBitmap = null;
            // The pin icon is only loaded when info is not attached; otherwise addWidth and
            // addHeight stay 0 and no width is taken from the address line.
            if (!isAttached) {
                addBitmap = getLogoBitmap(waterSize, waterSize);
                addWidth = addBitmap.getWidth();
                addHeight = addBitmap.getHeight();
            }


            StaticLayout pageLayout, dateLayout, addressLayout, timeLayout;
            String pageInfo = globalWaterMarkBean.getPageAndUserName();
            String dateInfo = globalWaterMarkBean.getDateAndWeekday();
            String addressInfo = globalWaterMarkBean.getAddress();
            String timeInfo = globalWaterMarkBean.getTime();


            // The time is measured first because its width both fixes the time layout and shortens
            // the date line placed to its right.
            float timeWidth = timePaint.measureText(timeInfo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pageLayout = StaticLayout.Builder.obtain(pageInfo, 0, pageInfo.length(), textPaint, textWidth).build();
                dateLayout = StaticLayout.Builder.obtain(dateInfo, 0, dateInfo.length(), textPaint, (int) (textWidth - timeWidth)).build();
                addressLayout = StaticLayout.Builder.obtain(addressInfo, 0, addressInfo.length(), textPaint, (int) (textWidth - addWidth)).build();
                timeLayout = StaticLayout.Builder.obtain(timeInfo, 0, timeInfo.length(), timePaint, (int) timeWidth).build();
            } else {
                pageLayout = new StaticLayout(pageInfo, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, true);
                dateLayout = new StaticLayout(dateInfo, textPaint, (int) (textWidth - timeWidth), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, true);
                addressLayout = new StaticLayout(addressInfo, textPaint, (int) (textWidth - addWidth), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, true);
                timeLayout = new StaticLayout(timeInfo, timePaint, (int) timeWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, true);
            }

            int pageNameHeight = pageLayout.getHeight();
            int dateTimeHeight = Math.max(dateLayout.getHeight(), timeLayout.getHeight());
            // The address row is as tall as the taller of its text and the icon.
            int addressHeight = (int) Math.max(addressLayout.getHeight(), addHeight);

            // 信息1
            canvas.save();
            float top = 0;
            if ("top".equals(waterMarkPosition)) {
                top = waterSize;
            } else if ("center".equals(waterMarkPosition)) {
                top = h / 2;
            } else {
                // For the bottom position the whole block is lifted by the sum of its three row
                // heights plus one margin, keeping that margin below the last row.
                top = h - pageNameHeight - dateTimeHeight - addressHeight - waterSize;
            }
            canvas.translate(waterSize, top);
            pageLayout.draw(canvas);
            canvas.restore();

            // 信息2
            canvas.save();
            float top2 = 0;
            if ("top".equals(waterMarkPosition)) {
                // Every position puts the time row directly under the page row.
                top2 = top + pageNameHeight;
            } else if ("center".equals(waterMarkPosition)) {
                top2 = top + pageNameHeight;
            } else {
                top2 = top + pageNameHeight;
            }
            canvas.translate(waterSize, top2);
            timeLayout.draw(canvas);
            canvas.restore();

            // 信息3
            canvas.save();
            float floatDateTime = dateLayout.getHeight();
            // The date starts one margin right of the time and is shifted down by the height
            // difference so both bottoms line up: time height 97 and date height 58 start the date
            // 39 pixels lower.
            canvas.translate(waterSize + timeWidth + waterSize, top2 + timeLayout.getHeight() - floatDateTime);
            dateLayout.draw(canvas);
            canvas.restore();

            // 信息4
            float height = 0;
            if ("top".equals(waterMarkPosition)) {
                height = top2 + dateTimeHeight;
            } else if ("center".equals(waterMarkPosition)) {
                height = top2 + dateTimeHeight;
            } else {
                height = top2 + dateTimeHeight;
            }
            // Moves the icon down by a fifth of the text size inside the address row.
            float v = waterSize / 5;
            // addBitmap is only non-null when info is not attached, and this check keeps the same
            // condition, so no null bitmap is drawn.
            if (!isAttached && !TextUtils.isEmpty(addressInfo)) {
                canvas.drawBitmap(addBitmap, waterSize, height + v, null);
            }

            canvas.save();
            // The address text starts right after the icon's width, or at the plain margin when no
            // icon was loaded.
            float left = waterSize + addWidth;
            float top3 = 0;
            if ("top".equals(waterMarkPosition)) {
                top3 = top2 + dateTimeHeight;
            } else if ("center".equals(waterMarkPosition)) {
                top3 = top2 + dateTimeHeight;
            } else {
                top3 = top2 + dateTimeHeight;
            }
            canvas.translate(left, top3);
            addressLayout.draw(canvas);
            canvas.restore();

        }
        return oldBitmap;
    }

    /**
     * Loads the pin drawable through Glide synchronously at a square of the requested text size,
     * blocking the calling thread until it is decoded.
     */
    private Bitmap getLogoBitmap(float addWidth, float addHeight) {
        Bitmap addBitmap = null;
        try {
            RequestBuilder<Bitmap> builder = Glide.with(ApplicationContext.context)
                    .asBitmap()
                    .load(R.drawable.camera_address_place)
                    .format(DecodeFormat.PREFER_RGB_565);
            addBitmap = builder
                    .override((int) addWidth, (int) addWidth / 1)
                    .submit()
                    .get();
        } catch (Exception ex) {
            ex.printStackTrace();

            // 如果加载错误
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(ApplicationContext.context.getResources(), R.drawable.camera_address_place, options);
            double widthRatio = Math.max(addWidth, options.outWidth) / (Math.min(addWidth, options.outWidth) * 1.0);
            double heightRatio = Math.max(addHeight, options.outHeight) / (Math.min(addHeight, options.outHeight) * 1.0);
            int inSampleSize = (int) Math.max(widthRatio, heightRatio);
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            addBitmap = BitmapFactory.decodeResource(ApplicationContext.context.getResources(), R.drawable.camera_address_place, options);
        }

        return addBitmap;
    }

    /**
     * Glide keys cached transformed results by these bytes. The bean enters through its toString.
     * saveFilePath, saveFileLength, backupEnable and the listener are not part of the key, so
     * transformations that differ only in those share cached output.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key holds the package name, waterStr, style, position, flags and the bean. A null
        // value is appended as "null".
        String s = ApplicationContext.Companion.getContext().getApplicationContext().getPackageName() + waterStr
                + waterMarkStyle + waterMarkPosition + waterMarkEnable + waterMarkAlbumFree
                + isGlobal + isAttached + globalWaterMarkBean;
        try {
            s.getBytes("UTF-8");
            messageDigest.update(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unset fields keep Java defaults: no text, no bean, no save path, and waterMarkEnable false,
     * so nothing is drawn until setWaterMarkEnable(true) is called.
     */
    public static class Builder {
        private String waterStr;
        private String waterMarkStyle;
        private String waterMarkPosition;
        private boolean waterMarkAlbumFree;
        private String saveFilePath;
        private int saveFileLength;
        private TransformListener listener;
        private boolean waterMarkEnable;
        private boolean backupEnable;
        private boolean isGlobal;
        private boolean isAttached;
        private WaterMarkBean waterMarkBean;


        public Builder setGlobal(boolean global) {
            isGlobal = global;
            return this;
        }

        public Builder setAttached(boolean attached) {
            isAttached = attached;
            return this;
        }

        public Builder setWaterMarkInfo(WaterMarkBean waterMarkBean) {
            this.waterMarkBean = waterMarkBean;
            return this;
        }

        public Builder setWaterStr(String waterStr) {
            this.waterStr = waterStr;
            return this;
        }

        public Builder setWaterMarkStyle(String waterMarkStyle) {
            this.waterMarkStyle = waterMarkStyle;
            return this;
        }

        public Builder setWaterMarkPosition(String waterMarkPosition) {
            this.waterMarkPosition = waterMarkPosition;
            return this;
        }

        public Builder setWaterMarkAlbumFree(boolean waterMarkAlbumFree) {
            this.waterMarkAlbumFree = waterMarkAlbumFree;
            return this;
        }

        public Builder setSaveFilePath(String saveFilePath) {
            this.saveFilePath = saveFilePath;
            return this;
        }

        public Builder setSaveFileLength(int saveFileLength) {
            this.saveFileLength = saveFileLength;
            return this;
        }

        public Builder setTransformListener(TransformListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setBackupPic(boolean backupEnable) {
            this.backupEnable = backupEnable;
            return this;
        }

        public Builder setWaterMarkEnable(boolean waterMarkEnable) {
            this.waterMarkEnable = waterMarkEnable;
            return this;
        }

        public WaterMarkTransformation build() {
            return new WaterMarkTransformation(this);
        }
    }

    /**
     * Called from transform's catch block on Glide's worker thread, not on the main thread.
     */
    public interface TransformListener {
        void transformError(Exception e);
    }
}
