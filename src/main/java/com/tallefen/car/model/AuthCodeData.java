/*
 * Holds a code with its two time values, all kept as raw strings with no parsing or checks.
 * toString prints the three fields quoted, so a null field shows as 'null'.
 */
package com.tallefen.car.model;

public class AuthCodeData {
    private String cTime;
    private String eTime;
    private String code;

    public String getCode() {
        return code;
    }

    public String getcTime() {
        return cTime;
    }

    public String geteTime() {
        return eTime;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setcTime(String cTime) {
        this.cTime = cTime;
    }

    public void seteTime(String eTime) {
        this.eTime = eTime;
    }

    @Override
    public String toString() {
        return "AuthCodeData{" +
                "cTime='" + cTime + '\'' +
                ", eTime='" + eTime + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
