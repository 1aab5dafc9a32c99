/*
 * Holds the data for one statistics row of a table: a row count, a title, a list of rules, and
 * three string-keyed maps that callers set and read directly. getKeyRules looks up a single rule
 * by control code, and a private helper turns a double into a fixed-decimal string.
 */
package com.ixrenix.apaas.widget.table.model;

import java.util.List;
import java.util.Map;

public class Statisticsrow {

    private int rowSize;
    private String title;
    private List<Rules> rules;
    private Map<String, Rules> keyRulesMap;
    private Map<String, String> keyStaticsValueMap;
    private Map<String, String> indexValueMap;

    public int getRowSize() {
        return rowSize;
    }

    public void setRowSize(int rowSize) {
        this.rowSize = rowSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setRules(List<Rules> rules) {
        this.rules = rules;
    }

    public List<Rules> getRules() {
        return rules;
    }

    public Map<String, Rules> getKeyRulesMap() {
        return keyRulesMap;
    }

    public void setKeyRulesMap(Map<String, Rules> keyRulesMap) {
        this.keyRulesMap = keyRulesMap;
    }

    /**
     * Returns null when no map has been set instead of throwing; otherwise returns whatever the
     * map holds for the code, which is also null for an absent key.
     */
    public Rules getKeyRules(String ctrlCode) {
        if (keyRulesMap != null) {
            return keyRulesMap.get(ctrlCode);
        }
        return null;

    }

    public Map<String, String> getKeyStaticsValueMap() {
        return keyStaticsValueMap;
    }

    public void setKeyStaticsValueMap(Map<String, String> keyStaticsValueMap) {
        this.keyStaticsValueMap = keyStaticsValueMap;
    }

    /**
     * Builds a "%.Nf" pattern in the default locale, with a negative digit count clamped to 0. For
     * example, (3.14159, -1) gives "3" and (2.5, 2) gives "2.50". Any exception is printed and an
     * empty string is returned.
     */
    private String formatDouble(double d, int decimaldigits) {
        int baraa = decimaldigits;
        try {
            if (baraa < 0) {
                baraa = 0;
            }
            String parrent = "%." + baraa + "f";
            return String.format(parrent, d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public Map<String, String> getIndexValueMap() {
        return indexValueMap;
    }

    public void setIndexValueMap(Map<String, String> indexValueMap) {
        this.indexValueMap = indexValueMap;
    }
}
