package com.ixrenix.apaas.android.login;

/**
 *  登录模块配置key值
 */

public class LoginConfigConstant {
    /**
     * 登录模块开关key值
     */
    public final static String LOGIN_MODULE = "apaas_login_module";
    /**
     * 注册用户协议开关key值
     */
    public final static String USER_AGREEMENT = "app_user_agreement_new";
    /**
     * 注册用户协议内容key值
     */
    public final static String AGREEMENT_CONTENT = "app_agreements";
    /**
     * 卸载重装key值
     */
    public final static String RE_INSTALL = "re_install";
    /**
     * 初始团队名称key值
     */
    public final static String DEFAULT_ENT = "default_enterprise_name";
}
