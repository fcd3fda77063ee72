package com.yx.basic.model.http.engine.base;

/**
 * The envelope of every backend answer: a result code (0 is success, also for a response built
 * here), a message and the data.
 */
public class BaseResponse<T> {

    public static final int CODE_SUCCESS = 0;

    private int code = CODE_SUCCESS;
    private String msg;
    private T data;

    public BaseResponse() {
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
