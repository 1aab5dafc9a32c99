/*
 * checkExist reports every attachment as already present and the other two methods do nothing. The
 * list therefore hides every download icon, and a row click goes straight to the
 * rename-and-openFile path.
 */
package com.ixrenix.apaas.widget.view.attachment;

import android.app.Activity;
import android.content.Context;

public class DefaultAttchmentDownloader implements AttchmentDownloader{

    @Override
    public boolean checkExist(AttachmentValue value) {
        return true;
    }

    @Override
    public void download(Activity context, AttachmentValue value, AttachmentDownloadCallback callback) {

    }

    @Override
    public void openFile(Context context, AttachmentValue value) {

    }
}
