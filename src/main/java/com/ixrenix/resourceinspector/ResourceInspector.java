package com.ixrenix.resourceinspector;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ResourceInspector {

    static ResourceInspector inspector = new ResourceInspector();

    public static ResourceInspector getInstance() {
        return inspector;
    }

    String rootPath = "";

    //返回配置的所有资源
    public static ResourceInfo[] getResourcesInfo() {
        return getInstance().findResourcePaths();
    }

    //获取指定资源的内容
    public static String getResourceContent(String encRsPath , String mime, boolean isBase64) {
        return getInstance().decodeResourceContent(encRsPath, mime, isBase64);
    }

    //设置解密后文件资源的根目前路径
    public void setDirPath(String path) {
        // Rewrites the /data/user/0/ form to /data/data/, e.g. /data/user/0/app/res becomes
        // /data/data/app/res; a null path throws.
        if(path.startsWith("/data/user/0/")){
            this.rootPath = path.replaceFirst("/data/user/0/","/data/data/");
        } else{
            this.rootPath = path;
        }
    }

    ResourceInfo[] findResourcePaths() {
        File folder = new File(this.rootPath);
        String[] paths = folder.list();
        // list() returns null when the root is missing, not a directory or unreadable, giving an
        // empty result.
        if (paths == null) {
            return new ResourceInfo[0];
        }
        ResourceInfo[] resourceInfoList = new ResourceInfo[paths.length];
        for (int n = 0; n < paths.length; n++) {
            String path = paths[n];
            // Entries are only named, not filtered, so subdirectories appear too.
            resourceInfoList[n] = new ResourceInfo("file://" + this.rootPath + "/" + path);
        }
        return resourceInfoList;
    }

    String decodeResourceContent(String encRsPath , String mime, boolean isBase64) {
        String pathContent = "";
        try {
            // strip the "file://" prefix
            File file = new File(encRsPath.substring(7)).getCanonicalFile();
            // Canonicalizing first resolves .. segments and symlinks, so the ancestor walk sees
            // the real location.
            if (!isInsideRoot(file)) {
                return pathContent;
            }
            InputStream inputStream = new FileInputStream(file);
            int length = inputStream.available();
            byte [] fileBuf = new byte[length];
            inputStream.read(fileBuf);
            inputStream.close();
            if (isBase64) {
                return Base64.encodeToString(fileBuf, Base64.NO_WRAP);
            } else {
                // JSON is re-serialized with four-space indentation; malformed JSON throws and the
                // method returns an empty string.
                if ( "application/json".equals(mime)) {
                    JSONObject json = new JSONObject(new String(fileBuf));
                    pathContent = json.toString(4);
                } else {
                    pathContent = new String(fileBuf);
                }
            }
        } catch (Exception e) {
        }
        return pathContent;
    }

    private boolean isInsideRoot(File file) throws IOException {
        File base = new File(this.rootPath).getCanonicalFile();
        // The walk starts at the file's parent, so the root itself is never accepted but any depth
        // below it is.
        for (File f = file.getParentFile(); f != null; f = f.getParentFile()) {
            if (f.equals(base)) {
                return true;
            }
        }
        return false;
    }
}
