/*
 * Holds a single BTKeyInfo in data, alongside the inherited state and message.
 */
package com.tallefen.car.model;

/**
 * Bluetooth key information reply (get_bluekeyinfo).
 */
public class BTKeyResponse extends BaseResponse {

    private BTKeyInfo data;

    public BTKeyInfo getData() {
        return data;
    }

    public void setData(BTKeyInfo data) {
        this.data = data;
    }
}
