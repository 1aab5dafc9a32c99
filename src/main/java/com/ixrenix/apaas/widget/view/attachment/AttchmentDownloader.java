package com.ixrenix.apaas.widget.view.attachment;

import android.app.Activity;
import android.content.Context;

/**
 * FormAttachmentListView reads its instance from QuaroraWidgetModelManager once, when the view is
 * built.
 */
public interface AttchmentDownloader {
    //检测是否已经下载
    boolean checkExist(AttachmentValue value);
    //下载文件
    void download(Activity context, AttachmentValue value,  AttachmentDownloadCallback callback);
    //打开文件
    void openFile(Context context, AttachmentValue value);
}
