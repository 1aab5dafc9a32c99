/*
 * Downloads resource files listed by the server into a per-user resFiles directory and records
 * them in the resfile table. initData sends the stored timestamp and walks the returned files. For
 * a status "1" entry it downloads the file when the server update time is newer than the local
 * row's, unzipping zip archives, then upserts the row; for a status "3" entry it deletes the row
 * and the extracted folder. Afterwards every subfolder holding a ttf and a json file is registered
 * as an icon font, and only then is the new timestamp saved. clearData removes rows, timestamp and
 * directory.
 */
package com.ixrenix.apaas.engine.persistence.resfile;

import android.text.TextUtils;

import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.ZipUtil;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.widget.manager.IconDataManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadResFileManager implements InitDataInterface {
    private static final String DOWNLOAD_RES_FILE_TIMESTAMP_KEY = "DownloadResFileTimeStamp";

    /**
     * Only these two statuses are acted on; entries with any other status are skipped.
     */
    private static final String STATUS_CREATE = "1";
    private static final String STATUS_DELETE = "3";

    private SQLiteMaster sqLiteMaster;
    private String       filedownSharePreKey;
    private String       userUniqueId;

    BizTaskGroup taskGroup = new BizTaskGroup();

    public DownloadResFileManager(SQLiteMaster sqLiteMaster, String userUniqueId) {
        this.sqLiteMaster = sqLiteMaster;
        this.userUniqueId = userUniqueId;
        // Per-user preference key for the last server timestamp.
        this.filedownSharePreKey = DOWNLOAD_RES_FILE_TIMESTAMP_KEY + userUniqueId;
    }

    /**
     * Same pattern as other InitDataInterface managers: success finishes with null, any exception
     * finishes with that exception.
     */
    @Override
    public void initData(final InitDataInternalCallback callback) {
        try {
            callback.progressReport(0, "正在为您加载数据");
            initData();
            callback.progressReport(100, "正在为您加载数据");
            callback.progressReportFinished(null);
        } catch (Exception e) {
            callback.progressReportFinished(e);
        }
    }

    private void initData() throws Exception {
        String servertimestamp = Util.getValueByKeyFromSharePreference(filedownSharePreKey, "");

        Map resultMap = ResfileAPIRequest.INSTANCE.requestResfileList(taskGroup, servertimestamp).dataAsMap();

        List<Map> files =  (List<Map>)resultMap.get("files");
        // Local rows are loaded only when files is non-empty; when it is empty the loop below
        // never runs, so the null list is never read.
        List<ResfileModel> localResfile = files.size() > 0 ? getTableData() : null;

        // 资源文件夹路径
        String saveDirectionPath = FilePathUtilKt.appendPathComponets(FilePathUtilKt.appFilesDirPath(),this.userUniqueId, "resFiles");

        for (Map item : files) {
            String fileId   = (String) item.get("fileid");
            String fileKey  = (String) item.get("filekey");
            String fileName = (String) item.get("filename");
            // String.valueOf lets a non-String status be compared by its text form.
            String status   = String.valueOf(item.get("status"));
            // far-future default, so a file without update time is always downloaded
            long updateTime = 4102415999000L;
            // An absent or empty updatetime keeps the default; a present value must be a String of
            // digits for parseLong.
            if (item.get("updatetime") != null && !item.get("updatetime").equals("")) {
                updateTime = Long.parseLong((String)item.get("updatetime"));
            }

            if (STATUS_CREATE.equals(status)) {
                // With no local row for this fileid, localUpdateTime stays 0 and any positive
                // server time causes a download.
                long localUpdateTime = 0;
                for(int i = 0; i < localResfile.size(); i++){
                    ResfileModel resfile = localResfile.get(i);
                    if(resfile.getFileId().equals(fileId)){
                        localUpdateTime = resfile.getUpdateTime();
                        break;
                    }
                }

                // For example server 1700 against local 1600 downloads; equal times skip the file.
                if(updateTime > localUpdateTime) {
                    String savePath = FilePathUtilKt.appendPathComponet(saveDirectionPath, fileName);
                    // A file name that resolves outside resFiles, such as one containing "../", is
                    // skipped with no download and no row.
                    if (!isInsideDir(saveDirectionPath, savePath)) {
                        continue;
                    }
                    InputStream inputStream = ResfileAPIRequest.INSTANCE.requestResfile(taskGroup, fileKey).dataAsInputStrem();
                    // A failed save aborts the whole sync before the timestamp is stored, so the
                    // next run asks again; files handled earlier in this run stay saved.
                    if (!saveResFile(savePath, inputStream)) {
                        throw new Exception("资源包处理失败");
                    }
                    // The row is written only after the file is on disk.
                    saveData(item);
                }
                continue;
            }

            if (STATUS_DELETE.equals(status)) {
                deleteData(fileId);
                // The extension is dropped, so "icons.zip" maps to resFiles/icons, the folder path
                // saveResFile clears before unzipping.
                String resPath = FilePathUtilKt.appendPathComponet(saveDirectionPath,FilePathUtilKt.deleteFileExt(fileName));
                if (isInsideDir(saveDirectionPath, resPath)) {
                    deleteRes(resPath);
                }
            }
        }

        //注册新字体
        registerFont(saveDirectionPath);

        String newTimeStamp = (String)resultMap.get("servertimestamp");
        if (newTimeStamp != null) {
            Util.saveToSharePreference(filedownSharePreKey, newTimeStamp);
        }
    }

    /**
     * Replaces any existing file with the stream contents and returns false if writing fails. For
     * savePath resFiles/icons.zip it clears resFiles/icons and unzips into resFiles itself, so the
     * folder names come from the archive entries; the zip is deleted afterwards.
     */
    private boolean saveResFile(String savePath,InputStream inputStream) {
        FileUtil.deleteFile(savePath);
        boolean success = FileUtil.writeFile(savePath, inputStream);
        if(!success){
            return false;
        }
        String ext = FilePathUtilKt.getFileExt(savePath);
        if(ext.equals("zip")){
            try {
                String outFileDirPath = FilePathUtilKt.deleteFileExt(savePath);
                FileUtil.deleteDir(outFileDirPath);
                ZipUtil.unzipFile(savePath, FilePathUtilKt.deletePathLastComponet(outFileDirPath));
                FileUtil.deleteFile(savePath);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void deleteRes(String filePath){
        FileUtil.deleteDir(filePath);
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links; requiring the separator after base
     * means resFiles2/x or the base directory itself do not count as inside.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Scans every direct subfolder on each sync, not only new ones; if a folder holds several ttf
     * or json files, the last one listed is used.
     */
    private void registerFont(String saveDirectionPath){
        File directionFile = new File(saveDirectionPath);
        if(!directionFile.exists()){
            return;
        }
        File[] resFiles = directionFile.listFiles();
        if(resFiles.length == 0) {
            return;
        }
        for (File file : resFiles) {
            if (!file.isDirectory()) {
                continue;
            }

            String jsonPath = null;
            String ttfPath = null;

            File[] fontFiles = file.listFiles();
            for (File fontFile : fontFiles) {
                String ext = FilePathUtilKt.getFileExt(fontFile.getPath());
                if (ext!=null&&ext.equals("ttf")) {
                    ttfPath = fontFile.getPath();
                }
                if (ext!=null&&ext.equals("json")) {
                    jsonPath = fontFile.getPath();
                }
            }

            // A folder is registered only when both a ttf and a json file were found and the json
            // file is non-empty.
            if (TextUtils.isEmpty(ttfPath)) {
                continue;
            }

            if (TextUtils.isEmpty(jsonPath)) {
                continue;
            }

            String fontInfo = FileUtil.readFile(jsonPath);
            if (TextUtils.isEmpty(fontInfo)) {
                continue;
            }
            IconDataManager.INSTANCE.registerFont(fontInfo, ttfPath);
        }
    }

    /**
     * Rows, timestamp and files are all removed, so the next sync sends "" and downloads
     * everything again.
     */
    public void clearData() {
        clearTable();
        Util.removeSharePreference(filedownSharePreKey);
        String resDirectionPath = FilePathUtilKt.appendPathComponets(FilePathUtilKt.appFilesDirPath(),this.userUniqueId, "resFiles");
        FileUtil.deleteDir(resDirectionPath);
    }

    /**
     * Failures are logged with a context map instead of thrown.
     */
    private void clearTable() {
        try {
            sqLiteMaster.delete("resfile");
        } catch (Exception e) {
            Map ex= new HashMap();
            ex.put("table", "delete resfile");
            ExceptionKt.printStackTraceAndLog(e, ex);
        }
    }

    /**
     * SQLite integers arrive as Long, so status and updatetime are cast to Long; a null updatetime
     * becomes 0. On an exception the rows read so far are returned.
     */
    private List<ResfileModel> getTableData(){
        List<ResfileModel> dataList = new ArrayList<ResfileModel>();
        try {
            List<Map<String, Object>> data = sqLiteMaster.select("select * from resfile");
            for(int i = 0; i < data.size(); i++){
                Map<String, Object> tempData = data.get(i);
                String fileId = (String)tempData.get("fileid");
                String fileKey = (String)tempData.get("filekey");
                String fileName = (String)tempData.get("filename");
                String desc = (String)tempData.get("descr");
                Long status = (Long)tempData.get("status");
                Long updateTime = 0L;
                if(tempData.get("updatetime") != null){
                    updateTime = (Long)tempData.get("updatetime");
                }
                ResfileModel resfile = new ResfileModel(fileId,fileKey,fileName,desc,updateTime,status);
                dataList.add(resfile);
            }
        } catch (Exception e) {
            Map ex= new HashMap();
            ex.put("table", "select resfile");
            ExceptionKt.printStackTraceAndLog(e, ex);
        }

        return dataList;
    }

    /**
     * Failures are logged with the fileid and not thrown, so the folder is still deleted by the
     * caller.
     */
    private void deleteData(String fileId){
        try {
            // escape single quotes so the id stays inside the SQL literal
            String escapedFileId = fileId == null ? null : fileId.replace("'", "''");
            sqLiteMaster.delete("resfile", String.format("fileid='%s'", escapedFileId));
        } catch (Exception e) {
            Map ex= new HashMap();
            ex.put("table", "delete resfile");
            ex.put("fileid", fileId);
            ExceptionKt.printStackTraceAndLog(e, ex);
        }
    }

    /**
     * Stores the server item map unchanged as the row; a failure is only logged, so the file stays
     * on disk without a row.
     */
    private void saveData(Map<String, Object> data){
        try {
            sqLiteMaster.insertOrReplace("resfile", data);
        } catch (Exception e) {
            Map ex= new HashMap();
            ex.put("table", "insert or replace resfile");
            ex.put("data", data);
            ExceptionKt.printStackTraceAndLog(e, ex);
        }
    }
}
