/*
 * Picks a file-type icon for a file extension, for use as a Drawable. Extensions are sorted into
 * groups (image, spreadsheet, word document, PDF, slides, text, video, archive, audio) and each
 * group is mapped to one icon name for IconDataManager. Every branch uses the same default status
 * colour and passes the caller's size through, so only the icon name differs between results.
 */
package com.ixrenix.apaas.engine.newapproval.ui

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.widget.manager.IconDataManager

object ItemUiUtil {


    /**
     * Matching is case-insensitive and compares the whole string, so "PNG" gives "doc-img", while
     * "report.pdf" or ".pdf" matches nothing and falls through to "doc-unknown". Each call builds
     * a new BitmapDrawable from the bitmap that IconDataManager returns.
     */
    fun getIconIdByType(context: Context, type: String, size: Int) : Drawable{
        if(TextUtils.isEmpty(type)){
            // An empty type is handled first and gets the same unknown icon as an unrecognised
            // one.
            return BitmapDrawable(context.resources, IconDataManager.getIcon(context, "doc-unknown",context.resources.getColor(R.color.nu_approval_status_default),size))
        }else if(type.equals("bmp", ignoreCase = true) || type.equals("jpg", ignoreCase = true) || type.equals("jpeg", ignoreCase = true) || type.equals("png", ignoreCase = true)
                || type.equals("tif", ignoreCase = true) || type.equals("gif", ignoreCase = true)|| type.equals("webp", ignoreCase = true)|| type.equals("psd", ignoreCase = true)){
            // psd and tif are counted as images, together with the common web formats.
            return BitmapDrawable(context.resources, IconDataManager.getIcon(context, "doc-img", context.resources.getColor(R.color.nu_approval_status_default),size))
        }else if(type.equals("xls", ignoreCase = true) || type.equals("xlsx", ignoreCase = true)){
            return BitmapDrawable(context.resources, IconDataManager.getIcon(context, "doc-excel",context.resources.getColor(R.color.nu_approval_status_default),size))
        }else if(type.equals("doc", ignoreCase = true) || type.equals("docx", ignoreCase = true)|| type.equals("wps", ignoreCase = true)){
            // wps files get the Word icon.
            return BitmapDrawable(context.resources, IconDataManager.getIcon(context, "doc-word", context.resources.getColor(R.color.nu_approval_status_default),size))
        }else if(type.equals("pdf",ignoreCase = true)){
            return BitmapDrawable(context.resources, IconDataManager.getIcon(context, "doc-pdf", context.resources.getColor(R.color.nu_approval_status_default),size))
        }else if(type.equals("ppt",ignoreCase = true) || type.equals("pptx", ignoreCase = true)){
            return BitmapDrawable(context.resources, IconDataManager.getIcon(context, "doc-ppt", context.resources.getColor(R.color.nu_approval_status_default),size))
        }else if(type.equals("txt", ignoreCase = true)){
            return BitmapDrawable(context.resources, IconDataManager.getIcon(context, "doc-txt", context.resources.getColor(R.color.nu_approval_status_default),size))
        }else if(type.equals("wmv", ignoreCase = true) || type.equals("rm", ignoreCase = true) || type.equals("rmvb", ignoreCase = true)|| type.equals("mov", ignoreCase = true)
                || type.equals("mp4", ignoreCase = true)|| type.equals("avi", ignoreCase = true)|| type.equals("3gp", ignoreCase = true)|| type.equals("flv", ignoreCase = true)|| type.equals("mkv", ignoreCase = true)){
            // Video extensions; wav and mp3 are handled separately below as audio.
            return BitmapDrawable(context.resources, IconDataManager.getIcon(context, "doc-video", context.resources.getColor(R.color.nu_approval_status_default),size))
        }else if(type.equals("rar", ignoreCase = true) || type.equals("zip", ignoreCase = true)){
            return BitmapDrawable(context.resources, IconDataManager.getIcon(context, "doc-zip", context.resources.getColor(R.color.nu_approval_status_default),size))
        }else if(type.equals("wav", ignoreCase = true) || type.equals("mp3", ignoreCase = true)){
            return BitmapDrawable(context.resources, IconDataManager.getIcon(context, "doc-music", context.resources.getColor(R.color.nu_approval_status_default),size))
        }else{
            // Any extension not listed above ends here.
            return BitmapDrawable(context.resources, IconDataManager.getIcon(context, "doc-unknown", context.resources.getColor(R.color.nu_approval_status_default),size))
        }

    }
}
