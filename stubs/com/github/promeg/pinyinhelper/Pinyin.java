// Stand-in for TinyPinyin (com.github.promeg.pinyinhelper.Pinyin, not served here): tells whether a
// character is a Chinese (CJK unified) ideograph, the one member the app calls.
package com.github.promeg.pinyinhelper;

public final class Pinyin {
    private Pinyin() {
    }

    public static boolean isChinese(char c) {
        return (c >= 0x4E00 && c <= 0x9FA5) || c == 0x3007;
    }
}
