/*
 * Holds descriptive details of one UE as unparsed Strings: production date, purchase time, type
 * code and name, brand and expiration date. It is Serializable so it can be passed whole.
 */
package com.tallefen.car.model;

import java.io.Serializable;

public class UeDetailBean implements Serializable{

    /**
     * Dates are stored exactly as received; nothing here parses them or checks their format.
     */
    private String produceDate;
    private String buyTime;
    private String type;
    private String typeName;
    private String brandName;
    private String expirationDate;

    public String getBrandName() {
        return brandName;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getProduceDate() {
        return produceDate;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setProduceDate(String produceDate) {
        this.produceDate = produceDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Prints only produceDate, buyTime and type, so typeName, brandName and expirationDate never
     * show in output built from this.
     */
    @Override
    public String toString() {
        return "UeDetailBean{" +
                "produceDate='" + produceDate + '\'' +
                ", buyTime='" + buyTime + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
