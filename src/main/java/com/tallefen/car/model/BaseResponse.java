package com.tallefen.car.model;

/**
 * Server reply with an int state and a message. Most endpoints use state 0 for success and 1 for
 * an expired session; the older rk_/rkb_ endpoints use 1 for success and "sessionout" in the
 * message for an expired session.
 */
public class BaseResponse {

    private int state;
    private String message;

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(int state) {
        this.state = state;
    }
}
