/*
 * Holds one Bluetooth message laid out as a type byte, an index byte and a payload (org). decode
 * splits a received array into these fields and encode rebuilds an array with the same layout, so
 * encoding a decoded message gives back the same bytes.
 */
package com.tallefen.car.content;

import java.util.Arrays;

public class BLEDataProtocol {
	public static final byte SUCCESS = 0x00;
	public static final byte ERROR = 0x01;

	private byte type;
	private byte index;
	private byte length;
	private byte[] org;
	private String describe;

	/**
	 * 创建协议对象
	 */
	public BLEDataProtocol(byte type, byte index, byte[] org) {
		this.type = type;
		this.index = index;
		this.org = org;
	}

	/**
	 * 解析协议内容
	 */
	public BLEDataProtocol(byte[] data) {
		// The input must hold at least two bytes: data[1] throws on anything shorter, and a null
		// array throws as well.
		this.decode(data);
	}

	/**
	 * 解码处理
	 */
	public void decode(byte[] data) {
		type = data[0];
		index = data[1];
		// The payload is a copy from offset 2, so a two-byte input gives an empty payload. For
		// example, {0x01, 0x0d, 0x05} gives type WRITE, index AutoLock and org {0x05}.
		org = Arrays.copyOfRange(data, 2, data.length);
	}

	/**
	 * 编码输出
	 */
	public byte[] encode() {
		// The output size is the payload length plus the two header bytes. org must be non-null,
		// since the first constructor and setOrg store it as given.
		byte[] data = new byte[org.length + 2];

		data[0] = type;
		data[1] = index;

		for (int i = 0; i < org.length; i++) {
			data[i + 2] = org[i];
		}
		return data;
	}

	public String getDescribe() {
		return describe;
	}

	public byte getIndex() {
		return index;
	}

	/**
	 * length is changed only through setLength; decode and encode neither read nor write it.
	 */
	public byte getLength() {
		return length;
	}

	/**
	 * This returns the stored array itself, so changing its contents changes what a later encode
	 * produces.
	 */
	public byte[] getOrg() {
		return org;
	}

	public byte getType() {
		return type;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setIndex(byte index) {
		this.index = index;
	}

	public void setLength(byte length) {
		this.length = length;
	}

	public void setOrg(byte[] org) {
		this.org = org;
	}

	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * type类型
	 */
	public interface Type {
		byte READ = 0x00;
		byte WRITE = 0x01;
	}

	/**
	 * 协议索引
	 */
	public interface Index {
		byte Reboot = 0x01;// 重启

		byte Authentication = 0x00;
		byte AutoLock = 0x0d;

		byte CarParameter = 0x02;
		byte BatteryParameter = 0x03;
		byte GSensor = 0x04;
		byte BT2_1 = 0x05;
		byte BT4_0 = 0x06;
		byte Governor = 0x07;// 调速器
		byte DebugModel = 0x08;// 调试模式
		byte DriveConfig = 0x09;

		/**
		 * These values overlap with Reboot (0x01) and CarParameter (0x02), so the index byte alone
		 * does not tell them apart.
		 */
		byte BTKey_CarMac = 0x01; // 对码，锁Mac
		byte BTKey_AuthCode = 0x02; // 认证码
		byte KeyList = 0x0a;// 密钥管理
	}
}
