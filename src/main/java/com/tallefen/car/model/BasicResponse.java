package com.tallefen.car.model;

/**
 * Server reply whose state is a boolean (true = done). Not a BaseResponse: the JSON state is
 * true/false there, not a number.
 */
public class BasicResponse {

    private boolean state;
    private String message;

    public String getMessage() {
        return message;
    }

    public boolean isState() {
        return state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
