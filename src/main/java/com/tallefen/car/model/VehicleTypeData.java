/*
 * Holds the parameters of one vehicle type (battery, wheel, cruise, speed and voltage values) as
 * Strings, and is Serializable so it can be passed whole. Each numeric setter replaces a missing
 * or zero value with a fixed default, so a record built through the setters never holds null,
 * empty or "0" in those fields. id, brandName and vehicleType are stored as given. toString lists
 * every field.
 */
package com.tallefen.car.model;

import android.text.TextUtils;

import java.io.Serializable;

public class VehicleTypeData implements Serializable{

    // Setters fall back to a default value when given an empty or "0" value
    private String batteryCapacity;
    /**
     * The fallback lives only in the setters; a field filled any other way, such as by reflection,
     * keeps its raw value, null included.
     */
    private String percentageSpeed;
    /**
     * Nullable Long with no fallback, unlike most fields here.
     */
    private Long id;
    private String brandName;
    private String polepairs;
    private String vehicleType;
    private String wheelSize;
    private String batteryAttenuationCoefficient;
    private String dischargeCoefficient;
    private String temperatureCoefficient;
    private String defaultCrusingDis;
    private String crusiseDisCpsParameter;
    private String emptyUpperlimitVoltage;
    private String emptyLowerlimitVoltage;
    private String emptyWarnVoltage;
    private String batteryVoltage;
    private String batteryNum;
    private String cruiseControl;


    public String getBatteryAttenuationCoefficient() {
        return batteryAttenuationCoefficient;
    }

    public String getBatteryCapacity() {
        return batteryCapacity;
    }

    public String getBatteryNum() {
        return batteryNum;
    }

