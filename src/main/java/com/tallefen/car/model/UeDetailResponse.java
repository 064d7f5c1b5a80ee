package com.tallefen.car.model;

/**
 * Device detail reply (get_uedetail); data may be null when the server has no details.
 */
public class UeDetailResponse extends BaseResponse {

    private UeDetailBean data;

    public UeDetailBean getData() {
        return data;
    }

    public void setData(UeDetailBean data) {
        this.data = data;
    }
}
