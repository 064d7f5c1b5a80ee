package com.tallefen.car.model;

/**
 * Device status reply (rkb_ueStatus); state 1 means data holds the status.
 */
public class SpiritStatusResponse extends BaseResponse {

    private SpiritStatusInfo data;

    public SpiritStatusInfo getData() {
        return data;
    }

    public void setData(SpiritStatusInfo data) {
        this.data = data;
    }
}
