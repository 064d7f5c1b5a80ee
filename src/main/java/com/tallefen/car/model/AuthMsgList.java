/*
 * Holds a list of AuthMsg records in data, alongside the inherited state and message.
 */
package com.tallefen.car.model;

import java.util.List;

/**
 * Authorization record list reply (authorize_record).
 */
public class AuthMsgList extends BaseResponse {

    private List<AuthMsg> data;

    public List<AuthMsg> getData() {
        return data;
    }

    public void setData(List<AuthMsg> data) {
        this.data = data;
    }
}
