/*
 * Holds one logged-in user's local database and the managers built on it, and runs their initial
 * data load. userLogin opens a per-user SQLite database, hands the shared SQLiteMaster to every
 * manager, and then registers the instance in the static field. The static initBasicData and
 * clearBasicData act only through that registered instance, and userLogout closes the database and
 * unregisters it. initData runs each load step in order on a background thread, traces each step
 * with a span, and forwards combined progress and the final result to the main thread.
 */
package com.ixrenix.apaas.engine.persistence;

import com.ixrenix.apaas.engine.persistence.bizlogic.BizLogicManager;
import com.ixrenix.apaas.engine.persistence.multilanguage.MLTranslator;
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineDataManager;
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.OfflineTaskDownloader;
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationManager;
import com.ixrenix.apaas.engine.persistence.resfile.DownloadResFileManager;
import com.ixrenix.apaas.engine.persistence.serviceid.ServiceIDManager;
import com.ixrenix.apaas.engine.persistence.uiform.UIFormManager;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.flyeye.extension.SpanProbeKt;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode;
import com.ixrenix.apaas.servicese.flyeye.tenant.TenantAuth;
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.utils.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnginePersistence {

    /**
     * Set by userLogin and cleared by userLogout; volatile so static callers on other threads see
     * the latest registration.
     */
    static volatile EnginePersistence enginePersistence;

    private SQLiteMaster sqLiteMaster;

    ServiceIDManager serviceIDManager;
    BizLogicManager bizLogicManager;
    OfflineDataManager offlineDataManager;
    OfflineTaskDownloader offlineTaskDownloader;
    UIFormManager uiFormManager;
    MLTranslator mlTranslator;
    PageNavigationManager pageNavigationManager;
    private DownloadResFileManager downloadResFileManager;

    public void userLogin(String userUniqueId) {
        // Per-user file name: user id u1 gives BizDB-u1.db, placed under the app database path
        // with the bundled BizDB.db asset as its source.
        String dbName = String.format("BizDB-%s.db", userUniqueId);
        String assetDBPath = "BizDB.db";
        String dbPath = FilePathUtilKt.appDatabasePath(dbName);
        FileUtil.copyAssetIfNeed(assetDBPath, dbPath);
        SQLiteOpenHelper sqLiteOpenHelper = new SQLiteOpenHelper(ApplicationContext.context, dbName, Integer.MAX_VALUE);
        sqLiteMaster = new SQLiteMaster(sqLiteOpenHelper.getWritableDb());
        // Every manager shares the one SQLiteMaster; all except ServiceIDManager are also given
        // the user id.
        serviceIDManager = new ServiceIDManager(sqLiteMaster);
        bizLogicManager = new BizLogicManager(sqLiteMaster, userUniqueId);
        offlineDataManager = new OfflineDataManager(sqLiteMaster, userUniqueId);
        offlineTaskDownloader = new OfflineTaskDownloader(sqLiteMaster, userUniqueId);
        uiFormManager = new UIFormManager(sqLiteMaster, userUniqueId);
        mlTranslator = new MLTranslator(sqLiteMaster, userUniqueId);
        pageNavigationManager = new PageNavigationManager(sqLiteMaster, userUniqueId);
        downloadResFileManager = new DownloadResFileManager(sqLiteMaster, userUniqueId);
        // Registered last, after every manager is assigned, so the static entry points never reach
        // a half-built instance.
        enginePersistence = this;
    }

    public void userLogout() {
        // Cancels pending downloads before the database closes, then drops the connection and the
        // registration, so initBasicData reports an error until the next login.
        offlineTaskDownloader.cancel();
        if (sqLiteMaster != null) {
            sqLiteMaster.close();
        }
        sqLiteMaster = null;
        //反注册
        enginePersistence = null;
    }

    private void cleanData() {
        // Stops downloads first, then clears each manager's stored data; ServiceIDManager and
        // MLTranslator are not cleared here.
        offlineTaskDownloader.cancel();
        uiFormManager.clearData();
        downloadResFileManager.clearData();
        bizLogicManager.clearData();
        pageNavigationManager.clearData();
        offlineDataManager.clearData();
    }

    private void initData(InitDataCallback callback) {
        final List<InitDataInterface> list = new ArrayList<>();
        list.add(serviceIDManager);
        list.add(bizLogicManager);
        list.add(mlTranslator);
        list.add(pageNavigationManager);
        list.add(downloadResFileManager);
        list.add(uiFormManager);
        // Offline data joins the run only when it reports that an update is needed.
        if (offlineDataManager.isNeedUpdate()) {
            list.add(offlineDataManager);
        }
        // Inserted at the front so tenant config is updated before any manager loads; the
        // lifecycle step below is appended after all managers.
        list.add(0, new InitDataInterface() {
            @Override
            public void initData(InitDataInternalCallback callback) {
                callback.progressReport(0, "正在为您加载数据");
                TenantAuth.INSTANCE.updateConfig();
                callback.progressReport(100, "正在为您加载数据");
                callback.progressReportFinished(null);
            }
        });
        list.add(new InitDataInterface() {
            @Override
            public void initData(InitDataInternalCallback callback) {
                callback.progressReport(0, "正在为您加载数据");
                ServiceLifecycleManager.INSTANCE.performOnInitData();
                callback.progressReport(100, "正在为您加载数据");
                callback.progressReportFinished(null);
            }
        });

        final int step = list.size();
        // Holds the running sum in a map because locals used inside the anonymous callback must be
        // effectively final.
        final Map<String, Float> total = new HashMap<>();
        total.put("total", 0f);
        final SpanProbe probe = SpanProbeKt.makeThreadLocalSpan(FlyEye.INSTANCE, "离线数据更新");
        if(probe != null) {
            probe.setAttribute("task", list.toString());
        }
        // Steps run one after another on the worker thread; the loop moves to the next step as
        // soon as initData returns.
        Dispatcher.Companion.thread(()->{
            for(int index = 0; index < list.size(); index++) {
                InitDataInterface idi = list.get(index);
                final SpanProbe childProbe;
                if(probe != null) {
                    // Each step gets a child span named from its class name, pushed as
                    // thread-local before the step runs and popped when it finishes.
                    childProbe = SpanProbeKt.makeSpan(FlyEye.INSTANCE, FilePathUtilKt.getFileExt(idi.getClass().getName()), probe.nextSpan());
                    if(childProbe != null) {
                        SpanProbeKt.pushThreadLocal(childProbe);
                    }
                } else {
                    childProbe = null;
                }
                final int finalIndex = index;
                idi.initData(new InitDataInternalCallback() {
                    @Override
                    public void progressReport(float progress, String tip) {
                        // Adds each reported value to the sum and divides by the step count. With
                        // 9 steps that each report 0 then 100, the first finish gives 100/9, about
                        // 11.1, and the last gives 100. The sum grows by each reported value, not
                        // by its increase.
                        float sum = total.get("total");
                        sum += progress;
                        total.put("total", sum);
                        float fraction = sum / step;
                        Dispatcher.Companion.main(()->{
                            callback.progressReport(fraction, tip);
                            return null;});
                    }

                    @Override
                    public void progressReportFinished(final Exception exp) {
                        if(childProbe != null) {
                            SpanProbeKt.popThreadLocal(childProbe);
                            if (exp != null) {
                                childProbe.recordException(exp).setStatus(StatusCode.ERROR);
                            }
                            childProbe.end();
                        }
                        // On failure the list is cleared, which ends the loop at its next check,
                        // and the error is passed to the caller on the main thread.
                        if (exp != null) {
                            ExceptionKt.printStackTraceAndLog(exp);
                            list.clear();
                            Dispatcher.Companion.main(()->{callback.progressReportFinished(exp);return null;});
                        } else if (finalIndex + 1 < list.size()) {
                            //do nothing wait for next callback
                        } else {
                            // Only the finish of the last step reports overall success.
                            Dispatcher.Companion.main(()->{callback.progressReportFinished(null);return null;});
                        }
                    }
                });
            }
            if(probe != null) {
                // The parent span ends once the loop has called every step.
                probe.end();
            }
            return null;
        });
    }

    public static void initBasicData(InitDataCallback callback) {
        if (enginePersistence == null) {
            // Without a logged-in instance, the callback gets an error at once, on the calling
            // thread.
            callback.progressReportFinished(new Exception("enginePersistence instance is empty"));
            return;
        }
        enginePersistence.initData(callback);
    }

    public static void clearBasicData() {
        // Engine preferences are cleared even when no user is logged in.
        Util.clearEngineSharedPreferences();
        if (enginePersistence == null) {
            return ;
        }
        enginePersistence.cleanData();
    }
}
