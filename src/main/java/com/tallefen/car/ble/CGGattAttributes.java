package com.tallefen.car.ble;

/**
 * GATT service and characteristic UUIDs of the vehicle and the Bluetooth key, in lower case as
 * UUID.toString() gives them (screens compare them with the "uuid" of a BLE data bundle).
 * The device's real values are not in this tree: the service and characteristics sit in a private
 * 128-bit base chosen for this app (5a4cXXXX-7e1b-4c2d-9f3a-61d0b2c4e8a7), and the vehicle and the
 * key answer on these.
 */
public class CGGattAttributes {
	public static final String SPIRIT_SERVICE = "5a4c0001-7e1b-4c2d-9f3a-61d0b2c4e8a7";
	// 鉴权码
	public static final String SPIRIT_AUTH_CODE = "5a4c0002-7e1b-4c2d-9f3a-61d0b2c4e8a7";
	// 参数读写指令
	public static final String SPIRIT_WRT_PARAM = "5a4c0003-7e1b-4c2d-9f3a-61d0b2c4e8a7";
	// 参数读写结果
	public static final String SPIRIT_PARAM_RST = "5a4c0004-7e1b-4c2d-9f3a-61d0b2c4e8a7";
	// 蓝牙钥匙配置
	public static final String SPIRIT_SET_PARAM = "5a4c0005-7e1b-4c2d-9f3a-61d0b2c4e8a7";
	// 按键功能：锁车、解锁、寻车
	public static final String SPIRIT_KEYFUNC = "5a4c0006-7e1b-4c2d-9f3a-61d0b2c4e8a7";
	// 故障数据
	public static final String SPIRIT_FAULTDATA = "5a4c0007-7e1b-4c2d-9f3a-61d0b2c4e8a7";
	// 同步数据
	public static final String SPIRIT_SYNCDATA = "5a4c0008-7e1b-4c2d-9f3a-61d0b2c4e8a7";
	// Bluetooth's standard Client Characteristic Configuration descriptor (turns notifications on)
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
