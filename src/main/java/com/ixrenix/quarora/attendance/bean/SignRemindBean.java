package com.ixrenix.quarora.attendance.bean;

/** One working day's sign-in and sign-off times ("yyyy-MM-dd HH:mm:ss"), to remind the user of. */
public class SignRemindBean {
    private int id;
    private String signdatetime;
    private String signoffdatetime;

    public SignRemindBean(int id, String signdatetime, String signoffdatetime) {
        this.id = id;
        this.signdatetime = signdatetime;
        this.signoffdatetime = signoffdatetime;
    }

    public int getId() {
        return id;
    }

    public String getSigndatetime() {
        return signdatetime;
    }

    public String getSignoffdatetime() {
        return signoffdatetime;
    }
}
