package com.galvira.jbl.chs.bean;

/** an answer of the serial service */
public class CheckserialBean {
    private Integer code;
    private String data;
    private String qr_url;
    private String address;

    public Integer getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getQr_url() {
        return qr_url;
    }

    public String getAddress() {
        return address;
    }
}
