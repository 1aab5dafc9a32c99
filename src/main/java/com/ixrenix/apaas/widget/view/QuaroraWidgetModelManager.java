/*
 * Holds static, process-wide downloaders for attachments, rich-text files, web view files and
 * short videos. Each starts as a default implementation and can be replaced through its setter.
 * The photo downloader is not stored here and is handed on to the photo module instead. init needs
 * a Context: it registers the default icon sets, initialises the photo module and sets up
 * PathConstant.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;

import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.view.attachment.AttchmentDownloader;
import com.ixrenix.apaas.widget.view.attachment.DefaultAttchmentDownloader;
import com.ixrenix.apaas.widget.view.richtexteditor.DefaultRichTextFileDownloader;
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFileDownloader;
import com.ixrenix.apaas.widget.view.segment.utils.TypefaceProvider;
import com.ixrenix.apaas.widget.view.shortvideo.downloader.DefaultShortVideoDownloader;
import com.ixrenix.apaas.widget.view.shortvideo.downloader.ShortVideoDownloader;
import com.ixrenix.apaas.widget.view.webviewloader.DefaultWebViewFileDownloader;
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFileDownloader;

public class QuaroraWidgetModelManager {

    /**
     * These fields are public and non-final, so a setter or a direct assignment replaces the
     * instance for every later reader. Replace them before the widgets use them.
     */
    public static  AttchmentDownloader attchmentDownloader = new DefaultAttchmentDownloader();

    public static  RichTextFileDownloader richTextFileDownloader = new DefaultRichTextFileDownloader();

    public static  WebViewFileDownloader webViewFileDownloader = new DefaultWebViewFileDownloader();

    public static ShortVideoDownloader shortVideoDownloader = new DefaultShortVideoDownloader();

    /**
     * Should run once with a Context before widgets that depend on the photo module or
     * PathConstant are used.
     */
    public static  void init(Context context){

        TypefaceProvider.registerDefaultIconSets();
        QuaroraPhotoModuleManager.init(context);
        PathConstant.init(context);
    }

    /**
     * Delegates to PathConstant; this class keeps no copy of the root.
     */
    public static void setPathRoot(Context context,String root){
        PathConstant.setPathRoot(context,root);
    }

    /**
     * Stored in QuaroraPhotoModuleManager rather than in a field here.
     */
    public static void setPhotoDownloader(PhotoDownloader photoDownloader){
        QuaroraPhotoModuleManager.setPhotoDownlder(photoDownloader);
    }

    public static void setAttchmentDownloader(AttchmentDownloader attchmentDownloader) {
        QuaroraWidgetModelManager.attchmentDownloader = attchmentDownloader;
    }

    public static void setRichTextDownloader(RichTextFileDownloader richTextFileDownloader) {
        QuaroraWidgetModelManager.richTextFileDownloader = richTextFileDownloader;
    }

    public static void setWebViewFileDownloader(WebViewFileDownloader webViewFileDownloader) {
        QuaroraWidgetModelManager.webViewFileDownloader = webViewFileDownloader;
    }

    public static void setShortVideoDownloader(ShortVideoDownloader shortVideoDownloader) {
        QuaroraWidgetModelManager.shortVideoDownloader = shortVideoDownloader;
    }

    /**
     * Empty body; calling it releases nothing and leaves the static downloaders in place.
     */
    public static void onDestory(){

    }
}
