/*
 * Translates simplified-Chinese text using a language table bundled as the asset
 * languages/mlanguages.json. The constructor reads the asset and parses it with Gson into a map
 * keyed by each entry's Chinese text. getTextResource then picks the field for LanguageConfig's
 * current language, falling back to the input text.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrenix.apaas.engine.persistence.multilanguage.Internal.Language;
import com.ixrenix.apaas.engine.persistence.multilanguage.Internal.MLModel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class CommonMLT {

    private Context context;

    /**
     * Keyed by the simplified-Chinese text of each entry; filled once, in the constructor.
     */
    private HashMap<String, Language> mLanguages;

    public CommonMLT(Context context) {
        this.context = context;
        parseJson(readJSONFromAsset());
    }

    /**
     * 判断语言资源中是否存在该中文的映射
     * @param chinese 中文文本
     * @return 是否可以映射
     */
    public boolean canTranslate(String chinese) {
        if (TextUtils.isEmpty(chinese)) {
            return false;
        }

        // A lookup needs an exact key match; empty or null text is never translatable.
        return mLanguages.get(chinese) != null;
    }

    public String getTextResource(String chinese) {
        Language mLanguage = mLanguages.get(chinese);
        String str = "";
        if (mLanguage != null) {
            switch (LanguageConfig.getCurrentLanguage()) {
                case CHINESE:
                    str = mLanguage.getChinese() == null ? "" : mLanguage.getChinese();
                    break;
                case TRADCHINESE:
                    str = mLanguage.getTradchinese() == null ? "" : mLanguage.getTradchinese();
                    break;
                case ENGLISH:
                    str = mLanguage.getEnglish() == null ? "" : mLanguage.getEnglish();
                    break;
                case OTHER:
                    str = mLanguage.getOther() == null ? "" : mLanguage.getOther();
                    break;
            }
        }
        // A missing entry or a null or empty translation returns the input itself, e.g. an entry
        // with no English text gives back its Chinese under ENGLISH.
        return str.equals("") ? chinese : str;
    }

    private void parseJson(String json) {
        Gson gson=new GsonBuilder().create();
        mLanguages = new HashMap<String, Language>();

        MLModel mlModel = gson.fromJson(json,MLModel.class);
        for (Language language : mlModel.getLanguages()) {
            // When two entries share the same Chinese text, the later one replaces the earlier.
            mLanguages.put(language.getChinese(),language);
        }
    }

    /**
     * The asset is read with one read into a buffer sized by available(); an IOException is
     * printed and null is returned.
     */
    public String readJSONFromAsset() {
        try {
            InputStream is = context.getAssets().open("languages/mlanguages.json");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
