/*
 * Holds the app-wide display language in a static field that is resolved lazily on the first
 * getCurrentLanguage call. load prefers a code stored in shared preferences and otherwise derives
 * the language from the system locale. setCurrentLanguage changes only the in-memory value and
 * writes no preference.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage;

import android.os.Build;
import android.os.LocaleList;

import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.engine.persistence.multilanguage.Internal.MLanguages;

import java.util.Locale;

public class LanguageConfig {

    public static final String MLT_RESOURCE_KEY = "chinese";
    public static final String MLT_RESOURCE_CODE = "800000221122000001";
    private static MLanguages currentLanguage;

    public static final String SHARE_PRE_KEY = "sdk_current_set_language";

    /**
     * Accepts the codes "0" to "3"; any other string selects simplified Chinese.
     */
    public static void setCurrentLanguage(String language) {
        switch (language) {
            case "0":
                currentLanguage = MLanguages.CHINESE;
                break;
            case "1":
                currentLanguage = MLanguages.TRADCHINESE;
                break;
            case "2":
                currentLanguage = MLanguages.ENGLISH;
                break;
            case "3":
                currentLanguage = MLanguages.OTHER;
                break;
            default:
                currentLanguage = MLanguages.CHINESE;
                break;
        }
    }

    /**
     * 获取当前的语言环境
     */
    public static MLanguages getCurrentLanguage() {
        // load always assigns a value, so resolution happens at most once unless the field is
        // reset.
        if (currentLanguage == null) {
            LanguageConfig.load();
        }

        return currentLanguage;
    }

    /**
     * 首先找sharedpreference 有，说明是进行过手动切换，用户手动设置值取这个
     * 没有，去找系统语言 若系统语言不是中文或英文，默认是简中
     */
    public static void load() {
        String language =  Util.getValueByKeyFromSharePreference(SHARE_PRE_KEY,"");
        if(language == null || language.equals("")){
            Locale locale = getSystemLocale();
            // Only the language and country decide: zh-CN gives CHINESE, while other zh locales,
            // including ones with no country, give TRADCHINESE; en in any region gives ENGLISH;
            // every other language gives CHINESE.
            switch (locale.getLanguage()) {
                case "zh":
                    if ("CN".equals(locale.getCountry())) {
                        currentLanguage = MLanguages.CHINESE;
                    } else {
                        currentLanguage = MLanguages.TRADCHINESE;
                    }
                    break;
                case "en":
                    currentLanguage = MLanguages.ENGLISH;
                    break;
                default:
                    currentLanguage = MLanguages.CHINESE;
                    break;
            }
        }else{
            setCurrentLanguage(language);
        }
    }

    /**
     * 兼容 Android N 以上的系统语言获取方式
     *
     * @return Locale
     */
    public static Locale getSystemLocale() {
        Locale locale;
        // From API level 24 the first entry of the preferred-locale list is used; an empty list
        // falls back to Locale.CHINA, which load maps to CHINESE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (LocaleList.getDefault().isEmpty()) {
                locale = Locale.CHINA;
            } else {
                locale = LocaleList.getDefault().get(0);
            }
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

}
