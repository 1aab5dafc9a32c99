/*
 * Stores send-queue entries in a local database and moves each entry, found by its queue id,
 * between the Waiting, Sending, Failed and Success states. The query and update methods catch any
 * exception, print it and fall back to an empty list, false, null or no action rather than
 * throwing. The priority column gets a millisecond timestamp when an entry becomes Waiting, Failed
 * or Success, so ascending order puts the longest-waiting entries first. initSendQueueData folds
 * unfinished entries back into Waiting before listing them, and clearHistory prunes old Success
 * rows.
 */
package com.ixrenix.apaas.sendqueue;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendQueueRepository {

    private SendqueueGDB sendqueueGDB;

    /**
     * Opens the database named dbname at once; call close when the repository is no longer used.
     */
    public SendQueueRepository(Context context, String dbname)
    {
        sendqueueGDB  =new SendqueueGDB(context,dbname);
    }

    public void close()
    {
        sendqueueGDB.close();
    }

    public List<SendQueueBean> initSendQueueData()
    {
        try {
            // One raw UPDATE sets every Sending, Waiting and Failed row to Waiting, so entries cut
            // off mid-send are queued again; the table name is written literally and must match
            // the DAO's table.
            String sql = String.format("update %s set %s = %s where %s in (%s, %s, %s)",
                    "SEND_QUEUE_BEAN",
                    SendQueueBeanDao.Properties.Status.columnName,
                    ISendQueueModel.Status.Waiting.code,
                    SendQueueBeanDao.Properties.Status.columnName,
                    ISendQueueModel.Status.Sending.code,
                    ISendQueueModel.Status.Waiting.code,
                    ISendQueueModel.Status.Failed.code);
            sendqueueGDB.getWritableDB().execSQL(sql);

            List sendBeans = new ArrayList();
            // Waiting rows come back lowest priority first, so with priorities 1000 and 2000 the
            // row stamped 1000 is sent first.
            sendBeans.addAll(sendqueueGDB.getSqDao().queryBuilder()
                    .where(SendQueueBeanDao.Properties.Status.eq(ISendQueueModel.Status.Waiting.code))
                    .orderAsc(SendQueueBeanDao.Properties.Priority)
                    .list());

            return sendBeans;
        }catch (Exception e)
        {
            e.printStackTrace();
            return new ArrayList<>();
        }

    }

    /**
     * Leaves priority unchanged, so a Sending entry keeps the timestamp from its last Waiting or
     * Failed change; an unknown id still returns true, and only a thrown lookup or update returns
     * false.
     */
    public boolean changeToSending(String queueid)
    {
        try {
            SendQueueBean sendQueueBean = sendqueueGDB.getSqDao().queryBuilder()
                    .where(SendQueueBeanDao.Properties.Queueid.eq(queueid))
                    .unique();
            if (sendQueueBean != null) {
                sendQueueBean.setStatus(ISendQueueModel.Status.Sending.code);
                sendqueueGDB.getSqDao().update(sendQueueBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Stamping priority with the current time moves a re-queued entry behind every entry already
     * waiting.
     */
    public boolean changeToWaiting(String queueid) {
        try {
            SendQueueBean sendQueueBean = sendqueueGDB.getSqDao().queryBuilder()
                    .where(SendQueueBeanDao.Properties.Queueid.eq(queueid))
                    .unique();
            if (sendQueueBean != null) {
                sendQueueBean.setStatus(ISendQueueModel.Status.Waiting.code);
                sendQueueBean.setPriority(System.currentTimeMillis());

                sendqueueGDB.getSqDao().update(sendQueueBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * The fresh priority timestamp places this entry after older failures in queryFailed's
     * ascending order.
     */
    public boolean changeToFailed(String queueid) {
        try {
            SendQueueBean sendQueueBean = sendqueueGDB.getSqDao().queryBuilder()
                    .where(SendQueueBeanDao.Properties.Queueid.eq(queueid))
                    .unique();
            if (sendQueueBean != null) {
                sendQueueBean.setStatus(ISendQueueModel.Status.Failed.code);
                sendQueueBean.setPriority(System.currentTimeMillis());
                sendqueueGDB.getSqDao().update(sendQueueBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean changeToSuccess(String queueid) {
        try {
            SendQueueBean sendQueueBean = sendqueueGDB.getSqDao().queryBuilder()
                    .where(SendQueueBeanDao.Properties.Queueid.eq(queueid))
                    .unique();
            if (sendQueueBean != null) {
                sendQueueBean.setStatus(ISendQueueModel.Status.Success.code);
                sendQueueBean.setPriority(System.currentTimeMillis());
                // sendSuccessTime is what querySuccessList sorts on and what clearHistory compares
                // against its cutoff.
                sendQueueBean.setSendSuccessTime(new Date().getTime());
                sendqueueGDB.getSqDao().update(sendQueueBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Newest successes come first because the order is descending on sendSuccessTime.
     */
    public List<SendQueueBean> querySuccessList()
    {
        try {
            return sendqueueGDB.getSqDao().queryBuilder()
                    .where(SendQueueBeanDao.Properties.Status.eq(ISendQueueModel.Status.Success.code))
                    .orderDesc(SendQueueBeanDao.Properties.SendSuccessTime)
                    .list();
        }catch (Exception e)
        {
            e.printStackTrace();
            return new ArrayList<SendQueueBean>();
        }

    }

    /**
     * The result lists Sending entries, then Waiting, then Failed; if any of the three queries
     * throws, the whole result is empty.
     */
    public List<SendQueueBean> querySendQueueList() {
        try {
            List sendBeans = new ArrayList<>();

            sendBeans.addAll(querySending());
            sendBeans.addAll(queryWaiting());
            sendBeans.addAll(queryFailed());

            return sendBeans;

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Sending is the only group ordered newest priority first.
     */
    private List<SendQueueBean> querySending() {
        return sendqueueGDB.getSqDao().queryBuilder()
                .where(SendQueueBeanDao.Properties.Status.eq(ISendQueueModel.Status.Sending.code))
                .orderDesc(SendQueueBeanDao.Properties.Priority)
                .list();
    }

    private List<SendQueueBean> queryWaiting() {
        return sendqueueGDB.getSqDao().queryBuilder()
                .where(SendQueueBeanDao.Properties.Status.eq(ISendQueueModel.Status.Waiting.code))
                .orderAsc(SendQueueBeanDao.Properties.Priority)
                .list();
    }

    private List<SendQueueBean> queryFailed() {
        return sendqueueGDB.getSqDao().queryBuilder()
                .where(SendQueueBeanDao.Properties.Status.eq(ISendQueueModel.Status.Failed.code))
                .orderAsc(SendQueueBeanDao.Properties.Priority)
                .list();
    }


    /**
     * A missing id is a no-op and any error is only printed, so callers get no signal either way.
     */
    public void deleteOneSendQueue(String queueid) {
        try {
            SendQueueBean sendQueueBean = sendqueueGDB.getSqDao().queryBuilder()
                    .where(SendQueueBeanDao.Properties.Queueid.eq(queueid))
                    .unique();
            if (sendQueueBean != null) {
                sendqueueGDB.getSqDao().delete(sendQueueBean);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    public boolean save(SendQueueBean bean)
    {
        boolean result = false;
        try{
            // insertOrReplace overwrites a row with the same key, so saving an existing entry
            // updates it instead of adding a duplicate.
            long rowId = sendqueueGDB.getSqDao().insertOrReplace(bean);
            if(rowId >= 0)
                result =  true;
            else
                result =  false;
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null both when no row has the id and when the query throws.
     */
    public SendQueueBean findById(String id)
    {
        try{
            return sendqueueGDB.getSqDao()
                    .queryBuilder()
                    .where(SendQueueBeanDao.Properties.Queueid.eq(id))
                    .unique();
        }catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns the ids it deleted so the caller can act on them; any failure returns an empty list.
     */
    public List<String> clearHistory()
    {

        // successful entries older than 14 days
        long dayBef = new Date().getTime() - 1000 * 60 * 60 * 24 * 14;

        List<String> deleteIDs = new ArrayList<>();
        Cursor cursor = null;

        try {
            // Selects ids of Success rows sent at or before the cutoff; with now =
            // 2,000,000,000,000 ms the 1,209,600,000 ms window gives a cutoff of
            // 1,998,790,400,000.
            String deleteListSql = String.format("select %s from %s where %s <= %s and %s = %s",
                    SendQueueBeanDao.Properties.Queueid.columnName,
                    "SEND_QUEUE_BEAN",
                    SendQueueBeanDao.Properties.SendSuccessTime.columnName,
                    dayBef,
                    SendQueueBeanDao.Properties.Status.columnName,
                    ISendQueueModel.Status.Success.code);
            cursor = sendqueueGDB.getWritableDB().rawQuery(deleteListSql, new String[]{});
            while(cursor != null && cursor.moveToNext())
            {
                deleteIDs.add(cursor.getString(0));
            }

            // Builds a quoted list such as 'a','b', for ids a and b, and the next step removes the
            // trailing comma.
            StringBuilder builder = new StringBuilder();
            for (int i=0;i<deleteIDs.size();i++)
            {
                builder.append(
                        String.format("'%s',", deleteIDs.get(i))
                );
            }
            // With no matching rows the builder is empty, so this throws and the catch returns an
            // empty list without running a delete.
            builder.deleteCharAt(builder.length() - 1);
            String deleteSql = String.format("delete from %s where %s in ( %s )",
                    "SEND_QUEUE_BEAN",
                    SendQueueBeanDao.Properties.Queueid.columnName,
                    builder.toString());
            sendqueueGDB.getWritableDB().execSQL(deleteSql);
        }catch (Exception e)
        {
            e.printStackTrace();
            // Cleared so the caller never receives ids whose delete may not have run.
            deleteIDs.clear();
        }

        // The cursor is closed here on both the success and the exception path.
        if (cursor != null)
        {
            cursor.close();
        }

        return deleteIDs;
    }
}
