/*
 * Plain holder for sn, macAddress and index, all kept as strings with no checks. Implementing
 * Serializable lets it travel through Java serialization, for example as an Intent extra.
 */
package com.tallefen.car.model;

import java.io.Serializable;

public class BTKeyInfo implements Serializable{
    private String sn;
    private String macAddress;
    private String index;

    public String getIndex() {
        return index;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getSn() {
        return sn;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
