package com.galnotra.sdk.base.model;

/**
 * A result handed to a listener: message, code (0 success) and data.
 */
public class ParkResult<T> {
    private final String msg;
    private final int code;
    private final T data;

    public ParkResult(String msg, int code, T data) {
        this.msg = msg;
        this.code = code;
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "ParkResult{msg='" + msg + "', code=" + code + ", data=" + data + "}";
    }
}
