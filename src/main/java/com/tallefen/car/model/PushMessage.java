/*
 * Models one push notification and moves it between Android components as a Parcelable.
 * writeToParcel and CREATOR must handle the same fields in the same order, because Parcel reads
 * are positional. flowNum alone is optional and travels behind a 0/1 presence flag. The static
 * helpers classify a type string as one of four alarms or as the bind-success notice, and getTitle
 * uses the alarm helper to derive the displayed title.
 */
package com.tallefen.car.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PushMessage implements Parcelable {
	public static final String TYPE_BIND_SUCCESS = "0"; // 绑定成功
	public static final String TYPE_ALARM_T4 = "T4"; // 主电开断报警
	public static final String TYPE_ALARM_T7 = "T7"; // 备电低电告警
	public static final String TYPE_ALARM_T8 = "T8"; // 越界告警
	public static final String TYPE_ALARM_T21 = "T21";// 振动告警
	public static final String TYPE_AUTH_REQUEST = "1"; // 授权请求
	public static final String TYPE_AUTH_RESULT = "2"; // 授权结果
	public static final String TYPE_AUTH_REFUSE = "11"; // 拒绝授权
	public static final String TYPE_AUTH_ORIZE = "12"; // 已经批准
	public static final String TYPE_AUTH_ATTENTION = "13"; // 已经批准未到期

	public static final int NOT_READ = 0; // 未读消息
	public static final int READ = 1; // 已读消息

	Long id;
	String type; // 消息类型
	String title;
	String content; // 消息内容
	String deviceID; // 消息对应的设备的id；若该消息与设备无关则该字段为空
	String url; // 消息的URL地址；
	Integer isRead; // 消息是否已读 ， 0：未读 1：已读
	Date date; // 创建时间
	String subMitter; // 被授权方的昵称
	String permission; // 授权模式
	Date eTime; // 过期时间
	Long flowNum; // 授权流水号

	public PushMessage() {
	}

	public PushMessage(Long id) {
		this.id = id;
	}

	/**
	 * Sets every field except title, which getTitle derives anyway.
	 */
	public PushMessage(Long id, String type, String content, String deviceID, String url, Integer isRead, Date date, String subMitter, String permission, Date eTime, Long flowNum) {
		this.id = id;
		this.type = type;
		this.content = content;
		this.deviceID = deviceID;
		this.url = url;
		this.isRead = isRead;
		this.date = date;
		this.subMitter = subMitter;
		this.permission = permission;
		this.eTime = eTime;
		this.flowNum = flowNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * id, isRead, date and eTime are unboxed or dereferenced here, so they must be non-null before
	 * writing; a null one throws NullPointerException. title is written even though getTitle
	 * replaces it after reading.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(deviceID);
		dest.writeString(url);
		dest.writeInt(isRead);
		dest.writeLong(date.getTime());
		dest.writeString(subMitter);
		dest.writeString(permission);
		dest.writeLong(eTime.getTime());
		// Example: flowNum 42 writes 1 and then 42, while null writes only 0. The reader reads the
		// long only after a nonzero flag.
		if (flowNum != null) {
			dest.writeInt(1);
			dest.writeLong(flowNum);
		} else {
			dest.writeInt(0);
		}
	}

	public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
		// Reads in exactly the order writeToParcel wrote, so a new field must be inserted at the
		// same position in both methods.
		public PushMessage createFromParcel(Parcel in) {
			PushMessage message = new PushMessage();
			message.setId(in.readLong());
			message.setType(in.readString());
			message.setTitle(in.readString());
			message.setContent(in.readString());
			message.setDeviceID(in.readString());
			message.setUrl(in.readString());
			message.setIsRead(in.readInt());
			message.setDate(new Date(in.readLong()));
			message.setSubMitter(in.readString());
			message.setPermission(in.readString());
			message.seteTime(new Date(in.readLong()));
			message.setFlowNum(in.readInt() != 0 ? in.readLong() : null);
			return message;
		}

		public PushMessage[] newArray(int size) {
			return new PushMessage[size];
		}
	};

	/**
	 * Returns null for any type that is not one of the four alarms. alarmType must be non-null
	 * because equals is called on it.
	 */
	public static String createAlarmDefaultTitle(String alarmType) {
		String title = null;
		if (alarmType.equals(TYPE_ALARM_T4)) {
			title = "主电断开报警";
		} else if (alarmType.equals(TYPE_ALARM_T7)) {
			title = "后备电池电量不足告警";
		} else if (alarmType.equals(TYPE_ALARM_T8)) {
			title = "越界告警";
		} else if (alarmType.equals(TYPE_ALARM_T21)) {
			title = "振动告警";
		}
		return title;
	}

	public static boolean isAlarm(String alarmType) {
		return alarmType.equals(TYPE_ALARM_T4) || alarmType.equals(TYPE_ALARM_T7) || alarmType.equals(TYPE_ALARM_T8) || alarmType.equals(TYPE_ALARM_T21);
	}

	/**
	 * Only the bind-success code counts as a notice, and type must be non-null.
	 */
	public static boolean isNotice(String type) {
		return type.equals(TYPE_BIND_SUCCESS);
	}

	public String getContent() {
		return content;
	}

	public Date getDate() {
		return date;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public Long getFlowNum() {
	    	return flowNum;
	}

	public Long getId() {
		return id;
	}

	public Integer getIsRead() {
		return isRead;
	}

	public String getPermission() {
		return permission;
	}

	public String getSubMitter() {
		return subMitter;
	}

	/**
	 * Overwrites the stored title on every call: alarm types get their fixed title and all others
	 * get content, so values from setTitle or the parcel are never returned. A null type throws
	 * from the equals call.
	 */
	public String getTitle() {
		title = createAlarmDefaultTitle(type);
		if (title == null) {
			title = content;
		}
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public Date geteTime() {
		return eTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setFlowNum(Long flowNum) {
		this.flowNum = flowNum;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIsRead(Integer isRead) {
		this.isRead = isRead;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public void setSubMitter(String subMitter) {
		this.subMitter = subMitter;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void seteTime(Date eTime) {
		this.eTime = eTime;
	}
}
