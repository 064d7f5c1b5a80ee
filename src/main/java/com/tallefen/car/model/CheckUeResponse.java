package com.tallefen.car.model;

/**
 * Reply to the serial check before binding (rk_checkue).
 */
public class CheckUeResponse extends BaseResponse {

    private CheckUeData data;

    public CheckUeData getData() {
        return data;
    }

    public void setData(CheckUeData data) {
        this.data = data;
    }
}
