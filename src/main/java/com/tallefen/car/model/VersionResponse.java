package com.tallefen.car.model;

/**
 * Firmware version reply (get_firmwareversion); data is null when the device is up to date.
 */
public class VersionResponse extends BaseResponse {

    private Version data;

    public Version getData() {
        return data;
    }

    public void setData(Version data) {
        this.data = data;
    }
}
