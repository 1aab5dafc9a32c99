package net.dalrezo.aidetect.utils.photo;

import android.content.Context;

import net.dalrezo.aidetect.interfaces.CameraMixListCallback;

import java.io.File;

/** Where the AI SDK keeps the photos it takes, and who gets the mixed camera's photos. */
public class PhotoService {
    public static CameraMixListCallback cameraMixListCallback;

    public static String getCachePath(Context context) {
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "aiphoto");
        dir.mkdirs();
        return dir.getPath();
    }
}
