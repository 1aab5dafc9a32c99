package com.ixrenix.quarora.daemon.location.model;

/** One recorded state of the app for a user (mbcode): the state code and when it was taken (ms). */
public class AppStateMonitor {
    private Long id;
    private String mbcode;
    private String state;
    private String timestamp;

    public AppStateMonitor() {
    }

    public AppStateMonitor(Long id, String mbcode, String state, String timestamp) {
        this.id = id;
        this.mbcode = mbcode;
        this.state = state;
        this.timestamp = timestamp;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getMbcode() { return mbcode; }
    public void setMbcode(String mbcode) { this.mbcode = mbcode; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
