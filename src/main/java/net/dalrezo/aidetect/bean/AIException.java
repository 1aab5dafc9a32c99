package net.dalrezo.aidetect.bean;

/**
 * A failed AI call: 10000 network, 10001/10002 refused by the AI platform, 10003 a reply that
 * could not be read, or the HTTP code of a failed reply.
 */
public class AIException extends Exception {
    private int errorCode = 10003;
    private String errorMessage;

    public AIException() {
    }

    public AIException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public AIException(String errorMessage, int errorCode) {
        this(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }
}
