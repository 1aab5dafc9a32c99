/*
 * Instant-upload notifications: callBack when the upload is done, and onClickEvent for a
 * configured tap.
 */
package com.ixrenix.apaas.photolib;

/**
 * Description  : 照片即时上传回调（上传完成 / 配置了单击事件时的点击）
 */
public interface UpLoadInstantlyListener {

    void callBack();

    void onClickEvent();
}
