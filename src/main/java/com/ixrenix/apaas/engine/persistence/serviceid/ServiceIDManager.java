/*
 * Hands out service IDs from a local pool kept in the SQLite table serviceid, refilling that table
 * from a server request whenever it holds fewer than 2500 rows. IDs pass from the table into the
 * in-memory list cacheID, then out through getUniversalUniqueId, which queues each consumed ID's
 * row deletion on a single background thread. The set pendingDelete, shared between the caller's
 * lock and that thread, keeps an ID from being loaded again between being handed out and having
 * its row deleted.
 */
package com.ixrenix.apaas.engine.persistence.serviceid;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.utils.sqlite.SQLiteValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceIDManager implements InitDataInterface{
    private static final String TAG = ServiceIDManager.class.getSimpleName();
    private SQLiteMaster sqLiteMaster;

    /**
     * Passed to every ID request made by feedIds.
     */
    private BizTaskGroup taskGroup = new BizTaskGroup();

    /**
     * In-memory queue of IDs read from the table; read and changed only while holding this.
     */
    private List<String> cacheID = new ArrayList<>();

    // IDs already handed out whose row deletion has not yet completed; guarded by this.
    private final Set<String> pendingDelete = new HashSet<>();

    /**
     * Single thread, so deletions and the refill checks that follow them run one at a time, in
     * submission order.
     */
    private ExecutorService execute = Executors.newSingleThreadExecutor();

    public ServiceIDManager(SQLiteMaster sqLiteMaster) {
        this.sqLiteMaster = sqLiteMaster;
    }

    /**
     * Reports 0 and then 100 only if loading succeeds; any exception skips the 100 report and goes
     * to progressReportFinished instead of propagating.
     */
    @Override
    public void initData(InitDataInternalCallback callback) {
        try {
            callback.progressReport(0, "正在为您加载数据");
            initData();
            callback.progressReport(100, "正在为您加载数据");
            callback.progressReportFinished(null);
        }
        catch (Exception e) {
            callback.progressReportFinished(e);
        }
    }

    private void initData() throws Exception {
        if (amIHungry()) {
            feedIds();
        }

    }

    /**
     * Serves the head of cacheID, reloading up to 1000 rows when it is empty; the whole method
     * runs under this lock, shared with the deletion task.
     */
    public String getUniversalUniqueId() {
        synchronized (this) {
            String id = "";
            if (cacheID.size() <= 0) {
                //检查“解渴”
                try {
                    sqLiteMaster.select("select * from serviceid limit 1000", new SQLiteMaster.SelectCallback() {
                        @Override
                        public void currentRow(Cursor cursor) throws Exception {
                            // Reads the first column of each row as the ID; IDs still awaiting
                            // deletion are skipped so they are not handed out twice.
                            String sid = cursor.getString(0);
                            if (!pendingDelete.contains(sid)) {
                                cacheID.add(sid);
                            }
                        }
                    });
                }
                catch (Exception e) {
                    // A failed reload is only printed, leaving cacheID empty so the random
                    // fallback below is used.
                    e.printStackTrace();
                }
            }

            if (cacheID.size() > 0) {
                id = cacheID.get(0);
                cacheID.remove(0);
            }

            if (!TextUtils.isEmpty(id)) {

                String serviceId = id;
                // Added before the task is submitted, so a reload that runs before the delete
                // finishes still skips this ID.
                pendingDelete.add(serviceId);
                execute.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //id被消耗了
                            Map<String, Object> value = new HashMap<>();
                            value.put("serviceid", serviceId);
                            sqLiteMaster.delete("serviceid", value);
                            // Removed only after the row is gone, under the same lock the reload
                            // uses.
                            synchronized (ServiceIDManager.this) {
                                pendingDelete.remove(serviceId);
                            }
                            // Each consumed ID triggers a row count, so the table is refilled as
                            // soon as it drops below the threshold.
                            feedMeIfNeeded2();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                //万一一个都找不到的话，没办法，自己拼凑吧
                id = "" + new Random().nextInt();
            }

            return id;
        }
    }

    /*
    如果缓存不足则补充
     */
    private void feedMeIfNeeded2() throws Exception {
        if (amIHungry()) {
            feedIds();
        }
    }

    /*
    是否补充
     */
    private boolean amIHungry() throws Exception {
        // The count comes back as the single row's "count" column; 2499 rows returns true and
        // starts a refill, 2500 does not.
        String sql = "select count(*) as count from serviceid";
        List<Map<String, Object>> countQuery = sqLiteMaster.select(sql);
        long count = SQLiteValue.INSTANCE.toInt(countQuery.get(0).get("count"));

        return count < 2500;

    }

    /*
    补充数据
     */
    private void feedIds() throws Exception {
        // Blocks on the server request, passing 5000, before anything is written.
        List list = ServiceIDAPIRequest.INSTANCE.requestID(taskGroup, 5000).dataAsList();
        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqLiteMaster) throws Exception {
                // Only String items are inserted; other element types in the response are skipped
                // without error.
                for (Object item : list) {
                    if (!(item instanceof String)) continue;
                    Map<String, Object> value = new HashMap<>();
                    value.put("serviceid", item);
                    sqLiteMaster.insert("serviceid", value);
                }
            }
        });
    }
}
