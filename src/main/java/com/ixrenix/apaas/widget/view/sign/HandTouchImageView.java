/*
 * A hand-writing signature pad. In edit mode, touch strokes are drawn as a black path onto an
 * off-screen white bitmap of image_w × image_h pixels, and that bitmap is set as the displayed
 * image again after each move. When a signature file path is given, the file is shown instead and
 * drawing is locked, so touches only post EDIT_TIPS to mbitmaphHandler. clearCanvas and
 * updateCanvas replace the bitmap with a blank one. saveSignImageFile copies the canvas, writes it
 * as a JPEG to the preset or a generated file, then rotates that file by -90 degrees.
 */
package com.ixrenix.apaas.widget.view.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 手写板
 */
public class HandTouchImageView extends AppCompatImageView {

    /**
     * Value of Message.what posted to mbitmaphHandler when a touch arrives while drawing is
     * locked.
     */
    public static final int EDIT_TIPS = 4;

    /**
     * Last touch point; it becomes the control point of the next quadratic segment.
     */
    private float mX;
    private float mY;

    /**
     * spoolerCanvas draws into spoolerBitmap. Both stay null until initBackgound runs with
     * positive sizes, so strokes are only rasterized once a blank canvas exists.
     */
    private Canvas spoolerCanvas = null;
    private Paint mPaint = null;
    private Path mPath = null;
    private Bitmap spoolerBitmap;

    /**
     * When true, touches do not draw. It is set by init after loading an existing file, or from
     * outside through setIsDrawCompleted.
     */
    private boolean isDrawCompleted = false;

    public Handler mbitmaphHandler;

    /**
     * Canvas size in pixels, set only by the five-argument constructor. While it is zero, no
     * canvas is created, getBitmap returns null and unspecified measuring yields 0.
     */
    private int image_w;
    private int image_h;

    /**
     * isEdited turns true on any editable touch or on clearCanvas. isCleaned turns true only on
     * clearCanvas and is reset by the next editable touch.
     */
    private boolean isEdited = false;
    private boolean isCleaned = false;

    private String mSignImgUrl;

    /**
     * Save target for saveSignImageFile; if either is empty, a random file name is used instead.
     */
    String filedir;
    String filename;

    public HandTouchImageView(Context context) {
        super(context);
    }

    public HandTouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HandTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The image size stays zero here, so with an empty URL no blank canvas is created.
     */
    public HandTouchImageView(Context context, String signImgUrl) {
        super(context);
        mSignImgUrl = signImgUrl;

        init();
    }

    public HandTouchImageView(Context context, String signImgUrl, String pictureUrlPrefix) {
        super(context);
        mSignImgUrl = signImgUrl;

        init();
    }

    /**
     * If either part is empty, mSignImgUrl becomes "" and init builds a blank canvas instead of
     * loading a file; for example "/sign" and "a.jpg" give "/sign/a.jpg".
     */
    public HandTouchImageView(Context context, String path, String filename, int drawable_w, int drawable_h) {
        super(context);
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(filename))
            mSignImgUrl = "";
        else
            mSignImgUrl = path + "/" + filename;

        this.filedir = path;
        this.filename = filename;

        this.image_w = drawable_w;
        this.image_h = drawable_h;

