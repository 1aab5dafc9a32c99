package com.ixrenix.apaas.engine.persistence;

/** Progress of the whole base-data download, told on the main thread, then its end. */
public interface InitDataCallback {
    void progressReport(float progress, String tip);

    void progressReportFinished(Exception e);
}
