/*
 * Opens the named database through SendQueueUpdateOpenHelper using the application context and
 * builds one DAO session at construction, so getSqDao always returns the same DAO while
 * getWritableDB asks the helper each time; close releases the helper.
 */
package com.ixrenix.apaas.sendqueue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class SendqueueGDB {

    private SendQueueUpdateOpenHelper openHelper;

    SendQueueBeanDao sendQueueBeanDao;

    SendqueueGDB(Context context, String dbname)
    {
        openHelper =new SendQueueUpdateOpenHelper(context.getApplicationContext(),dbname,null);
        DaoMaster daoMaster =new DaoMaster(getWritableDB());

        DaoSession daoSession = daoMaster.newSession();
        sendQueueBeanDao = daoSession.getSendQueueBeanDao();
    }

    public SQLiteDatabase getWritableDB()
    {
        return openHelper.getWritableDatabase();
    }

    public SendQueueBeanDao getSqDao()
    {
        return sendQueueBeanDao;
    }

    public void close()
    {
        openHelper.close();
    }
}