        init();
    }

    /**
     * Sets up a 15-pixel round black pen. It then either loads the existing signature and locks
     * drawing, or creates the blank canvas.
     */
    private void init() {
        mPath = new Path();
        mPaint = new Paint();

        mPaint.setAntiAlias(true); //设置抗锯齿
        mPaint.setDither(true);     //设置防抖动
        mPaint.setStyle(Paint.Style.STROKE); //画笔
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(15);

        if (spoolerBitmap == null) {
            if (!TextUtils.isEmpty(mSignImgUrl)) {
                // The loaded image is only displayed. spoolerCanvas stays null, so this view has
                // no drawing surface while locked.
                Bitmap mBitmap = ImageUtils.getBitmapFromFile(mSignImgUrl, 1, 90);
                setBitmap(mBitmap);
                isDrawCompleted = true;
            } else {
                if (image_w > 0 && image_h > 0) {
                    initBackgound();
                    setBitmap(spoolerBitmap);
                }
            }
        }
    }

    private void initBackgound() {

        if (image_w > 0 && image_h > 0) {
            // The canvas is painted white first, so strokes sit on a white background rather than
            // on transparent pixels.
            spoolerBitmap = new WeakReference<Bitmap>(Bitmap.createBitmap(image_w, image_h, Bitmap.Config.ARGB_8888)).get();

            spoolerCanvas = new Canvas(spoolerBitmap);
            spoolerCanvas.drawColor(Color.WHITE);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isDrawCompleted) {
            isEdited = true;
            isCleaned = false;
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // DOWN only starts a new subpath at the finger; nothing is drawn until the
                    // first MOVE.
                    mPath.moveTo(x, y);
                    mX = x;
                    mY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each segment curves from the previous point to the current one. Because the
                    // path holds the whole stroke since DOWN, the entire stroke is redrawn onto
                    // the bitmap on every MOVE.
                    mPath.quadTo(mX, mY, x, y);
                    mX = x;
                    mY = y;

                    if (spoolerCanvas != null) {
                        spoolerCanvas.drawPath(mPath, mPaint);
                        setBitmap(spoolerBitmap);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Resetting on UP keeps the next stroke from redrawing this one; it is already
                    // baked into the bitmap.
                    mPath.reset();
                    break;
            }
        } else {
            // Returning false for the DOWN event means the rest of this gesture is not delivered
            // to the view.
            Message msg = Message.obtain();
            msg.what = HandTouchImageView.EDIT_TIPS;
            mbitmaphHandler.sendMessage(msg);
            return false;
        }

        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size follows the canvas dimensions rather than the drawable's.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * EXACTLY takes the parent size, and AT_MOST caps image_w by it: image_w 800 with spec 600
     * gives 600. Otherwise the result is image_w.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(image_w, specSize);
                break;
            default:
                result = image_w;
                break;
        }
        return result;
    }

    /**
     * Same rules as measureWidth, applied to image_h.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(image_h, specSize);
                break;
            default:
                result = image_h;
                break;
        }

        return result;
    }


    /**
     * 清除画布
     */
    public void clearCanvas() {

        // Builds a fresh white bitmap and marks the pad edited and cleaned. isDrawCompleted is not
        // touched, so a locked pad stays locked.
        spoolerCanvas = null;
        spoolerBitmap = null;
        initBackgound();
        setImageBitmap(spoolerBitmap);
        isEdited = true;
        isCleaned = true;
        invalidate();
    }

    /**
     * 清除画布
     */
    public void updateCanvas() {

        // Same reset as clearCanvas, but isEdited and isCleaned are left unchanged.
        spoolerCanvas = null;
        spoolerBitmap = null;
        initBackgound();
        setImageBitmap(spoolerBitmap);
        invalidate();
    }

    /**
     * 保存图片文件，返回对应的图片路径（完整路径和图片名称），返回数组中0为文件夹路径，1为文件名称
     */
    public String[] saveSignImageFile() {
        // Errors and exceptions are only printed. If a failure happens before the entries are
        // filled, the caller gets null entries.
        String[] filePathName = new String[2];
        OutputStream outputStream = null;
        try {
            // getBitmap returns a new copy of the canvas, which is then encoded as a JPEG at
            // quality 100.
            WeakReference<Bitmap> weakReference = new WeakReference<Bitmap>(getBitmap());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            weakReference.get().compress(Bitmap.CompressFormat.JPEG, 100, baos);

            byte[] bytes = baos.toByteArray();

            File f = null;
            if (TextUtils.isEmpty(filedir) || TextUtils.isEmpty(filename)) {
                String fileName = UUID.randomUUID().toString() + ".jpg";
                String directory = PathConstant.IMAGEPATH;
                filePathName[0] = directory;
                filePathName[1] = fileName;
                f = FileUtil.createFile(directory, fileName);
            } else { // 打开手写板之前设置了文件名，则写到相同文件位置
                f = FileUtil.createFile(filedir, filename);
                filePathName[0] = filedir;
                filePathName[1] = filename;
            }
            outputStream = new FileOutputStream(f);
            outputStream.write(bytes);
            outputStream.close();

            //文件要逆转90度
            PhotoUtils.rotationFile(f, -90);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filePathName;
    }

    /**
     * 创建一个和画布尺寸完全一致的ImageView的图片对象
     */
    public Bitmap getBitmap() {
        // With no canvas size set, no copy is made and null is returned.
        if (image_w > 0 && image_h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(image_w, image_h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(spoolerBitmap, 0, 0, null);

            return bitmap;
        }


        return null;
    }

    /**
     * Wraps setImageBitmap so that any exception is only logged.
     */
    private void setBitmap(Bitmap bitmap) {
        try {
            setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMbitmaphHandler(Handler mbitmaphHandler) {
        this.mbitmaphHandler = mbitmaphHandler;
    }

    /**
     * true locks drawing so touches post EDIT_TIPS; false allows strokes.
     */
    public void setIsDrawCompleted(boolean isDrawCompleted) {
        this.isDrawCompleted = isDrawCompleted;
    }

    /**
     * 当前数据是否被编辑
     */
    public boolean isEdited() {
        return isEdited;
    }

    /**
     * 当前画布是否已清除
     */
    public boolean isCleaned() {
        return isCleaned;
    }

}
