/*
 * Gives static access to the UserInfo.db SQLite database through one lazily opened greenDAO
 * session and stores login history in it: chosen tenants, chosen positions, the last login
 * enterprise record and the last-login record per account. Every method goes through open(), so
 * the first call creates the helper and session and later calls reuse them. Most saves use
 * insertOrReplace, so saving again under the same id overwrites the row, and times come from
 * TrueTimeService.getTime().
 */
package com.ixrenix.apaas.servicese.loginmodule.db;

import android.database.Cursor;

import com.ixrenix.apaas.sendqueue.DaoMaster;
import com.ixrenix.apaas.sendqueue.DaoSession;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.Position;
import com.ixrenix.apaas.servicese.loginmodule.Tenant;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.ApplicationContext;

import java.util.Arrays;
import java.util.List;

public class UserInfoDB {
    /**
     * Both are assigned once inside the synchronized open() and then reused; volatile makes the
     * assigned references visible to other threads.
     */
    private static volatile DaoMaster.DevOpenHelper  openHelper;
    private static volatile DaoSession daoSession;
    /**
     * Synchronized so two threads arriving at once cannot each build a helper or session;
     * getWritableDatabase creates the database file on first use if it is missing.
     */
    private synchronized static DaoSession open(){
        if(openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(ApplicationContext.Companion.getContext(), "UserInfo.db");
        }
        if(daoSession == null) {
            DaoMaster daoMaster = new DaoMaster(openHelper.getWritableDatabase());
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }


    //保存选择租户
    public static void saveChoiceTenant(String  username, String  tenantCode, String productVersionCode){
        // The id joins the three values with no separator, e.g. user "u", tenant "t1" and version
        // "v2" give "ut1v2"; saving the same combination again replaces that row with a new time.
        String id = username + tenantCode + productVersionCode;
        ChoiceTenantHistory record = new ChoiceTenantHistory(id,username,tenantCode,productVersionCode, TrueTimeService.getTime());
        open().insertOrReplace(record);
    }

    public static ChoiceTenantHistory[] getChoiceTenant(String  username){
        List<ChoiceTenantHistory> choiceTenantHistories = open().queryBuilder(ChoiceTenantHistory.class)
                .where(ChoiceTenantHistoryDao.Properties.AccountCode.eq(username))
        .list();
       // Returns an empty array, not null, when the user has no saved choices.
       return  choiceTenantHistories.toArray(new ChoiceTenantHistory[0]);

    }

    //保存选择岗位
    public static void saveChoicePosition(String  username, String  tenantCode, String positionCode, AccountInfo accountInfo, String token, String tokenExpires, String refreshToken){
        // One row per user, tenant and position combination; accountInfo must not be null, since
        // its raw value is stored as text next to the tokens.
        String id = username + tenantCode + positionCode;
        ChoicePositionHistory record = new ChoicePositionHistory(id,username, tenantCode,positionCode, accountInfo.getRawValue().toString(),token,  tokenExpires,  refreshToken, TrueTimeService.getTime());
        open().insertOrReplace(record);
    }

    public static ChoicePositionHistory[] getChoicePosition(String  username,String  tenantCode){
        // Passing both conditions to where requires a row to match the user and the tenant.
        List<ChoicePositionHistory> choicePositionHistories = open().queryBuilder(ChoicePositionHistory.class)
                .where(ChoicePositionHistoryDao.Properties.AccountCode.eq(username),ChoicePositionHistoryDao.Properties.ChoiceTenantCode.eq(tenantCode))
        .list();
       return  choicePositionHistories.toArray(new ChoicePositionHistory[0]);
    }

    public static void saveLastLoginEntInfo( LastLoginEntHistory record){

        open().getLastLoginEntHistoryDao().insertOrReplace(record);
    }

    public static void updateLastLoginEntInfo( LastLoginEntHistory record){
        // update changes only an existing row with the record's key, whereas saveLastLoginEntInfo
        // also creates the row if it is missing.
        open().getLastLoginEntHistoryDao().update(record);
    }

    public static LastLoginEntHistory getLastLoginEntInfo(){
        // Takes the record with the highest _id; returns null when the table is empty.
        List<LastLoginEntHistory> lastLoginEnts = open().getLastLoginEntHistoryDao().queryBuilder().orderDesc(LastLoginEntHistoryDao.Properties._id).limit(1).list();
        return  lastLoginEnts.size()>0?lastLoginEnts.get(0):null;
    }

    public static void saveLastLoginInfo(String account, String password, String userName, int loginType, Tenant[] tenants, Position[] positions, AccountInfo info, Tenant choiceTenant, Tenant.ProductVersion choiceProductVersion, Position choicePosition){
        StringBuilder tenantsStrBuilder = new StringBuilder();
        // tenants must hold at least one element: with none, deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException. Example: raw values A and B give "A,B,", then "A,B",
        // then "[A,B]".
        for(Tenant tenant:Arrays.asList(tenants)) {
            tenantsStrBuilder.append(tenant.getRawValue().toString());
            tenantsStrBuilder.append(",");
        }
        tenantsStrBuilder.deleteCharAt(tenantsStrBuilder.length() - 1);
        tenantsStrBuilder.insert(0, "[");
        tenantsStrBuilder.append("]");
        StringBuilder positionsStrBuilder = new StringBuilder();
        // positions has the same rule: at least one element, joined the same way into "[...]".
        for(Position position:Arrays.asList(positions)) {
            positionsStrBuilder.append(position.getRawValue().toString());
            positionsStrBuilder.append(",");
        }
        positionsStrBuilder.deleteCharAt(positionsStrBuilder.length() - 1);
        positionsStrBuilder.insert(0, "[");
        positionsStrBuilder.append("]");

        // The account code, not the typed account, becomes the row id, so each account keeps one
        // row that later logins replace.
        String accountCode = info.getAccountCode();
        String username1 = info.getUserName1();
        String username2 = info.getUserName2();
        String username3 = info.getUserName3();
        String accountInfoStr = info.getRawValue().toString();
        String tenantsStr = tenantsStrBuilder.toString();
        String positionsStr = positionsStrBuilder.toString();
        String choiceTenantStr = choiceTenant.getRawValue().toString();
        String choiceProductVersionStr = choiceProductVersion.getRawValue().toString();
        String choicePositionStr = choicePosition.getRawValue().toString();
        long updateTime = TrueTimeService.getTime();


        // userName goes into the entName column.
        LastLoginInfoHistory lastLoginInfoHistory = new LastLoginInfoHistory( accountCode,account,username1,username2,username3,password,userName, accountInfoStr, tenantsStr, positionsStr,choiceTenantStr,choiceProductVersionStr,choicePositionStr,loginType,updateTime);
        open().insertOrReplace(lastLoginInfoHistory);
    }
    public static void updateLastLoginInfoPosition(String username,Position choicePosition){
        String choicePositionStr = choicePosition.getRawValue().toString();

        LastLoginInfoHistory lastLoginInfoHistory = null;
        // Looks up by id only, so username must be the account code here; when no row matches,
        // nothing is written.
        List<LastLoginInfoHistory> lastLoginInfoHistories = open().queryBuilder(LastLoginInfoHistory.class).where(LastLoginInfoHistoryDao.Properties.Id.eq(username)).list();
        if(lastLoginInfoHistories.size()>0){
            lastLoginInfoHistory = lastLoginInfoHistories.get(0);
            // The fields are set directly, and insertOrReplace then writes the whole row back.
            lastLoginInfoHistory.choicePositionStr = choicePositionStr;
            lastLoginInfoHistory.updateTime = TrueTimeService.getTime();
            open().insertOrReplace(lastLoginInfoHistory);
        }
    }
    public static LastLoginInfoHistory getLastLoginInfo(String username){
        LastLoginInfoHistory result = null;
        // Matches the id or any of the three user names and keeps the newest by updateTime;
        // returns null when none match.
        List<LastLoginInfoHistory> results = open().queryBuilder(LastLoginInfoHistory.class).whereOr(LastLoginInfoHistoryDao.Properties.Id.eq(username), LastLoginInfoHistoryDao.Properties.Username1.eq(username), LastLoginInfoHistoryDao.Properties.Username2.eq(username), LastLoginInfoHistoryDao.Properties.Username3.eq(username)).orderDesc(LastLoginInfoHistoryDao.Properties.UpdateTime).limit(1).list();
        if(results.size()>0){
            result = results.get(0);
        }
        return result;
    }
    public static LastLoginInfoHistory getLastLoginInfo() throws UserInfoMissingException {
        LastLoginInfoHistory result = null;
        // Newest record across all accounts; throws UserInfoMissingException instead of returning
        // null when the table is empty.
        List<LastLoginInfoHistory> results = open().queryBuilder(LastLoginInfoHistory.class).orderDesc(LastLoginInfoHistoryDao.Properties.UpdateTime).limit(1).list();
        if(results.size()>0){
            result = results.get(0);
        } else {
           throw new UserInfoMissingException("没有用户登录信息");
        }
        return result;
    }
    public static Long getLastLoginUpdateTime(String username){
        // Stays 0 when no row matches; limit(1) means the loop body runs at most once.
        Long result =  0l;
        String getLastLoginUpdateTimeQuery = String.format(
                "select %s from %s where %s = ? or %s = ? or %s = ? or %s = ? limit(1)",
                LastLoginInfoHistoryDao.Properties.UpdateTime.columnName,
                LastLoginInfoHistoryDao.TABLENAME,
                LastLoginInfoHistoryDao.Properties.Id.columnName,
                LastLoginInfoHistoryDao.Properties.Username1.columnName,
                LastLoginInfoHistoryDao.Properties.Username2.columnName,
                LastLoginInfoHistoryDao.Properties.Username3.columnName
                );
        // String.valueOf turns a null username into the text "null", which is then bound to all
        // four placeholders.
        String arg = String.valueOf(username);
        Cursor cursor = open().getLastLoginInfoHistoryDao().getDatabase().rawQuery(getLastLoginUpdateTimeQuery,new String[]{arg, arg, arg, arg});
        while(cursor.moveToNext()){
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }
    public static void changePassword(String newPassowrd){
        // Only the row whose id equals the account code of the current UserInfo account changes;
        // the raw statement goes straight to the database, outside the DAO's entity objects.
        String changePasswordUpdate = String.format(
                "update %s set %s = ? where %s = ?",
                LastLoginInfoHistoryDao.TABLENAME,
                LastLoginInfoHistoryDao.Properties.Password.columnName,
                LastLoginInfoHistoryDao.Properties.Id.columnName
        );
        open().getLastLoginInfoHistoryDao().getDatabase().execSQL(changePasswordUpdate,
                new Object[]{newPassowrd, UserInfo.Companion.getAccountInfo().getAccountCode()});
        // the session's cached records are read again, so they carry the new password
        open().getLastLoginInfoHistoryDao().detachAll();
    }
    public static void deleteAll(){
        // Empties the four history tables one after another, each through its own DAO.
        open().getLastLoginInfoHistoryDao().deleteAll();
        open().getChoicePositionHistoryDao().deleteAll();
        open().getChoiceTenantHistoryDao().deleteAll();
        open().getLastLoginEntHistoryDao().deleteAll();
    }

}
