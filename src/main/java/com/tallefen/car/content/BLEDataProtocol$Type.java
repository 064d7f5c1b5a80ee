package com.tallefen.car.content;

/**
 * type类型
 */
public interface BLEDataProtocol$Type {
	/**
	 * Goes into byte 0 of a BLEDataProtocol frame.
	 */
	byte READ = 0x00;
	byte WRITE = 0x01;
}
