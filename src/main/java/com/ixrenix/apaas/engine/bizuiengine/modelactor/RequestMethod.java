package com.ixrenix.apaas.engine.bizuiengine.modelactor;

/**
 * Where a data request runs, from the action's mode: "1" on the server, "2" locally (the model
 * logic's script). Any other mode is TYPE_INVALID.
 */
public class RequestMethod {
    public final static int SERVER = 1;
    public final static int LOCAL = 2;
    public final static int TYPE_INVALID = -1;

    private final String mode;
    private final int type;

    public RequestMethod(String mode) {
        this.mode = mode;
        if ("1".equals(mode)) {
            type = SERVER;
        } else if ("2".equals(mode)) {
            type = LOCAL;
        } else {
            type = TYPE_INVALID;
        }
    }

    public int getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }
}
