package com.galvaren.printicularsdk.model;

/**
 * Error reported by the SDK. The message is also the exception message. Data carries extra
 * detail, e.g. the list of errors for code 8000.
 */
public class PrinticularSdkError extends Exception {

    private final int code;
    private final String msg;
    private final Object data;

    public PrinticularSdkError(int code, String msg, Object data) {
        super(msg);
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
