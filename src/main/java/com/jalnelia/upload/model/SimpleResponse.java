/*
 * Plain holder for a status code and a message; status_code defaults to 0 and msg to null until
 * set.
 */
package com.jalnelia.upload.model;

/**
 * {"status_code": int, "msg": string} answer of the credit proxy and the try-upload url.
 */
public class SimpleResponse {
    private int status_code;
    private String msg;

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
