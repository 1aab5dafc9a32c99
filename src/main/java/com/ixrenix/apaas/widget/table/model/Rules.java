package com.ixrenix.apaas.widget.table.model;

/**
 * A statistics rule of the table footer: which column, what to compute (rule), the decimal
 * digits and the colour of the result.
 */
public class Rules {
    private String columnitemcode;
    private String index;
    private String rule;
    private String decimaldigits;
    private String color;

    public String getColumnitemcode() {
        return columnitemcode;
    }

    public void setColumnitemcode(String columnitemcode) {
        this.columnitemcode = columnitemcode;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getDecimaldigits() {
        return decimaldigits;
    }

    public void setDecimaldigits(String decimaldigits) {
        this.decimaldigits = decimaldigits;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
