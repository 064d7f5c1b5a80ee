/*
 * Holds one upgrade record for a UE: type, current and upgrade versions, release note, hardware
 * version, upgrade address, MD5 value, creation time, a Long id and a read flag. It is
 * Serializable so it can be passed whole. getVersion turns it into the lighter Version object,
 * which keeps the upgrade fields but drops the read flag and the two short version strings.
 */
package com.tallefen.car.model;

import java.io.Serializable;

public class UEUpdateData implements Serializable{

    /**
     * Values for isRead; a freshly constructed object has isRead 0, which equals NOT_READ until
     * setIsRead changes it.
     */
    public static final int NOT_READ = 0;

    public static final int READ = 1;

    private String ueType;

    private String currentVersion;

    private String upgradeVersion;

    private String releaseNote;

    private String hardwareVersion;

    private String upgradeAddress;

    private String md5;

    private String createTime;

    /**
     * Kept as a nullable Long here but as a String in Version, converted in getVersion.
     */
    private Long id;

    private int isRead;

    private String hVersion; //UE 硬件版本

    private String sVersion; //UA 软件版本

    public String getCreateTime() {
        return createTime;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public Long getId() {
        return id;
    }

    public int getIsRead() {
        return isRead;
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
     * Builds a new Version on each call by copying nine fields; isRead, hVersion and sVersion are
     * not carried over. The id goes through String.valueOf, so id 42 becomes "42" and a null id
     * becomes the four-letter text "null" rather than null.
     */
    public Version getVersion() {
        Version version = new Version();
        version.setCreateTime(createTime);
        version.setCurrentVersion(currentVersion);
        version.setHardwareVersion(hardwareVersion);
        version.setId(String.valueOf(id));
        version.setMd5(md5);
        version.setReleaseNote(releaseNote);
        version.setUeType(ueType);
        version.setUpgradeAddress(upgradeAddress);
        version.setUpgradeVersion(upgradeVersion);
        return version;
    }

    public String gethVersion() {
        return hVersion;
    }

    public String getsVersion() {
        return sVersion;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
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

    public void sethVersion(String hVersion) {
        this.hVersion = hVersion;
    }

    public void setsVersion(String sVersion) {
        this.sVersion = sVersion;
    }
}
