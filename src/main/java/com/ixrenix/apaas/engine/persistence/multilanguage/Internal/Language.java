package com.ixrenix.apaas.engine.persistence.multilanguage.Internal;

/** One text of the bundled language table, in each language. */
public class Language {
    private String chinese;
    private String tradchinese;
    private String english;
    private String other;

    public String getChinese() {
        return chinese;
    }

    public String getTradchinese() {
        return tradchinese;
    }

    public String getEnglish() {
        return english;
    }

    public String getOther() {
        return other;
    }
}
