/*
 * Plain holder with one public detail string and no logic.
 */
package com.ixrenix.quarora.form.model;

/**
 * 详情模板model
 */
public class AIVideoDetailModel {
    public String detail;
}
