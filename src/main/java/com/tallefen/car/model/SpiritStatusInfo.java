/*
 * Serializable holder for a tracker's speed, coordinates, movement status, names, firm id and last
 * report time, exposed through plain getters and setters.
 */
package com.tallefen.car.model;

import java.io.Serializable;

public class SpiritStatusInfo implements Serializable {
	/**
	 * Two code sets share values: online and offline use 0 and 1, while unknown, protected and
	 * unprotected use 0, 1 and 2. So 1 means offline or protected depending on which value is
	 * being checked.
	 */
	public static final int STATUS_OFFLINE = 1;
	public static final int STATUS_ONLINE = 0;
	public static final int STATUS_PROTECTED = 1;
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_UNPROTECTED = 2;

	/**
	 * Kept fixed so that serialized copies stay readable; changing it makes earlier serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7826456787016808338L;

	private double ve; // 速度 单位为KM/h
	private double lon; // 经度,直接展示用
	private double lat; // 纬度,直接展示用
	private String status; // 移动状态
	private String nickName;// 用户昵称
	private String spiritSn;// 精灵序列号
	private String locationTime; // 最后位置上报时间
	private int lt;
	private String firmId;

	public SpiritStatusInfo() {
	}

	public String getFirmId() {
		return firmId;
	}

	public double getLat() {
		return lat;
	}

	public String getLocationTime() {
		return locationTime;
	}

	public double getLon() {
		return lon;
	}

	public int getLt() {
		return lt;
	}

	public String getNickName() {
		return nickName;
	}

	public String getSpiritSn() {
		return spiritSn;
	}

	public String getStatus() {
		return status;
	}

	public double getVe() {
		return ve;
	}

	public void setFirmId(String firmId) {
		this.firmId = firmId;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLocationTime(String locationTime) {
		this.locationTime = locationTime;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * Stores the argument, named type, into lt.
	 */
	public void setLt(int type) {
		this.lt = type;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setSpiritSn(String spiritSn) {
		this.spiritSn = spiritSn;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setVe(double ve) {
		this.ve = ve;
	}
}
