/*
 * Plain holder for etime, ptime, submitter and ueSn as raw strings and permission as an int, with
 * no parsing or checks. Fields are package-private, so other classes in this package can read and
 * write them directly, bypassing the accessors.
 */
package com.tallefen.car.model;

public class AuthMsg {
    String etime;
    int permission;
    String ptime;
    String submitter;
    String ueSn;

    public String getEtime() {
        return etime;
    }

    public int getPermission() {
        return permission;
    }

    public String getPtime() {
        return ptime;
    }

    public String getSubmitter() {
        return submitter;
    }

    public String getUeSn() {
        return ueSn;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setPtime(String ptime) {
        this.ptime = ptime;
    }

    public void setSubmitter(String submitter) {
        this.submitter = submitter;
    }

    public void setUeSn(String ueSn) {
        this.ueSn = ueSn;
    }
}
