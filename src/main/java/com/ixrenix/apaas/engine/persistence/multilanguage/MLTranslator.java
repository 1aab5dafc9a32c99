/*
 * Keeps server-supplied translations for one user in the SQLite table pl_language and translates
 * simplified-Chinese text into the current language. initData requests the records changed since
 * this user's stored timestamp, upserts them, then saves the server's new timestamp.
 * getTextResource checks an LruCache, then selects the column named after the current language,
 * and stores whatever it finds (or the input itself) in the cache. The constructor starts a
 * background preload that fills the cache with every row for non-Chinese languages. The class also
 * supplies the list of language names and the selected index for the language popup.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.engine.persistence.multilanguage.Internal.MLPopupHelper;
import com.ixrenix.apaas.engine.persistence.multilanguage.Internal.MLanguages;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.utils.sqlite.SQLiteValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MLTranslator implements
        InitDataInterface, MLPopupHelper.MLCallback {

    private static final String MLT_TIME_STAMP_KEY = "MLTTimeStamp";  //多语言时间戳
    private final String mltSharePreKey;    // Map包装的time stamp的PreKey 用来保存到 SharedPreference

    SQLiteMaster sqLiteMaster;
    private LruCache<String, String> mltCache;

    BizTaskGroup taskGroup = new BizTaskGroup();


    public MLTranslator(SQLiteMaster dbMaster, String userUniqueId) {
        this.sqLiteMaster = dbMaster;
        this.mltSharePreKey = MLT_TIME_STAMP_KEY + userUniqueId;

        // Android's default sizeOf counts each entry as 1, so the limit is an entry count, e.g. a
        // 256 MB heap gives 33,554,432 entries.
        long maxMemory = Runtime.getRuntime().maxMemory();
        int cacheSize = (int) Math.min(maxMemory / 8, Integer.MAX_VALUE);
        mltCache = new LruCache<String, String>(cacheSize) {
            @Override
            protected int sizeOf(String key, String value) {
                return super.sizeOf(key, value);
            }
        };

        // Reading the current language here triggers LanguageConfig.load if it has not run yet.
        preloadResource();
    }

    public void popUpSelectLanguage(Context context) {

        MLPopupHelper.constructPopupMenu(context, "请选择语言", this);
    }

    @Override
    public List<String> getInitData() {
        List<String> languageNames = new ArrayList<>();
        // Each name is inserted at the index given by its getIntValue, so list positions match
        // getSelectedIndex; ArrayList.add throws if an index exceeds the list's size at that
        // point.
        languageNames.add(MLanguages.CHINESE.getIntValue(), "简体中文");
        languageNames.add(MLanguages.TRADCHINESE.getIntValue(), "繁體中文");
        languageNames.add(MLanguages.ENGLISH.getIntValue(), "English");
        languageNames.add(MLanguages.OTHER.getIntValue(), "日本語の");
        return languageNames;
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public int getSelectedIndex() {
        return LanguageConfig.getCurrentLanguage().getIntValue();
    }

    public String getCurrentLanguage() {
        if (LanguageConfig.getCurrentLanguage() == null)
            return "";
        return LanguageConfig.getCurrentLanguage().toString();
    }


    @Override
    public void initData(InitDataInternalCallback handler) {
        try {
            handler.progressReport(0f, "正在为您加载数据");

            initData();

            handler.progressReport(100f, "正在为您加载数据");
            handler.progressReportFinished(null);
        } catch (Exception ex) {
            handler.progressReportFinished(ex);
        }
    }

    private void initData() throws Exception {
        String mltTimeStamp = Util.getValueByKeyFromSharePreference(mltSharePreKey, "0");
        Map<?, ?> results = MLTranslatorAPIRequest.INSTANCE.requestMLTranslator(taskGroup, mltTimeStamp).dataAsMap();

        // Each record map is upserted as-is, so its keys must be pl_language column names.
        List<Map<String, Object>> mltInfoList = (List<Map<String, Object>>) results.get("records");

        updateLanguageTable(mltInfoList);

        //更新 sharedpreference
        //key: MLTTimeStamp+id value：timestamp
        String timeStamp = (String) results.get("servertimestamp");
        // Unlike the timestamp check in BizLogicManager, an empty string is still saved; only null
        // is skipped.
        if (timeStamp != null) {
            Util.saveToSharePreference(mltSharePreKey, timeStamp);
        }
    }

    /**
     * 更新本地数据库字符资源数据
     */
    private void updateLanguageTable(List<Map<String, Object>> data) throws Exception {

        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster master) throws Exception {
                for (Map<String, Object> item : data) {
                    master.insertOrReplace("pl_language", item);
                }
            }
        });
    }


    /**
     * 获取中文文本在当前语言下的文本
     */
    public String getTextResource(String chinese) {
        if (TextUtils.isEmpty(chinese)) {
            return chinese;
        }

        // 先从cache里查
        String cacheValue = mltCache.get(chinese);
        // Entries are keyed by the Chinese text alone, so entries cached under one language are
        // still returned after the language changes.
        if (!TextUtils.isEmpty(cacheValue)) {
            return cacheValue;
        }

        try {
            String value = getTextResourceFromSQL(
                    LanguageConfig.getCurrentLanguage().toString(),
                    chinese);

            if (TextUtils.isEmpty(value)) {
                // 如果查不到，则放入原字符
                // 至少在cache里新建一个无意义的映射
                // 避免多次从数据库查询
                mltCache.put(chinese, chinese);
                return chinese;
            }

            // 如果查到，返回，并放入cache
            mltCache.put(chinese, value);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chinese;


    }

    public String getTextResourceFromSQL(String languageCode, String chinese) {
        String value = null;
        try {
            // 数据库缓存中查询
            String sql = "select " + languageCode +
                    " from pl_language where chinese = '" + String.valueOf(chinese).replace("'", "''") + "'";
            List<Map<String, Object>> veList = sqLiteMaster.select(sql);
            if (veList.size() > 0) {
                Map<String, Object> veMap = veList.get(0);

                value = SQLiteValue.INSTANCE.toString(veMap.get(languageCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    public void preloadResource() {
        MLanguages language = LanguageConfig.getCurrentLanguage();
        // Chinese needs no preload because getTextResource falls back to the input text for
        // Chinese anyway.
        if (language == MLanguages.CHINESE) {
            return;
        }

        // The cache is filled on another thread, so getTextResource may still go to the database
        // before this finishes.
        Dispatcher.Companion.thread(() -> {
            try {
                String languageName = language.toString();
                String sql = "select " + languageName + ", " + MLanguages.CHINESE.toString() + " from pl_language";
                List<Map<String, Object>> veList = sqLiteMaster.select(sql);

                if (veList.size() > 0) {
                    for (Map<String, Object> veMap : veList) {
                        String value = SQLiteValue.INSTANCE.toString(veMap.get(languageName));
                        String chinese = SQLiteValue.INSTANCE.toString(veMap.get(MLanguages.CHINESE.toString()));

                        // Every row is cached under its Chinese text, so a later row with the same
                        // text overwrites an earlier one.
                        mltCache.put(chinese, value);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        });
    }

}
