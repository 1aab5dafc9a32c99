/*
 * Builds the app's storage directory paths under appExternalPath()/<package>/<Root> and keeps them
 * in static fields for the rest of the app. init must run before any path field is read, since all
 * of them except Root start out null. setPathRoot changes Root and recomputes every path. init
 * creates several of the directories and puts an empty .nomedia file in the media-like ones so
 * that the Android media scanner skips them.
 */
package com.ixrenix.apaas.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class PathConstant {
    public static String Root="Admin";
    public static String AppPath;
    public static String ROOTPATH=null;	//目录下创建
    public static String VIDEOPATH=null;
    public static String SHAREPATH=null;
	public static String THUMPATH=null;		//目录下创建
	public static String ATTACHMENT=null;	//目录下创建
    public static String LOGPATH=null;
    public static String IMAGEPATH=null;
    public static String TEMPPATH=null;

    public static void init(Context context) {
        AppPath = FilePathUtilKt.appExternalPath()+"/"+context.getPackageName();
        ROOTPATH=AppPath+"/"+Root;	//目录下创建
        SHAREPATH=ROOTPATH+"/Share";
        THUMPATH=ROOTPATH+"/Thum";	//目录下创建
        ATTACHMENT=ROOTPATH+"/Attachment";	//目录下创建
        TEMPPATH=ROOTPATH+"/Temp";

        LOGPATH=ROOTPATH+"/Log";	//目录下创建
        IMAGEPATH=ROOTPATH+"/Image";	//目录下创建
        VIDEOPATH=ROOTPATH+"/Video";	//目录下创建
        // SHAREPATH and TEMPPATH get no mkdirs call here; they are only touched through
        // addNomediaFile below.
        new File(AppPath).mkdirs();
        new File(THUMPATH).mkdirs();
        new File(ATTACHMENT).mkdirs();
        new File(LOGPATH).mkdirs();
        new File(IMAGEPATH).mkdirs();
        new File(VIDEOPATH).mkdirs();
        addNomediaFile();
    }

    private static void addNomediaFile() {
        addNomediaFile(SHAREPATH);
        addNomediaFile(TEMPPATH);
        addNomediaFile(THUMPATH);
        addNomediaFile(IMAGEPATH);
        addNomediaFile(VIDEOPATH);
    }

    /**
     * A failure to create one marker is printed and ignored, so the other directories still get
     * theirs.
     */
    private static void addNomediaFile(String path) {
        try {
            FileUtil.createFileIfNeed(com.ixrenix.apaas.utils.FilePathUtilKt.appendPathComponet(path, ".nomedia"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPathRoot(Context context,String root){
        // A null or empty root is ignored and the current paths stay as they are.
        if (TextUtils.isEmpty(root))
            return;
        Root=root;
        PathConstant.init(context);
    }
}
