/*
 * Constants for the app's external storage root, a folder named after the package, and its web
 * resource subfolder.
 */
package com.ixrenix.quarora.base;

import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.FilePathUtilKt;

public interface FileInterface {

    /**根目录名（应用包名）*/
    String SD_PATH = ApplicationContext.Companion.getContext().getApplicationContext().getPackageName();

    /**文件存储路径*/
    String PATH = FilePathUtilKt.appExternalPath() +"/"+SD_PATH;

    /**web资源路径*/
    String WEB_PATH = PATH + "/web";

}
