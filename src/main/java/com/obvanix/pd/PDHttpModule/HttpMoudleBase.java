package com.obvanix.pd.PDHttpModule;

/**
 * One account-server reply: {status, info, data, msg}. status 1 is success; info is the server code.
 */
public class HttpMoudleBase {
    private int status;
    private int info;
    /**
     * Callers parse data's toString() as a JSON object, so a reply without an object here fails
     * their parse.
     */
    private Object data;
    /**
     * Empty until set, so reading it before a reply is filled gives "" rather than null.
     */
    private String msg = "";

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
