package net.dalrezo.aidetect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers of the AI SDK. */
public class FileUtil {

    public static void createDirIfNeed(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /** The file name in dir (made if missing), created empty when it does not exist yet. */
    public static File createFile(String dir, String name) {
        createDirIfNeed(dir);
        File file = new File(dir, name);
        try {
            file.createNewFile();
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        }
        return file;
    }

    /** Copies from to to (the folder of to is made if missing); false when it could not. */
    public static boolean copy(String from, String to) {
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            return false;
        }
    }

    public static void deleteDirOrFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDirOrFile(child);
                }
            }
        }
        file.delete();
    }

    public static Bitmap file2Bitmap(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }
}
