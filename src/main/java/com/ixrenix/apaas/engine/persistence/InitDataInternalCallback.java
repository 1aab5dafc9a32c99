package com.ixrenix.apaas.engine.persistence;

/** Progress of one base-data step (0..100), then its end (null when it worked). */
public interface InitDataInternalCallback {
    void progressReport(float progress, String tip);

    void progressReportFinished(Exception e);
}
