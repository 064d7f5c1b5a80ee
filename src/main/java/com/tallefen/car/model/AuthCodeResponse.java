package com.tallefen.car.model;

/**
 * Authorization code reply (authorize_code); data.code is Base64.
 */
public class AuthCodeResponse extends BaseResponse {

    private AuthCodeData data;

    public AuthCodeData getData() {
        return data;
    }

    public void setData(AuthCodeData data) {
        this.data = data;
    }
}
