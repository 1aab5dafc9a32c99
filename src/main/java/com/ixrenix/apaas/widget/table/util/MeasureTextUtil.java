/*
 * Estimates the pixel box that text takes when drawn at 15dp in the default typeface and wrapped
 * at a maximum width. It counts wrapped lines per newline-separated paragraph, pads the count with
 * extra line gaps, multiplies by a sample line height, and returns width, height and padded line
 * count as a TextRectInfo.
 */
package com.ixrenix.apaas.widget.table.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.model.TextRectInfo;

public class MeasureTextUtil {
  /** 计算文本的长度与高度 */
  public static TextRectInfo calculateTextRect(
      Context context, String text, int textMaxWidth) {
    if (TextUtils.isEmpty(text)) {
      text = "";
    }

    // A non-positive limit would let breakText fit nothing, so the default cell width dimension is
    // used instead.
    if (textMaxWidth <= 0) {
      textMaxWidth =
          (int) context.getResources().getDimension(R.dimen.table_cell_default_width);
    }

    float textSize = DensityUtil.dip2px(context, 15f);
    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.DEFAULT);
    final String[] paragraphs = text.split("\\n"); // Linux/ Mac 兼容
    int lineNumbers = 0;
    for (String paragraph : paragraphs) {
      int paragragh = paragraph.length();
      int start = 0;
      // The loop runs only while start < length, so an empty paragraph adds
      // no line.
      while (start < paragragh) {
        int end = start;
        // 可能的最大宽度
        start = end + textPaint.breakText(paragraph, end, paragragh, true, textMaxWidth, null);
        lineNumbers++;
        // When not even one character fits, breakText returns 0 and start stops moving; leaving
        // here prevents an endless loop after counting that one line.
        if (end == start) {
          break;
        }
      }
    }

    // 按行数增加行间隙
    if (lineNumbers > 7) {
      lineNumbers += 4;
    } else if (lineNumbers > 2) {
      lineNumbers += 3;
    } else if (lineNumbers == 2) {
      lineNumbers += 2;
    }

    // 获取行高
    Rect rect = new Rect();
    int lineTextoffset = 2;
    String lineStr = "Py";
    // "Py" spans both an ascender and a descender, so its bounds height serves as the height of
    // one full line.
    textPaint.getTextBounds(lineStr, 0, lineTextoffset, rect);
    int lineHeight = rect.height();
    int textHeight = lineNumbers * lineHeight;

    // 获取实际宽度
    textPaint.getTextBounds(text, 0, text.length(), rect);
    int textWidth = rect.width() + 10; // 随意加了几个padding值
    return new TextRectInfo(textWidth, textHeight, lineNumbers);
  }
}
