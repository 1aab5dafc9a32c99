/*
 * Maps a numeric quality level from 0 to 5 to a compression preset whose fileSize grows from 10 to
 * 1024, and maps any other level to Compress_No with 2000.
 */
package com.ixrenix.apaas.widget.view.photo;

public enum PhotoQuality {

    Compress_0(10), Compress_1(30), Compress_2(90), Compress_3(200),
    Compress_4(500), Compress_5(1024), Compress_No(2000);

    public int fileSize;

    PhotoQuality(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Negative levels or levels above 5 fall back to Compress_No; for example, match(6) returns
     * Compress_No, whose fileSize is 2000.
     */
    public static PhotoQuality match(int qualitySize) {
        switch (qualitySize) {
            case 0:
                return Compress_0;
            case 1:
                return Compress_1;
            case 2:
                return Compress_2;
            case 3:
                return Compress_3;
            case 4:
                return Compress_4;
            case 5:
                return Compress_5;
        }
        return Compress_No;
    }
}
