/*
 * Plain holder for a gps Vector of untyped elements plus rs and time strings; Vector synchronizes
 * each call, and callers must cast every element themselves.
 */
package com.tallefen.car.model;

import java.util.Vector;

/**
 * 用于返回的每一日轨迹信息实体
 */
public class CalenderBean {
    /**
     * 轨迹信息
     */
    Vector<Object> gps;
    String rs;

    public Vector<Object> getGps() {
        return gps;
    }

    public String getRs() {
        return rs;
    }

    public String getTime() {
        return time;
    }

    public void setGps(Vector<Object> gps) {
        this.gps = gps;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }

    public void setTime(String time) {
        this.time = time;
    }

    String time;
}
