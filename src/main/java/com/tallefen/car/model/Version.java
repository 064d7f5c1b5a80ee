/*
 * Holds the upgrade fields of one UE version (type, current and upgrade versions, release note,
 * hardware version, upgrade address, MD5 value, creation time and id), all as Strings. It is
 * Serializable so it can be passed whole; UEUpdateData.getVersion fills one from its own fields.
 */
package com.tallefen.car.model;

import java.io.Serializable;

public class Version implements Serializable{

    private String ueType;
    private String currentVersion;
    private String upgradeVersion;
    private String releaseNote;
    private String hardwareVersion;
    private String upgradeAddress;
    private String md5;
    private String createTime;
    /**
     * A String here although UEUpdateData keeps it as a Long; copies made by
     * UEUpdateData.getVersion hold the text "null" when that Long was null.
     */
    private String id;

    public String getCreateTime() {
        return createTime;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getUeType() {
        return ueType;
    }

    public String getUpgradeAddress() {
        return upgradeAddress;
    }

    public String getUpgradeVersion() {
        return upgradeVersion;
    }

    /**
     * Setters store the given reference without checks, so any field may hold null or an empty
     * string.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public void setUeType(String ueType) {
        this.ueType = ueType;
    }

    public void setUpgradeAddress(String upgradeAddress) {
        this.upgradeAddress = upgradeAddress;
    }

    public void setUpgradeVersion(String upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }
}
