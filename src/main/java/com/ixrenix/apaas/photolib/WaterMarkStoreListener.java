/*
 * A single no-argument hook that the control fires before a photo is taken.
 */
package com.ixrenix.apaas.photolib;

/**
 * Description  : 拍照前由控件通知存储本控件的水印配置
 */
public interface WaterMarkStoreListener {

    void onStoreWaterMark();
}
