package com.ixrenix.apaas.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers on plain paths. Methods that report success return false (or null) on failure
 * instead of throwing, except createFile, which throws when the file can not be made.
 */
public class FileUtil {

    /** Creates dir (with parents) when it does not exist; true when it exists afterwards. */
    public static boolean createDirIfNeed(String dir) {
        if (dir == null) return false;
        File f = new File(dir);
        return f.isDirectory() || f.mkdirs();
    }

    /** Creates path's parent directories and the empty file when it does not exist. */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) createDirIfNeed(parent.getAbsolutePath());
        if (!file.exists() && !file.createNewFile()) throw new IOException("can not create " + path);
        return file;
    }

    public static File createFile(String dir, String name) throws IOException {
        return createFile(new File(dir, name).getAbsolutePath());
    }

    public static boolean createFileIfNeed(String path) {
        try {
            createFile(path);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) return false;
        File f = new File(path);
        return f.isFile() && f.delete();
    }

    /** Deletes a directory with everything in it. */
    public static boolean deleteDir(String path) {
        return path != null && deleteDirOrFile(new File(path));
    }

    public static boolean deleteDirOrFile(File file) {
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) deleteDirOrFile(c);
        }
        return file.delete();
    }

    /** Deletes what the directory holds and keeps the directory. */
    public static void clearDir(String path) {
        File[] children = path == null ? null : new File(path).listFiles();
        if (children == null) return;
        for (File c : children) deleteDirOrFile(c);
    }

    public static boolean writeFile(String path, String text) {
        if (text == null) return false;
        try {
            return writeFile(createFile(path), new java.io.ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeFile(String path, InputStream in) {
        try {
            return writeFile(createFile(path), in);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the whole stream into file (replacing its content) and closes the stream. */
    public static boolean writeFile(File file, InputStream in) {
        if (file == null || in == null) return false;
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) != -1) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The file's text (UTF-8), or null when it can not be read. */
    public static String readFile(String path) {
        return path == null ? null : getFileContent(new File(path));
    }

    public static String getFileContent(File file) {
        if (file == null || !file.isFile()) return null;
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            char[] buf = new char[4096];
            int n;
            while ((n = r.read(buf)) != -1) sb.append(buf, 0, n);
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean copy(String src, String dest) {
        if (src == null || dest == null || !new File(src).isFile()) return false;
        try {
            return writeFile(createFile(dest), new FileInputStream(src));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies an asset to destPath unless a file is already there. */
    public static boolean copyAssetIfNeed(String assetPath, String destPath) {
        if (new File(destPath).exists()) return true;
        try {
            boolean ok = writeFile(createFile(destPath), ApplicationContext.getContext().getAssets().open(assetPath));
            if (!ok) deleteFile(destPath);
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            deleteFile(destPath);
            return false;
        }
    }

    public static Bitmap file2Bitmap(Context context, String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
