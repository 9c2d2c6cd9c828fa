package com.obvanix.pd.bean;

/**
 * A registration request: the e-mail or phone (data) and the captcha ticket and rand, if any.
 */
public class PDRegistRequestBean {
    /**
     * All fields are final, so a request cannot change once it is built.
     */
    private final String data;
    private final String vertifyTicket;
    private final String vertifyRand;

    public PDRegistRequestBean(String data, String vertifyTicket, String vertifyRand) {
        this.data = data;
        this.vertifyTicket = vertifyTicket;
        this.vertifyRand = vertifyRand;
    }

    public String getData() {
        return data;
    }

    public String getVertifyTicket() {
        return vertifyTicket;
    }

    public String getVertifyRand() {
        return vertifyRand;
    }
}
