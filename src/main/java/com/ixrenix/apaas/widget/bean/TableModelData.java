package com.ixrenix.apaas.widget.bean;

import com.ixrenix.apaas.widget.table.model.Statisticsrow;

/**
 * What a table shows: how many rows, and the statistics footer row (null when none).
 */
public class TableModelData {
    private int dataCount;
    private Statisticsrow statisticsrow;

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public Statisticsrow getStatisticsrow() {
        return statisticsrow;
    }

    public void setStatisticsrow(Statisticsrow statisticsrow) {
        this.statisticsrow = statisticsrow;
    }
}
