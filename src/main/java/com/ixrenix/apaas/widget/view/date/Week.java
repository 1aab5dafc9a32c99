/*
 * Holds a week's number within its year and the week's first and last instants, as WeekHelper
 * builds them. toString renders both dates as yyyy/MM/dd joined by a tilde, followed by the week
 * number in a label. WeekPickerDialog shows these strings as its choices.
 */
package com.ixrenix.apaas.widget.view.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Monday-to-Sunday week of a week-based year, e.g. "2024/01/01~2024/01/07(第1周)".
 */
public class Week {
    private final int weekNum;
    private final Date weekBeginDate;
    private final Date weekEndDate;

    public Week(int weekNum, Date weekBeginDate, Date weekEndDate) {
        this.weekNum = weekNum;
        this.weekBeginDate = weekBeginDate;
        this.weekEndDate = weekEndDate;
    }

    /**
     * The number is returned as text.
     */
    public String getWeekNum() {
        return String.valueOf(weekNum);
    }

    public Date getWeekBeginDate() {
        return weekBeginDate;
    }

    public Date getWeekEndDate() {
        return weekEndDate;
    }

    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return format.format(weekBeginDate) + "~" + format.format(weekEndDate) + "(第" + weekNum + "周)";
    }
}
