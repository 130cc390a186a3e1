package com.torletro.beautycircle.model;

/**
 * The outcome of a share: status "success" or "fail".
 */
public class BCMTriggerParam {
    public String status;

    public BCMTriggerParam(String status) {
        this.status = status;
    }
}
