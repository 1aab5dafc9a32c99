package com.ixrenix.quarora.utils;

import android.content.Context;
import android.widget.Toast;

import com.ixrenix.apaas.photolib.util.PhotoUtils;

import java.io.File;

/** Saves an AI photo from the app's image folder into the system album. */
public class AIPhotoUtils {
    public static void savePhotoAlbum(Context context, String dir, String fileName) {
        boolean saved = PhotoUtils.copyFileToAlbum(context, new File(dir, fileName).getPath());
        Toast.makeText(context, saved ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
    }
}
