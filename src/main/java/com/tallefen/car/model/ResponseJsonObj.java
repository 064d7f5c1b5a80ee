package com.tallefen.car.model;

/**
 * Account reply (check account, SMS code, register, login); data holds the user's keys and lock settings.
 */
public class ResponseJsonObj extends BaseResponse {

    private UserData data;

    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }
}