    public String getBatteryVoltage() {
        return batteryVoltage;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCruiseControl() {
        return cruiseControl;
    }

    public String getCrusiseDisCpsParameter() {
        return crusiseDisCpsParameter;
    }

    public String getDefaultCrusingDis() {
        return defaultCrusingDis;
    }

    public String getDischargeCoefficient() {
        return dischargeCoefficient;
    }

    public String getEmptyLowerlimitVoltage() {
        return emptyLowerlimitVoltage;
    }

    public String getEmptyUpperlimitVoltage() {
        return emptyUpperlimitVoltage;
    }

    public String getEmptyWarnVoltage() {
        return emptyWarnVoltage;
    }

    public Long getId() {
        return id;
    }

    public String getPercentageSpeed() {
        return percentageSpeed;
    }

    public String getPolepairs() {
        return polepairs;
    }

    public String getTemperatureCoefficient() {
        return temperatureCoefficient;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getWheelSize() {
        return wheelSize;
    }

    /**
     * The emptiness check comes first so trim is never called on null: null, "" and "  0 " all
     * become "100", while "00" or " 95 " is kept exactly as passed, spaces included.
     */
    public void setBatteryAttenuationCoefficient(String batteryAttenuationCoefficient) {
        if(TextUtils.isEmpty(batteryAttenuationCoefficient) || "0".equals(batteryAttenuationCoefficient.trim())){
            this.batteryAttenuationCoefficient = "100";
        }else {
            this.batteryAttenuationCoefficient = batteryAttenuationCoefficient;
        }
    }

    /**
     * Example: setBatteryCapacity(null) stores "12", setBatteryCapacity("20") stores "20".
     */
    public void setBatteryCapacity(String batteryCapacity) {
        if(TextUtils.isEmpty(batteryCapacity) || "0".equals(batteryCapacity.trim())){
            this.batteryCapacity = "12";
        }else {
            this.batteryCapacity = batteryCapacity;
        }
    }

    /**
     * Default "4"; only the text "0" after trimming counts as zero, so "0.0" is stored unchanged.
     */
    public void setBatteryNum(String batteryNum) {
        if(TextUtils.isEmpty(batteryNum) || "0".equals(batteryNum.trim())){
            this.batteryNum = "4";
        }else {
            this.batteryNum = batteryNum;
        }
    }

    /**
     * Default "12", the same value as the battery capacity default, though the two fields are set
     * independently.
     */
    public void setBatteryVoltage(String batteryVoltage) {
        if(TextUtils.isEmpty(batteryVoltage) || "0".equals(batteryVoltage.trim())){
            this.batteryVoltage = "12";
        }else {
            this.batteryVoltage = batteryVoltage;
        }

    }

    /**
     * No fallback: null or an empty name is stored as is.
     */
    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    /**
     * A string of only spaces is not empty to TextUtils and trims to "", which is not "0", so "
     * " is kept rather than replaced by "8".
     */
    public void setCruiseControl(String cruiseControl) {
        if(TextUtils.isEmpty(cruiseControl) || "0".equals(cruiseControl.trim())){
            this.cruiseControl = "8";
        }else {
            this.cruiseControl = cruiseControl;
        }

    }

    /**
     * Default "150", the same as the discharge coefficient default below.
     */
    public void setCrusiseDisCpsParameter(String crusiseDisCpsParameter) {
        if(TextUtils.isEmpty(crusiseDisCpsParameter) || "0".equals(crusiseDisCpsParameter.trim())){
            this.crusiseDisCpsParameter = "150";
        }else {
            this.crusiseDisCpsParameter = crusiseDisCpsParameter;
        }

    }

    /**
     * Default "60"; any other text, including a negative such as "-5", is stored since no range is
     * checked.
     */
    public void setDefaultCrusingDis(String defaultCrusingDis) {
        if(TextUtils.isEmpty(defaultCrusingDis) || "0".equals(defaultCrusingDis.trim())){
            this.defaultCrusingDis = "60";
        }else {
            this.defaultCrusingDis = defaultCrusingDis;
        }

    }

    public void setDischargeCoefficient(String dischargeCoefficient) {
        if(TextUtils.isEmpty(dischargeCoefficient) || "0".equals(dischargeCoefficient.trim())){
            this.dischargeCoefficient = "150";
        }else {
            this.dischargeCoefficient = dischargeCoefficient;
        }

    }

    /**
     * Defaults for the three empty-voltage fields are "6500" upper, "6050" warning and "5750"
     * lower, so defaulted values keep lower below warning below upper; values passed in are not
     * checked against each other.
     */
    public void setEmptyLowerlimitVoltage(String emptyLowerlimitVoltage) {
        if(TextUtils.isEmpty(emptyLowerlimitVoltage) || "0".equals(emptyLowerlimitVoltage.trim())){
            this.emptyLowerlimitVoltage = "5750";
        }else {
            this.emptyLowerlimitVoltage = emptyLowerlimitVoltage;
        }

    }

    public void setEmptyUpperlimitVoltage(String emptyUpperlimitVoltage) {
        if(TextUtils.isEmpty(emptyUpperlimitVoltage) || "0".equals(emptyUpperlimitVoltage.trim())){
            this.emptyUpperlimitVoltage = "6500";
        }else {
            this.emptyUpperlimitVoltage = emptyUpperlimitVoltage;
        }

    }

    public void setEmptyWarnVoltage(String emptyWarnVoltage) {
        if(TextUtils.isEmpty(emptyWarnVoltage) || "0".equals(emptyWarnVoltage.trim())){
            this.emptyWarnVoltage = "6050";
        }else {
            this.emptyWarnVoltage = emptyWarnVoltage;
        }

    }

    /**
     * No fallback; a null id is stored as null.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Default "45"; the value is kept as text and never parsed into a number.
     */
    public void setPercentageSpeed(String percentageSpeed) {
        if(TextUtils.isEmpty(percentageSpeed) || "0".equals(percentageSpeed.trim())){
            this.percentageSpeed = "45";
        }else {
            this.percentageSpeed = percentageSpeed;
        }

    }

    /**
     * Default "22"; the check compares strings, so a zero written as "+0" is not replaced.
     */
    public void setPolepairs(String polepairs) {
        if(TextUtils.isEmpty(polepairs) || "0".equals(polepairs.trim())){
            this.polepairs = "22";
        }else {
            this.polepairs = polepairs;
        }

    }

    /**
     * Default "100", the same as the battery attenuation coefficient default.
     */
    public void setTemperatureCoefficient(String temperatureCoefficient) {
        if(TextUtils.isEmpty(temperatureCoefficient) || "0".equals(temperatureCoefficient.trim())){
            this.temperatureCoefficient = "100";
        }else {
            this.temperatureCoefficient = temperatureCoefficient;
        }

    }

    /**
     * No fallback; the value is stored as given.
     */
    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Default "14"; e.g. setWheelSize("") stores "14" and setWheelSize("16") stores "16".
     */
    public void setWheelSize(String wheelSize) {
        if(TextUtils.isEmpty(wheelSize) || "0".equals(wheelSize.trim())){
            this.wheelSize = "14";
        }else {
            this.wheelSize = wheelSize;
        }

    }

    /**
     * Values shown reflect any defaults the setters applied, not the raw input.
     */
    @Override
    public String toString() {
        return "VehicleTypeData{" +
                "id=" + id +
                ", batteryCapacity='" + batteryCapacity + '\'' +
                ", batteryNum='" + batteryNum + '\'' +
                ", batteryVoltage='" + batteryVoltage + '\'' +
                ", brandName='" + brandName + '\'' +
                ", polepairs='" + polepairs + '\'' +
                ", vehicleType='" + vehicleType + '\'' +
                ", wheelSize='" + wheelSize + '\'' +
                ", dischargeCoefficient='" + dischargeCoefficient + '\'' +
                ", batteryAttenuationCoefficient='" + batteryAttenuationCoefficient + '\'' +
                ", temperatureCoefficient='" + temperatureCoefficient + '\'' +
                ", defaultCrusingDis='" + defaultCrusingDis + '\'' +
                ", crusiseDisCpsParameter='" + crusiseDisCpsParameter + '\'' +
                ", emptyUpperlimitVoltage='" + emptyUpperlimitVoltage + '\'' +
                ", emptyLowerlimitVoltage='" + emptyLowerlimitVoltage + '\'' +
                ", emptyWarnVoltage='" + emptyWarnVoltage + '\'' +
                ", cruiseControl='" + cruiseControl + '\'' +
                ", percentageSpeed='" + percentageSpeed + '\'' +
                '}';
    }
}
