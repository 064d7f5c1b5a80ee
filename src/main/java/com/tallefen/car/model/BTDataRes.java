package com.tallefen.car.model;

/**
 * Vehicle data reply (rkb_downData, rkb_upData); data is a whole frame as a hex string.
 */
public class BTDataRes extends BaseResponse {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
