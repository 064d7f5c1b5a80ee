package com.tallefen.car.model;

/**
 * One track point: id, GPS latitude and longitude, the location type lt and the Baidu longitude
 * the server sends with it.
 */
public class LocationInfo {

    private Long id;
    private double lat;
    private double lon;
    private double baiduLon;
    private int lt;

    public double getBaiduLon() {
        return baiduLon;
    }

    public Long getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getLt() {
        return lt;
    }

    public void setBaiduLon(double baiduLon) {
        this.baiduLon = baiduLon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setLt(int lt) {
        this.lt = lt;
    }
}
