/*
 * Holds the strings of a user's login reply (session id, lock password and type, role, veryCode
 * and userKey), set and read through plain accessors with no checks.
 */
package com.tallefen.car.model;

public class UserData {

    /**
     * Every field starts null and stays null until its setter runs; no setter trims or validates
     * its argument.
     */
    private String sessionId;

    private String lockpass;

    private String veryCode;

    private String userKey;

    private String role;

    private String locktype;

    public String getLockpass() {
        return lockpass;
    }

    public String getLocktype() {
        return locktype;
    }

    public String getRole() {
        return role;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserKey() {
        return sessionId;
    }

    public String getVeryCode() {
        return veryCode;
    }

    public void setLockpass(String lockpass) {
        this.lockpass = lockpass;
    }

    public void setLocktype(String locktype) {
        this.locktype = locktype;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setVeryCode(String veryCode) {
        this.veryCode = veryCode;
    }
}
