package com.ixrenix.apaas.engine.persistence;

/** One step of the base-data download; it reports through the callback, once finished. */
public interface InitDataInterface {
    void initData(InitDataInternalCallback callback);
}
