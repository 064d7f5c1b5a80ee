package com.tallefen.car.model;

/**
 * Payload of the serial check: uetype 0 is a device bound straight away, any other type has the
 * Bluetooth addresses mac1 (classic) and mac2 (BLE).
 */
public class CheckUeData {

    private int uetype;
    private String mac1;
    private String mac2;

    public String getMac1() {
        return mac1;
    }

    public String getMac2() {
        return mac2;
    }

    public int getUetype() {
        return uetype;
    }

    public void setMac1(String mac1) {
        this.mac1 = mac1;
    }

    public void setMac2(String mac2) {
        this.mac2 = mac2;
    }

    public void setUetype(int uetype) {
        this.uetype = uetype;
    }
}
