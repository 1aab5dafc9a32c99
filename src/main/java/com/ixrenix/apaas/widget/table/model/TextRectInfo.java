package com.ixrenix.apaas.widget.table.model;

/**
 * Size of a measured text: width and height in pixels and the number of lines.
 */
public class TextRectInfo {
    private final int width;
    private final int height;
    private final int lineNumbers;

    public TextRectInfo(int width, int height, int lineNumbers) {
        this.width = width;
        this.height = height;
        this.lineNumbers = lineNumbers;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLineNumbers() {
        return lineNumbers;
    }
}
