package com.ixrenix.apaas.photolib.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import com.ixrenix.apaas.photolib.core.ImageOption
import com.ixrenix.apaas.utils.PathConstant
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * 图片工具：解码（按尺寸采样）、拍摄角度、保存 / 压缩到文件、备份路径、屏幕尺寸、复制到系统相册。
 */
object PhotoUtils {

    /** Decodes [path] sampled down so that its longer side is at most about [size] pixels; null if unreadable. */
    @JvmStatic
    fun decodeUriAsBitmap(path: String?, size: Int): Bitmap? {
        if (path == null || !File(path).exists()) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        File(path).inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        val longer = maxOf(bounds.outWidth, bounds.outHeight)
        while (size > 0 && longer / (sample * 2) >= size) sample *= 2
        return File(path).inputStream().use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) }
    }

    /** The photo at [path] as a bitmap (null when it cannot be read). */
    @JvmStatic
    fun decodeImageFile(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    /** The rotation in degrees that the photo's EXIF orientation asks for (0 when none or unreadable). */
    @JvmStatic
    fun readPictureDegree(path: String?): Int {
        if (path == null) return 0
        return try {
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }

    /** Writes [bitmap] as a JPEG (quality 100) to [path], making its folder; false without a bitmap. */
    @JvmStatic
    fun saveBitmap2file(bitmap: Bitmap?, path: String): Boolean {
        if (bitmap == null) return false
        val file = File(path)
        file.parentFile?.mkdirs()
        return FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /**
     * Writes [bitmap] as a JPEG of at most [maxKb] kilobytes to [path], lowering the quality in steps
     * of 10 (not below 10); recycles the bitmap afterwards when [recycle].
     */
    @JvmStatic
    @JvmOverloads
    fun compressBitmapToFile(bitmap: Bitmap, path: String, maxKb: Int, recycle: Boolean = true) {
        val out = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        while (out.size() > maxKb * 1024L && quality > 10) {
            out.reset()
            quality -= 10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        val file = File(path)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { out.writeTo(it) }
        if (recycle) bitmap.recycle()
    }

    /** Where the backup copy of a photo named [fileName] is kept: the app's image folder. */
    @JvmStatic
    fun getBackupFilePath(fileName: String?): String {
        val dir = File(PathConstant.IMAGEPATH ?: "", "Backup")
        dir.mkdirs()
        return File(dir, File(fileName ?: "").name).path
    }

    /** Whether a photo named [fileName] (a bare name under the image folder, or a path) exists. */
    @JvmStatic
    fun isFileExist(fileName: String?): Boolean {
        if (fileName.isNullOrEmpty()) return false
        return File(fileName).exists() || File(PathConstant.IMAGEPATH ?: "", fileName).exists()
    }

    @JvmStatic
    fun getFileSize(file: File?): Long = if (file != null && file.exists()) file.length() else 0L

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** Copies the photo at [path] into the system album (MediaStore); true when written. */
    @JvmStatic
    fun copyFileToAlbum(context: Context, path: String?): Boolean {
        val source = File(path ?: return false)
        if (!source.exists()) return false
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, source.name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        return context.contentResolver.openOutputStream(uri)?.use { out ->
            source.inputStream().use { it.copyTo(out) }
            true
        } ?: false
    }

    /**
     * Decode size for the picture at [path]: its own size scaled down (never up, aspect kept) until the
     * shorter side is at most [shortSide] and the longer side at most [longSide].
     */
    @JvmStatic
    fun getImageOption(path: String, shortSide: Int, longSide: Int): ImageOption {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val w = bounds.outWidth
        val h = bounds.outHeight
        if (w <= 0 || h <= 0) return ImageOption(shortSide, longSide)
        val scale = minOf(1f, shortSide.toFloat() / minOf(w, h), longSide.toFloat() / maxOf(w, h))
        return ImageOption(maxOf(1, (w * scale).toInt()), maxOf(1, (h * scale).toInt()))
    }

    /** True when the file at [path] is not a picture that can be decoded. */
    @JvmStatic
    fun checkImgDamage(path: String?): Boolean {
        if (path == null || !File(path).exists()) return true
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        return bounds.outWidth <= 0 || bounds.outHeight <= 0
    }

    /** Writes the EXIF [tag] of the JPEG at [path]. */
    @JvmStatic
    fun setExifValue(path: String?, tag: String, value: String?) {
        if (path == null) return
        val exif = ExifInterface(path)
        exif.setAttribute(tag, value)
        exif.saveAttributes()
    }

    /** Turns the picture in [file] by [degrees] and writes it back in place as a JPEG. */
    @JvmStatic
    fun rotationFile(file: File, degrees: Int) {
        val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
        FileOutputStream(file).use { rotated.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }
}
