/*
 * Shared constants: key strings, a mutable online flag, an app directory path computed when the
 * class loads, and a mutable static map. Everything is static, so each value exists once per
 * process, and any caller can read it and change the fields that are not final.
 */
package com.ixrenix;

import com.ixrenix.apaas.utils.FilePathUtilKt;

import java.util.HashMap;
import java.util.Map;

public class Constant {
    /**
     * Not final and starts as true, so any code can flip it and every reader then sees the new
     * value.
     */
    public static boolean isOnline = true;

    public static final String sp_name_workremind = "sp_work_remind"; //工时提醒用到的SP
    public static final String SP_ON_WORK = "sp_on_work"; //上班时间记录
    public static final String SP_OFF_WORK = "sp_off_work"; //下班时间记录
    public static final String SP_REMIND_EARLY_TIME = "sp_remind_early_time"; //提前提醒时间
    public static final String SP_REMIND_DELAY_TIME = "sp_remind_delay_time"; //延后提醒时间

    /**
     * Evaluated once during class initialization by calling appExternalPath() and appending a
     * slash, so readers get that snapshot unless the field is reassigned.
     */
    public static String appPath = FilePathUtilKt.appExternalPath()+"/";

    public static final String ACCOUNT = "SP_ACCOUNT";        //记住的账号
    public static final String PASSWORD = "SP_PASSWORD";     //密码
    public static final String ENTACCOUNT = "SP_ENTACCOUNT";  //账套code
    public static final String PHONENUMBER = "SP_PHONENUMBER";  //记住的手机号
    public static final String FLAG = "SP_FLAG";  //是否初始化扫码，记住账号密码等
    public static final String TOKEN = "token";
    public static final String DATA_BASE = "database";
    public static final String UPGRADE_SERVER = "upgrade_server";
    public static final String UPGRADE_PORT = "upgrade_port";
    public static final String POSITIONID = "positionid";
    public static final String CURRENTLANGUAGE = "currentlanguage";
    public static final String ENT_DETECTION = "backup_ent_detection";
    public static final String DEFAULT_ENT = "default_enterprise_name";//登录时，账套不可编辑时，默认传入的账套

    public static final String PROXT_IP = "proxy_ip";
    /**
     * PROXT_PORT and PROXY_PORT hold the same string, so a lookup by either name reaches the same
     * entry.
     */
    public static final String PROXT_PORT = "proxy_port";
    public static final String ACCOUNT_CODE = "accountcode";
    public static final String TENANTCODE = "tenantcode";

    public static final String PROXY_NAME_LIST = "proxy_name_list";
    public static final String PROXY_SERVER_LIST = "proxy_server_list";
    public static final String PROXY_PORT_LIST = "proxy_port_list";
    /**
     * Its value differs from POSITIONID's, so the two names address separate entries.
     */
    public static final String POSITION_ID = "pos_id";
    public static final String ENABLE_APPCAMERA = "enable_appcamera";
    public static final String SYSTEN_ENABLE_FALCON_SERVICE = "sys_enable_falcon_service";//系统设置打开falcon服务
    public static final String USER_ENABLE_APPCAMERA = "user_enable_appcamera";
    public static final String SYSTEM_ENABLE_APPCAMERA = "sys_enable_appcamera";
    public static final String PROXY_SERVER = "proxy_server";
    public static final String PROXY_PORT = "proxy_port";
    public static final String LOGIN_THEME = "loginTheme";
    public static final String TRACE_KEY = "engine_trace";
    public static final String RC_MARK = "rc_mark";

    // 页面传参至config的map值
    public static final Map<String, String> configMap = new HashMap<>();
}
