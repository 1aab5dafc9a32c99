package com.ixrenix.apaas.servicese.storageservice;

/** A started upload: getResult() blocks until it ends (true when the object is stored). */
public interface OSSAsyncResult {
    boolean getResult() throws Exception;

    boolean isCanceled();

    void cancel();
}
