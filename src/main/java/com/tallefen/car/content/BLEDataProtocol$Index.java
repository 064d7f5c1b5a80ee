package com.tallefen.car.content;

/**
 * 协议索引
 */
public interface BLEDataProtocol$Index {
	/**
	 * Values overlap: Reboot and BTKey_CarMac are both 0x01, and BTKey_AuthCode and CarParameter
	 * are both 0x02, so the index alone does not identify a command.
	 */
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

	byte BTKey_CarMac = 0x01; // 对码，锁Mac
	byte BTKey_AuthCode = 0x02; // 认证码
	byte KeyList = 0x0a;// 密钥管理
}
