package com.ixrenix.apaas.photolib;

/**
 * Description  : 单张照片上传时的加载状态（onSuccess 开始转圈，onFail 结束）
 */
public interface LoadingViewCallBack {

    void onSuccess();

    void onFail();
}
