/*
 * Turns a pair of string codes, queue and mode, into one integer submit type when the object is
 * built, and keeps the raw strings and an optional condition beside it. Mode "0" means local only,
 * whatever the queue is. Modes "1" and "2" choose between two types by queue "0" or "1". A null or
 * empty argument, or any other combination, leaves TYPE_INVALID.
 */
package com.ixrenix.apaas.engine.bizuiengine.modelactor;

public class SubmitMethod {
    //仅本地
    public final static int LOCAL_ONLY = 0;
    public final static int SERVER_ONLY_IMMEDIATELY = 1;
    public final static int SERVER_ONLY_QUEUE = 2;
    //服务端和本地，以服务端为主
    public final static int SERVER_AND_LOCAL_BUT_SERVER_FIRST = 3;
    //服务端和本地，以本地为主
    public final static int SERVER_AND_LOCAL_BUT_LOCAL_FIRST = 4;
    public final static int TYPE_INVALID = -1;

    /**
     * Starts as TYPE_INVALID, so a mode "1" or "2" paired with a queue other than "0" or "1" keeps
     * that value, because constructType has no else branch for it.
     */
    private int type = TYPE_INVALID;
    String mode;
    String queue;
    String condition = "";

    public SubmitMethod(String queue,String mode) {
        this.queue = queue;
        this.mode = mode;
        constructType(queue,mode);
    }

    public SubmitMethod(String condition, String queue, String mode) {
        this.condition = condition;
        this.queue = queue;
        this.mode = mode;
        constructType(queue,mode);
    }

    /**
     * Example: queue "1" with mode "2" gives SERVER_AND_LOCAL_BUT_LOCAL_FIRST (4), and queue "0"
     * with mode "1" gives SERVER_ONLY_IMMEDIATELY (1).
     */
    private void constructType(String queue, String mode) {
        if (queue == null || queue.equals("") || mode == null || mode.equals("")) {
            type = TYPE_INVALID;
        }else {
            if (mode.equals("0")) {//仅本地
                type = LOCAL_ONLY;
            }else if (mode.equals("1")) {//仅服务端
                if (queue.equals("0")) {
                    type = SERVER_ONLY_IMMEDIATELY;
                }else if (queue.equals("1")) {
                    type = SERVER_ONLY_QUEUE;
                }
            }else if (mode.equals("2")){//本地和远程
                if (queue.equals("0")) {
                    type = SERVER_AND_LOCAL_BUT_SERVER_FIRST;
                }else if (queue.equals("1")) {
                    type = SERVER_AND_LOCAL_BUT_LOCAL_FIRST;
                }
            }
        }
    }

    public int getType() {
        return type;
    }

    public String getCondition() {
        return condition;
    }

    public String getMode() {
        return mode;
    }

    /***
     * 是否为队列提交
     */
    public boolean isQueue() {
        // Reads the raw queue string, not the computed type, so mode "0" with queue "1" is
        // LOCAL_ONLY and isQueue still returns true. A null queue gives false.
        return queue != null ? "1".equals(queue) : false;
    }

}
