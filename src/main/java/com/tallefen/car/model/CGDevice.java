/*
 * Serializable holder for a device's string details (MACs, name, spiritSn, firm, times, imei,
 * iccid, imsi, simNum, status, lock password) and int settings, plus int code groups for bind,
 * auth, type, activation, online and GPS states. Fields are filled through the setters or, for a
 * subset of the string fields and isBind, by parseFromJSONObject; the class itself never reads the
 * code constants.
 */
package com.tallefen.car.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CGDevice implements Serializable{
    /**
     * Bind codes are 20 and 21, outside the 0 to 2 range every other group uses.
     */
    public static final int BIND_OWNER = 20;
    public static final int BIND_ATTENTION = 21;
    //    cg认证状态
    public static final int AUTH_NONE = 0;
    public static final int AUTH_OK = 1;

    /**
     * Every remaining code group starts at 0, which is also the default of an unset int field, so
     * a fresh object's type, authStatus and activeState equal TYPE_GPS_GPERS, AUTH_NONE and
     * STATUS_ACTIVATE_NONE.
     */
    public static final int TYPE_GPS_GPERS = 0;
    public static final int TYPE_BT = 1;
    public static final int TYPE_BT_GPERS = 2;

    public static final int STATUS_ACTIVATE_NONE = 0;
    public static final int STATUS_ACTIVATE_ING = 1;
    public static final int STATUS_ACTIVATE_OK = 2;

    public static final int STATUS_ONLINE = 0;
    public static final int STATUS_OFFLINE = 1;
    private String mac;
    private String mac2;
    private String name;
    private String spiritSn;
    private String firm;
    private String firmId;
    private String createTime;
    private String opencardDate;
    private String effectDate;
    private String imei;
    private String iccid;
    private String imsi;
    private String simNum;
    /**
     * These GPS codes sit among the fields but are static constants like the groups above and hold
     * no per-object state.
     */
    public static final int STATUS_GPS_UNKNOWN = 0;
    public static final int STATUS_GPS_SWITCH_ON = 1;
    public static final int STATUS_GPS_SWITCH_OFF = 2;
    /**
     * connectedStatus, type, authStatus, activeState and the wheel and lock ints are set only
     * through their setters; no code here checks them against the constant groups.
     */
    private int connectedStatus;
    private String status;
    /**
     * The id is a Long rather than long, so it stays null until set, unlike the int fields that
     * start at 0.
     */
    private Long id;
    private int type;
    private int authStatus;
    private int activeState;
    private int wheelSize;
    private int polepairs;
    private int lockType;

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    private int isBind;

    public int getPolepairs() {
        return polepairs;
    }

    public void setPolepairs(int polepairs) {
        this.polepairs = polepairs;
    }

    public int getWheelSize() {
        return wheelSize;
    }

    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
    }

    public int getActiveState() {
        return activeState;
    }

    public void setActiveState(int activeState) {
        this.activeState = activeState;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getConnectedStatus() {
        return connectedStatus;
    }

    public void setConnectedStatus(int connectedStatus) {
        this.connectedStatus = connectedStatus;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac2() {
        return mac2;
    }

    public void setMac2(String mac2) {
        this.mac2 = mac2;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpiritSn() {
        return spiritSn;
    }

    public void setSpiritSn(String spiritSn) {
        this.spiritSn = spiritSn;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getFirmId() {
        return firmId;
    }

    public void setFirmId(String firmId) {
        this.firmId = firmId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOpencardDate() {
        return opencardDate;
    }

    public void setOpencardDate(String opencardDate) {
        this.opencardDate = opencardDate;
    }

    public String getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(String effectDate) {
        this.effectDate = effectDate;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getSimNum() {
        return simNum;
    }

    public void setSimNum(String simNum) {
        this.simNum = simNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLockPassword() {
        return lockPassword;
    }

    public void setLockPassword(String lockPassword) {
        this.lockPassword = lockPassword;
    }

    private String lockPassword;

    public int getIsBind() {
        return isBind;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    /**
     * Copies only keys present in json; absent keys keep the current values, and mac, mac2, name,
     * id, lockPassword and every int field except isBind are never touched. getString turns
     * numbers into text and getInt accepts numeric strings. One try covers all keys in order, so
     * the first failure stops the rest: for {"spiritSn":"A","isBind":"x","imei":"1"}, spiritSn is
     * set, getInt fails on "x", and imei is left unchanged. A null json is caught and changes
     * nothing.
     */
    public void parseFromJSONObject(JSONObject json) {
        try {
            if (json.has("spiritSn"))
                this.setSpiritSn(json.getString("spiritSn"));

            if (json.has("createTime"))
                this.setCreateTime(json.getString("createTime"));

            if (json.has("isBind"))
                this.setIsBind(json.getInt("isBind"));

            if (json.has("status"))
                this.setStatus(json.getString("status"));

            if (json.has("imei"))
                this.setImei(json.getString("imei"));

            if (json.has("simNum"))
                this.setSimNum(json.getString("simNum"));

            if (json.has("iccid"))
                this.setIccid(json.getString("iccid"));

            if (json.has("imsi"))
                this.setImsi(json.getString("imsi"));

            if (json.has("firm"))
                this.setFirm(json.getString("firm"));

            if (json.has("firmId"))
                this.setFirmId(json.getString("firmId"));

            if (json.has("effectDate"))
                this.setEffectDate(json.getString("effectDate"));

            if (json.has("opencardDate"))
                this.setOpencardDate(json.getString("opencardDate"));

        } catch (Exception e) {
            // Errors are only printed, so callers get no signal that the parse stopped partway.
            e.printStackTrace();
        }
    }
}
