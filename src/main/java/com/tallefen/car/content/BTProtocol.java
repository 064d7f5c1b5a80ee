/*
 * Builds byte command frames and sends them over one of two Bluetooth paths. Most public request
 * methods first ask BluetoothProxy for a BLE object. If one exists, they write or read a GATT
 * characteristic named in CGGattAttributes, often with a payload encoded by BLEDataProtocol.
 * Otherwise they frame the payload with createCommandValue (length, 16-byte serial, attribute,
 * value, CRC) and post it with what 100 to the application's BTDataSendHandler, but only while the
 * BluetoothSPP reports connect state 2. Firmware-update frames use createUpdateValue instead,
 * which adds 0x7e delimiters, byte escaping and the local crc_16_l_calc checksum. Every member is
 * static and each call builds fresh arrays, so calls share no state beyond the proxy and handler
 * singletons.
 */
package com.tallefen.car.content;

import android.bluetooth.BluetoothAdapter;

import app.akexorcist.bluetoothspp.BluetoothSPP;
import app.akexorcist.bluetoothspp.ByteConvert;
import app.akexorcist.bluetoothspp.CodecUtil;

import com.orhanobut.logger.Logger;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.util.CHexConver;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every method returns either a finished frame, a hex string of one, or a boolean. On the SPP path
 * that boolean means the frame was handed to the send handler, not that the device received it.
 */
public class BTProtocol {

    /**
     * 生成一个只有指令参数的命令包
     */
    private static byte[] createCommand(byte param1, byte param2, byte value) {
        // Lays out attribute, param1, param2 and value, appends a CRC-16 over those five bytes,
        // and puts two framing bytes on each side.
        byte[] head = "".getBytes();
        // 0x000b equals 11, the length of the array this method returns: 5 body bytes, 2 CRC bytes
        // and 4 framing bytes.
        byte[] commandAttribute = new byte[]{0x00, 0x0b};

        byte[] noHeadBody = new byte[commandAttribute.length + 3];
        noHeadBody[0] = commandAttribute[0];
        noHeadBody[1] = commandAttribute[1];
        noHeadBody[2] = param1;
        noHeadBody[3] = param2;
        noHeadBody[4] = value;

        // The CRC covers only the five body bytes. The head and end bytes added afterwards are
        // outside the checksum.
        byte[] crcBytes = CodecUtil.crc16Bytes(noHeadBody);


        //加上校验后的新字节长度
        byte[] body = new byte[noHeadBody.length + crcBytes.length];

        //把未校验的字节合并到合并后的字节长度中
        for (int i = 0; i < noHeadBody.length; i++) {
            body[i] = noHeadBody[i];
        }

        body[noHeadBody.length] = crcBytes[0];
        body[noHeadBody.length + 1] = crcBytes[1];

        // The extra 4 bytes are two leading slots filled from head and two trailing slots filled
        // from end. The body is copied in at offset 2.
        byte[] result = new byte[body.length + 4];
        result[0] = head[0];
        result[1] = head[1];

        for (int i = 0; i < body.length; i++) {
            result[i + 2] = body[i];
        }

        byte[] end = "".getBytes();

        result[result.length - 2] = end[0];
        result[result.length - 1] = end[1];

        return result;
    }

    /**
     * Same framing as createCommand, but the body is attribute 0x001A, 16 zero bytes, then param1
     * and param2. 0x1A equals 26, which is 20 body bytes plus 2 CRC bytes plus 4 framing bytes,
     * the length of the returned array.
     */
    private static byte[] createCommandNoOrg(byte param1, byte param2) {
        byte[] head = "".getBytes();
        byte[] commandAttribute = new byte[]{0x00, 0x1A};
        byte[] sn = new byte[16];
        for (int i = 0; i < sn.length; i++) {
            sn[i] = 0;
        }
        // 16 + 2 + 2 = 20 bytes. The zeroed sn block sits at offsets 2..17, and the two params
        // take the last two slots.
        byte[] noHeadBody = new byte[16 + commandAttribute.length + 2];
        noHeadBody[0] = commandAttribute[0];
        noHeadBody[1] = commandAttribute[1];
        for (int i = 0; i < sn.length; i++) {
            noHeadBody[i + commandAttribute.length] = sn[i];
        }

        noHeadBody[noHeadBody.length - 2] = param1;
        noHeadBody[noHeadBody.length - 1] = param2;

        byte[] crcBytes = CodecUtil.crc16Bytes(noHeadBody);
        //加上校验后的新字节长度
        byte[] body = new byte[noHeadBody.length + crcBytes.length];

        //把未校验的字节合并到合并后的字节长度中
        for (int i = 0; i < noHeadBody.length; i++) {
            body[i] = noHeadBody[i];
        }

        body[noHeadBody.length] = crcBytes[0];
        body[noHeadBody.length + 1] = crcBytes[1];
        byte[] result = new byte[body.length + 4];
        result[0] = head[0];
        result[1] = head[1];
        for (int i = 0; i < body.length; i++) {
            result[i + 2] = body[i];
        }
        byte[] end = "".getBytes();
        result[result.length - 2] = end[0];
        result[result.length - 1] = end[1];
        return result;
    }

    /**
     * 生成一个带参数的命令包
     */
    private static byte[] createCommandValue(byte[] sn, byte[] commandAttribute, byte[] commandValue) {
        // The head and end arrays are copied around the CRC-protected body. Their lengths also
        // count in the length field, so changing them changes every frame's length prefix.
        byte[] head = "".getBytes();

        byte[] end = "".getBytes();

        //长度(2字节)+序列号+命令特征+命令值
        byte[] noHeadBody = new byte[sn.length + 2 + commandAttribute.length + commandValue.length];

        // The length prefix counts the whole frame: head, the length field itself, sn, attribute,
        // value, 2 CRC bytes and end. Example: a 16-byte sn, a 2-byte attribute and a 1-byte value
        // make noHeadBody 21 bytes, so the field holds 23 plus the head and end lengths. The
        // (short) cast limits this to 32767.
        byte[] valueLen = ByteConvert.shortToBytes((short) (head.length + noHeadBody.length + 2 + end.length));

        for (int i = 0; i < valueLen.length; i++) {
            noHeadBody[i] = valueLen[i];
        }

        // The sn is copied right after the 2-byte length. Callers pass the 16-byte array from
        // getSnByte, so attribute and value start at offset 18.
        for (int i = 0; i < sn.length; i++) {
            noHeadBody[valueLen.length + i] = sn[i];
        }

        for (int i = 0; i < commandAttribute.length; i++) {
            noHeadBody[valueLen.length + sn.length + i] = commandAttribute[i];
        }

        for (int i = 0; i < commandValue.length; i++) {
            noHeadBody[valueLen.length + sn.length + commandAttribute.length + i] = commandValue[i];
        }

        // The CRC is computed over the length field, sn, attribute and value, before head and end
        // are attached. The receiver must check it over those same bytes.
        byte[] crcBytes = CodecUtil.crc16Bytes(noHeadBody);

        //加上校验后的新字节长度
        byte[] body = new byte[noHeadBody.length + crcBytes.length];

        //把未校验的字节合并到合并后的字节长度中
        for (int i = 0; i < noHeadBody.length; i++) {
            body[i] = noHeadBody[i];
        }

        // CRC bytes are appended in the order CodecUtil.crc16Bytes returns them.
        // createUpdateValue, by contrast, reverses its CRC bytes.
        for (int i = 0; i < crcBytes.length; i++) {
            body[noHeadBody.length + i] = crcBytes[i];
        }

        byte[] result = new byte[head.length + body.length + end.length];

        for (int i = 0; i < head.length; i++) {
            result[i] = head[i];
        }

        for (int i = 0; i < body.length; i++) {
            result[i + head.length] = body[i];
        }

        for (int i = 0; i < end.length; i++) {
            result[i + head.length + body.length] = end[i];
        }

        return result;
    }

    /**
     * Builds a firmware-update frame: 0x7e, then the escaped attribute, 2-byte length, value and
     * CRC, then 0x7e. valueLength is written as given and is not checked against
     * commandValue.length, so midUpdate1 can declare a length that differs from the bytes sent.
     */
    private static byte[] createUpdateValue(byte[] commandAttribute, byte[] commandValue, int valueLength) {
        byte[] head = new byte[]{0x7e};

        byte[] end = new byte[]{0x7e};

        //命令特征+长度(2字节)+命令值
        byte[] noHeadBody = new byte[commandAttribute.length + 2 + commandValue.length];

        byte[] valueLen = ByteConvert.shortToBytes((short) valueLength);

        // 校验用的数据：命令特征和长度按字节倒序
        byte[] crcTempBytes = new byte[commandAttribute.length + 2 + commandValue.length];

        // Two copies are built in one pass. noHeadBody keeps attribute and length in their given
        // order for transmission, while crcTempBytes holds them byte-reversed. For example,
        // attribute {0x00,0x02} enters the checksum as {0x02,0x00}. Value bytes are identical in
        // both copies.
        for (int i = 0; i < commandAttribute.length; i++) {
            noHeadBody[i] = commandAttribute[i];
            crcTempBytes[i] = commandAttribute[commandAttribute.length - 1 - i];
        }

        for (int i = 0; i < valueLen.length; i++) {
            noHeadBody[commandAttribute.length + i] = valueLen[i];
            crcTempBytes[commandAttribute.length + i] = valueLen[valueLen.length - 1 - i];
        }

        for (int i = 0; i < commandValue.length; i++) {
            noHeadBody[commandAttribute.length + valueLen.length + i] = commandValue[i];
            crcTempBytes[commandAttribute.length + valueLen.length + i] = commandValue[i];
        }

        // This frame type uses the local crc_16_l_calc, not CodecUtil.crc16Bytes, and runs it over
        // the reversed-order copy.
        int crc = crc_16_l_calc(crcTempBytes, crcTempBytes.length);

        // Only the low 16 bits of the int returned by crc_16_l_calc survive this cast. The higher
        // bits it accumulates are discarded here.
        byte[] crcBytes = ByteConvert.shortToBytes((short) crc);

        //加上校验后的新字节长度
        byte[] body = new byte[noHeadBody.length + crcBytes.length];

        //把未校验的字节合并到合并后的字节长度中
        for (int i = 0; i < noHeadBody.length; i++) {
            body[i] = noHeadBody[i];
        }

        for (int i = 0; i < crcBytes.length; i++) {
            // CRC bytes are stored in the reverse of the order ByteConvert.shortToBytes produced,
            // matching the reversal used for attribute and length in the checksum input.
            body[noHeadBody.length + i] = crcBytes[crcBytes.length - 1 - i];
        }

        // 转义：0x7e -> 0x7d 0x5e，0x7d -> 0x7d 0x5d
        ArrayList tempList = new ArrayList();
        // Escaping runs after the CRC is appended, so the checksum is computed on unescaped data
        // and its own bytes are escaped too. This keeps 0x7e only at the two frame ends. Example:
        // body {0x01, 0x7e, 0x7d} becomes {0x01, 0x7d, 0x5e, 0x7d, 0x5d}.
        for (int i = 0; i < body.length; i++) {
            byte temp = body[i];
            if (temp == 0x7e) {
                tempList.add(0x7d);
                tempList.add(0x5e);
            } else if (temp == 0x7d) {
                tempList.add(0x7d);
                tempList.add(0x5d);
            } else {
                // (int) sign-extends bytes above 0x7f, for example 0xc1 becomes -63. byteValue()
                // below narrows back to the same bit pattern, so no data changes. 0x7e and 0x7d
                // are positive as bytes, so the == tests above compare correctly.
                tempList.add((int) temp);
            }
        }
        body = new byte[tempList.size()];

        for (int i = 0; i < body.length; i++) {
            body[i] = ((Integer) tempList.get(i)).byteValue();
        }

        // Head and end are added unescaped, so the frame is 2 bytes longer than the escaped body.
        byte[] result = new byte[head.length + body.length + end.length];

        for (int i = 0; i < head.length; i++) {
            result[i] = head[i];
        }

        for (int i = 0; i < body.length; i++) {
            result[i + head.length] = body[i];
        }

        for (int i = 0; i < end.length; i++) {
            result[i + head.length + body.length] = end[i];
        }

        return result;
    }

    /**
     * Bitwise CRC with polynomial 0x1021 and start value 0, taking each byte most-significant bit
     * first. On each step the register is shifted, XORed with 0x1021 if bit 15 was set, and XORed
     * again if the current data bit is set. Example: buf {0x01} leaves crc at 0 for the first
     * seven bits; on the last bit it shifts to 0 and the set data bit gives 0x1021. len must not
     * exceed buf.length.
     */
    public static int crc_16_l_calc(byte[] buf, int len) {
        int crc = 0;
        int index = 0;

        // len is the count of bytes to process from index 0. It is decremented after the zero
        // test, so len 0 returns 0 without touching buf.
        while (len-- != 0) {
            int i = 0x0080;
            while (i != 0) {
                // Bit 15 is tested before the shift, so the XOR with the polynomial acts on the
                // bit that is about to leave the 16-bit window.
                if ((crc & 0x8000) != 0) {
                    crc <<= 1;
                    crc ^= 0x1021;
                } else {
                    crc <<= 1;
                }

                // The data bit is XORed in after the shift, as a separate 0x1021 XOR, rather than
                // being folded into bit 15 before the test.
                if ((buf[index] & i) != 0) {
                    crc ^= 0x1021;
                }

                i >>= 1;
            }

            index++;
        }

        // The int is never masked, so bits above 15 may be set. Callers keep only the low 16 bits
        // via a (short) cast.
        return crc;
    }

    /**
     * On BLE, writes 16 bytes of 0xFF to the auth-code characteristic. On SPP, sends an auth frame
     * of 16 bytes of 0xFF followed by the local adapter address bytes, then a second frame with
     * the current hour, minute and second. Unlike most methods here, both SPP frames go straight
     * to bt.send instead of through BTDataSendHandler.
     */
    public static boolean requestAuthorization(BluetoothSPP bt, String sn) {
        boolean flag = false;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            byte[] authcode = new byte[16];
            for (int i = 0; i < 16; i++) {
                authcode[i] = (byte) 0xFF;
            }
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_AUTH_CODE, authcode);
        } else {
            // The adapter address string has its colons removed and is hex-decoded, so "AA:BB:..."
            // contributes one byte per pair, six bytes for a standard address.
            String macAdress = BluetoothAdapter.getDefaultAdapter().getAddress();
            macAdress = macAdress.replace(":", "");
            byte[] macbytes = CHexConver.hexStr2Bytes(macAdress);

            byte[] data = new byte[16 + macbytes.length];

            for (int i = 0; i < 16; i++) {
                data[i] = (byte) 0xFF;
            }

            for (int i = 16; i < data.length; i++) {
                data[i] = macbytes[i - 16];
            }

            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, data);

            if (bt != null && bt.getConnectState() == 2) {
                // This send's result is not kept. The returned flag reflects only the time frame
                // sent next.
                bt.send(command);

                // The clock fields are taken after the auth frame is sent, so the time frame
                // reports the moment just after authorization was transmitted. HOUR_OF_DAY gives
                // 0..23, and each field fits in one byte.
                Calendar calendar = Calendar.getInstance();
                int h1 = calendar.get(Calendar.HOUR_OF_DAY);
                int m1 = calendar.get(Calendar.MINUTE);
                int s1 = calendar.get(Calendar.SECOND);

                byte[] time = new byte[3];
                time[0] = (byte) h1;
                time[1] = (byte) m1;
                time[2] = (byte) s1;

                flag = bt.send(createCommandValue(getSnByte(sn), new byte[]{}, time));
                Logger.d(CHexConver.byte2HexStr(command, command.length));
            }

        }

        return flag;
    }

    /**
     * @param code 客户端随机码 由16个字节组成
     */
    public static boolean requestAuthByCode(BluetoothSPP bt, String sn, byte[] code) {
        // Same two-frame exchange as requestAuthorization, with the caller's code in place of the
        // 0xFF filler.
        boolean flag = false;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            // The BLE path writes code exactly as passed, whatever its length, while the SPP path
            // below uses only its first 16 bytes.
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_AUTH_CODE, code);
        } else {
            String macAdress = BluetoothAdapter.getDefaultAdapter().getAddress();
            macAdress = macAdress.replace(":", "");
            byte[] macbytes = CHexConver.hexStr2Bytes(macAdress);
            byte[] data = new byte[16 + macbytes.length];

            // code must hold at least 16 bytes, or this loop throws
            // ArrayIndexOutOfBoundsException. Bytes beyond 16 are ignored.
            for (int i = 0; i < 16; i++) {
                data[i] = code[i];
            }

            for (int i = 16; i < data.length; i++) {
                data[i] = macbytes[i - 16];
            }

            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, data);

            if (bt != null && bt.getConnectState() == 2) {
                bt.send(command);

                Calendar calendar = Calendar.getInstance();
                int h1 = calendar.get(Calendar.HOUR_OF_DAY);
                int m1 = calendar.get(Calendar.MINUTE);
                int s1 = calendar.get(Calendar.SECOND);

                byte[] time = new byte[3];
                time[0] = (byte) h1;
                time[1] = (byte) m1;
                time[2] = (byte) s1;

                // Only the auth frame is logged, before command is reused for the time frame.
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                command = createCommandValue(getSnByte(sn), new byte[]{}, time);
                // As in requestAuthorization, the result of the first send is dropped and the flag
                // comes from the time frame.
                flag = bt.send(command);
            }

        }
        return flag;
    }

    /**
     * Returns the default adapter's address with colons stripped, as used by the auth and
     * white-list payloads. It throws if the device has no Bluetooth adapter, since
     * getDefaultAdapter() then returns null.
     */
    public static String getCurrentMacAddress() {
        String macAdress = BluetoothAdapter.getDefaultAdapter().getAddress().replace(":", "");
        return macAdress;
    }

    /**
     * SPP-only: there is no BLE branch, so on a BLE link this returns false whenever bt is null or
     * not in state 2.
     */
    public static boolean requestRestart(BluetoothSPP bt, String sn) {
        boolean flag = false;
        byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{});

        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(command, command.length));
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            // The frame is queued as the message object with what 100. BTDataSendHandler does the
            // actual write, on the handler's thread, so this method returns before anything is
            // transmitted.
            handler.sendMessage(handler.obtainMessage(100, command));
            flag = true;
        }
        return flag;
    }

    /**
     * SPP-only query. It is one of the few frames here with a non-empty attribute, {0x02, 0x30},
     * and it has an empty value.
     */
    public static boolean requestVersion(BluetoothSPP bt, String sn) {
        boolean flag = false;
        byte[] command = createCommandValue(getSnByte(sn), new byte[]{0x02, 0x30}, new byte[]{});

        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(command, command.length));
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, command));
            flag = true;
        }
        return flag;
    }

    /**
     * On BLE, starts a read of the fault-data characteristic and returns what that read call
     * returns. On SPP, queues an attribute- and value-empty frame.
     */
    public static boolean requestSelfTest(BluetoothSPP bt, String sn) {
        boolean flag = false;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            flag = BluetoothProxy.getInstance().getBLE().read(CGGattAttributes.SPIRIT_FAULTDATA);
        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{});

            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
                flag = true;
            }
        }
        return flag;
    }

    /**
     * flag starts true and is cleared only when the SPP path cannot queue. On BLE it takes the
     * write's result. The BLE write and the SPP frame both carry the single byte 0x01.
     */
    public static boolean requestSearch(BluetoothSPP bt, String sn) {
        boolean flag = true;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_KEYFUNC, new byte[]{0x01});
        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{0x01});

            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
            } else
                flag = false;
        }


        return flag;
    }

    /**
     * BLE-only read of any characteristic by UUID. With no BLE connection it returns false and
     * does nothing.
     */
    public static boolean read(String uuid) {
        if (BluetoothProxy.getInstance().getBLE() != null) {
            return BluetoothProxy.getInstance().getBLE().read(uuid);
        }
        return false;
    }

    /**
     * Shares the key-function characteristic with requestSearch and requestLock. This method sends
     * 0x11, requestLock sends 0x00, and requestSearch sends 0x01.
     */
    public static boolean requestUnlock(BluetoothSPP bt, String sn) {
        boolean flag = true;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_KEYFUNC, new byte[]{0x11});
        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{0x11});

            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
            } else
                flag = false;
        }


        return flag;
    }

    /**
     * Mirror of requestUnlock with value 0x00. The same byte goes into the SPP frame's value.
     */
    public static boolean requestLock(BluetoothSPP bt, String sn) {
        boolean flag = true;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_KEYFUNC, new byte[]{0x00});
        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{0x00});
            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
            } else
                flag = false;
        }

        return flag;
    }

    /**
     * On BLE, a read is requested by writing a READ-type BLEDataProtocol for DriveConfig to the
     * parameter characteristic, not by a GATT read. Any reply must arrive through whatever listens
     * on the BLE object.
     */
    public static boolean requestSwitchStatus(BluetoothSPP bt, String sn) {
        boolean flag = false;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            BLEDataProtocol protocol = new BLEDataProtocol(BLEDataProtocol.Type.READ, BLEDataProtocol.Index.DriveConfig, new byte[0]);

            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, protocol.encode());
        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{});
            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
                flag = true;
            }
        }
        return flag;
    }

    /**
     * BLE sends a WRITE of param to the AutoLock index. SPP places the same param bytes unchanged
     * as the frame value.
     */
    public static boolean requestUELock(BluetoothSPP bt, String sn, byte[] param) {
        boolean flag = true;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, new BLEDataProtocol(BLEDataProtocol.Type.WRITE, BLEDataProtocol.Index.AutoLock, param).encode());
        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, param);
            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
            } else
                flag = false;
        }
        return flag;
    }

    /**
     * BLE counterpart to requestUELock: a READ-type AutoLock request with an empty payload. SPP
     * queues an empty-value frame.
     */
    public static boolean requestLockStatus(BluetoothSPP bt, String sn) {
        boolean flag = false;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            BLEDataProtocol protocol = new BLEDataProtocol(BLEDataProtocol.Type.READ, BLEDataProtocol.Index.AutoLock, new byte[0]);
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, protocol.encode());
        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{});
            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
                flag = true;
            }
        }
        return flag;
    }

    /**
     * SPP-only request with empty attribute and value. The BLE link has no equivalent here.
     */
    public static boolean requestUpdate(BluetoothSPP bt, String sn) {
        boolean flag = false;
        byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{});
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(command, command.length));
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, command));
            flag = true;
        }
        return flag;
    }

    /**
     * SPP-only. The caller's bytes go into the frame value unchanged. The trailing else that sets
     * flag false only repeats the initial value.
     */
    public static boolean requestShengYuLiCheng(BluetoothSPP bt, String sn, byte[] shengyuliCheng) {
        boolean flag = false;
        byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, shengyuliCheng);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(command, command.length));
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, command));
            flag = true;
        } else
            flag = false;

        return flag;
    }

    /**
     * SPP-only query with an empty value. The set counterpart is requestShengYuLiCheng.
     */
    public static boolean queryShengYuLiCheng(BluetoothSPP bt, String sn) {
        boolean flag = false;
        byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{});
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(command, command.length));
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, command));
            flag = true;
        }
        return flag;
    }

    /**
     * SPP-only. It carries attribute {0xc1, 0x00} and a single zero value byte, so its frame is 3
     * bytes longer than the empty-attribute frames.
     */
    public static boolean responseFault(BluetoothSPP bt, String sn) {
        boolean flag = false;
        byte[] command = createCommandValue(getSnByte(sn), new byte[]{(byte) 0xc1, 0x00}, new byte[]{0});

        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(command, command.length));
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, command));
            flag = true;
        } else
            flag = false;

        return flag;
    }

    /**
     * BLE sends a READ-type GSensor request through the parameter characteristic. SPP queues an
     * empty-value frame.
     */
    public static boolean requestGSensorValue(BluetoothSPP bt, String sn) {
        boolean flag = false;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            BLEDataProtocol protocol = new BLEDataProtocol(BLEDataProtocol.Type.READ, BLEDataProtocol.Index.GSensor, new byte[0]);

            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, protocol.encode());

        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{});
            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
                flag = true;
            } else
                flag = false;
        }
        return flag;
    }

    /**
     * Write counterpart of requestGSensorValue. BLE wraps value as a WRITE to the GSensor index,
     * and SPP sends value as is.
     */
    public static boolean requestG_Sensor(BluetoothSPP bt, String sn, byte[] value) {
        boolean flag = true;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, new BLEDataProtocol(BLEDataProtocol.Type.WRITE, BLEDataProtocol.Index.GSensor, value).encode());
        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, value);
            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
            } else
                flag = false;
        }
        return flag;
    }

    /**
     * The two paths send different payloads. BLE keeps only value[0] and value[2] for a 2-byte
     * DriveConfig write, so value must have at least 3 bytes. SPP sends the whole array.
     */
    public static boolean requestElectricity(BluetoothSPP bt, String sn, byte[] value) {
        boolean flag = true;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            byte[] dds = new byte[2];
            dds[0] = value[0];
            dds[1] = value[2];

            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, new BLEDataProtocol(BLEDataProtocol.Type.WRITE, BLEDataProtocol.Index.DriveConfig, dds).encode());

        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, value);
            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
            } else
                flag = false;
        }
        return flag;
    }

    /**
     * BLE writes params to the CarParameter index. SPP sends params unchanged as the frame value.
     */
    public static boolean requestMoreSet(BluetoothSPP bt, String sn, byte[] params) {
        boolean flag = true;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, new BLEDataProtocol(BLEDataProtocol.Type.WRITE, BLEDataProtocol.Index.CarParameter, params).encode());
        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, params);
            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
            } else
                flag = false;
        }
        return flag;
    }

    /**
     * BLE reads the sync-data characteristic directly. SPP queues an empty-value frame and reports
     * true once it is queued.
     */
    public static boolean requestStatus(BluetoothSPP bt, String sn) {
        boolean flag = false;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            flag = BluetoothProxy.getInstance().getBLE().read(CGGattAttributes.SPIRIT_SYNCDATA);
        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{});
            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
                flag = true;
            }
        }
        return flag;
    }

    /**
     * BLE sends a READ-type BatteryParameter request. Its write counterpart is requestBattery.
     */
    public static boolean requestBatteryStatus(BluetoothSPP bt, String sn) {
        boolean flag = false;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            BLEDataProtocol protocol = new BLEDataProtocol(BLEDataProtocol.Type.READ, BLEDataProtocol.Index.BatteryParameter, new byte[0]);
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, protocol.encode());
        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{});
            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
                flag = true;
            }
        }
        return flag;
    }

    /**
     * BLE wraps battery as a WRITE to BatteryParameter. SPP sends the bytes unchanged.
     */
    public static boolean requestBattery(BluetoothSPP bt, String sn, byte[] battery) {
        boolean flag = true;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, new BLEDataProtocol(BLEDataProtocol.Type.WRITE, BLEDataProtocol.Index.BatteryParameter, battery).encode());
        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, battery);
            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
            } else
                flag = false;
        }
        return flag;
    }

    /**
     * BLE sends a READ-type CarParameter request, the read side of requestMoreSet.
     */
    public static boolean requestParameStatus(BluetoothSPP bt, String sn) {
        boolean flag = false;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, new BLEDataProtocol(BLEDataProtocol.Type.READ, BLEDataProtocol.Index.CarParameter, new byte[0]).encode());
        } else {
            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{});
            if (bt != null && bt.getConnectState() == 2) {
                Logger.d(CHexConver.byte2HexStr(command, command.length));
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Packs five readings as 2-byte fields into a frame with attribute {0x85, 0x00} and returns it
     * as a hex string. It returns an empty string if any step throws, for example when electricCar
     * is null.
     */
    public static String createStatue(String sn, ElectricCar electricCar) {
        String statu = "";
        try {
            // 10 bytes hold five fields in order: voltage, current, temperature, speed and total
            // ODO. position advances by the byte count ByteConvert returns for each field.
            byte[] ecBytes = new byte[10];
            int position = 0;

            // Voltage, current and temperature are scaled by 100 before the (short) cast, which
            // narrows to 16 bits. A voltage reading of 48.5 would become 4850. Speed and ODO are
            // not scaled.
            byte[] dy = ByteConvert.ushortToBytes((short) (electricCar.getVoltage() * 100));
            for (int i = 0; i < dy.length; i++) {
                ecBytes[position] = dy[i];
                position++;
            }
            byte[] dc = ByteConvert.ushortToBytes((short) (electricCar.getElectricCurrent() * 100));
            for (int i = 0; i < dc.length; i++) {
                ecBytes[position] = dc[i];
                position++;
            }
            byte[] wd = ByteConvert.ushortToBytes((short) (electricCar.getTemperature() * 100));
            for (int i = 0; i < wd.length; i++) {
                ecBytes[position] = wd[i];
                position++;
            }
            byte[] sd = ByteConvert.ushortToBytes((short) electricCar.getSpeed());
            for (int i = 0; i < sd.length; i++) {
                ecBytes[position] = sd[i];
                position++;
            }
            byte[] zlc = ByteConvert.ushortToBytes((short) electricCar.getTotalODO());
            for (int i = 0; i < zlc.length; i++) {
                ecBytes[position] = zlc[i];
                position++;
            }

            // Builds the frame but does not send it. The caller receives only its hex text.
            byte[] data = createCommandValue(getSnByte(sn), new byte[]{(byte) 0x85, 0x00}, ecBytes);
            statu = CHexConver.byte2HexStr(data, data.length);
            Logger.d(statu);
        } catch (Exception e) {
            statu = "";
        }

        return statu;
    }

    /**
     * Frames arbitrary attribute and value bytes and returns the hex text. On any exception it
     * returns null, whereas createStatue returns an empty string in the same case.
     */
    public static String createUploadValue(String sn, byte[] commandAttribute, byte[] commandValue) {
        String value;
        try {
            byte[] data = createCommandValue(getSnByte(sn), commandAttribute, commandValue);
            value = CHexConver.byte2HexStr(data, data.length);
            Logger.d("createUploadValue:", value);
        } catch (Exception e) {
            e.printStackTrace();
            value = null;
        }
        return value;
    }


    /**
     * Entry point that uses this device's adapter address. It converts through the String overload
     * to the byte overload, each adding one step.
     */
    public static boolean syncWhiteList(BluetoothSPP bt, String sn, byte operation) {
        String macAdress = BluetoothAdapter.getDefaultAdapter().getAddress();
        macAdress = macAdress.replace(":", "");
        return syncWhiteList(bt, sn, macAdress, operation);
    }

    private static boolean syncWhiteList(BluetoothSPP bt, String sn, String macAdress, byte operation) {
        byte[] macbytes = CHexConver.hexStr2Bytes(macAdress);
        return syncWhiteList(bt, sn, macbytes, operation);
    }


    /**
     * Builds the payload {0x01, operation, mac...}. mac has 8 slots, so macAdress may hold at most
     * 6 bytes; a shorter array leaves the trailing slots zero. The frame is queued only when bt is
     * in state 2.
     */
    private static boolean syncWhiteList(BluetoothSPP bt, String sn, byte[] macAdress, byte operation) {
        boolean flag = false;
        byte[] mac = new byte[6 + 2];
        mac[0] = (byte) 0x01;
        mac[1] = operation;
        for (int i = 0; i < macAdress.length; i++) {
            mac[i + 2] = macAdress[i];
        }

        byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, mac);

        if (bt != null && bt.getConnectState() == 2) {
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, command));
            flag = true;
        }
        return flag;
    }

    /**
     * On BLE, sends {0x00, commandParam2, keyList...} through BLEDataProtocol with commandParam1
     * and 0x0a as its first two arguments. Otherwise it takes the proxy's own BluetoothSPP,
     * ignoring any caller connection, and sends keyList through the white-list payload, whose
     * first byte is 0x01 instead of 0x00.
     */
    public static boolean syncKeyList(byte commandParam1, byte commandParam2, byte[] keyList, String sn) {
        Logger.d(System.currentTimeMillis() + "syncKeyList----------------" + commandParam2);
        boolean flag = false;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            byte[] mac = new byte[keyList.length + 2];
            mac[0] = 0x00;
            mac[1] = commandParam2;
            for (int i = 0; i < keyList.length; i++) {
                mac[i + 2] = keyList[i];
            }
            BLEDataProtocol protocol = new BLEDataProtocol(commandParam1,
                    (byte) 0x0a, mac);
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, protocol.encode());
        } else {
            BluetoothSPP bt = BluetoothProxy.getInstance().getBluetoothSPP();
            // keyList becomes the MAC field here, so on this path it must be at most 6 bytes.
            flag = syncWhiteList(bt, sn, keyList, commandParam2);
        }
        return flag;
    }

    /**
     * Same payload layout as syncWhiteList, but with first byte 0x02 and always this device's
     * address. SPP-only.
     */
    public static boolean queryWhiteList(BluetoothSPP bt, String sn, byte operation) {
        boolean flag = false;
        String macAdress = BluetoothAdapter.getDefaultAdapter().getAddress();
        macAdress = macAdress.replace(":", "");

        byte[] macbytes = CHexConver.hexStr2Bytes(macAdress);
        byte[] mac = new byte[6 + 2];
        mac[0] = (byte) 0x02;
        mac[1] = operation;
        for (int i = 0; i < macbytes.length; i++) {
            mac[i + 2] = macbytes[i];
        }

        byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, mac);

        if (bt != null && bt.getConnectState() == 2) {
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, command));
            flag = true;
        } else
            flag = false;

        return flag;
    }

    /**
     * Sends six 0xFF bytes in the address slot after {0x00, commandParam2}. The same 8-byte
     * payload goes as a KeyList WRITE on BLE and as the frame value on SPP.
     */
    public static boolean deleteWhiteList(BluetoothSPP bt, String sn, byte commandParam2) {
        Logger.d(System.currentTimeMillis() + "deleteWhiteList----------------" + commandParam2);
        boolean flag = true;

        byte[] mac = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};

        if (BluetoothProxy.getInstance().getBLE() != null) {
            byte[] data = new byte[mac.length + 2];

            data[0] = 0x00;
            data[1] = commandParam2;

            for (int i = 0; i < mac.length; i++) {
                data[i + 2] = mac[i];
            }

            BLEDataProtocol protocol = new BLEDataProtocol(BLEDataProtocol.Type.WRITE,
                    BLEDataProtocol.Index.KeyList, data);
            flag = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, protocol.encode());
        } else {
            byte[] data = new byte[mac.length + 2];

            data[0] = 0x00;
            data[1] = commandParam2;

            for (int i = 0; i < mac.length; i++) {
                data[i + 2] = mac[i];
            }

            byte[] command = createCommandValue(getSnByte(sn), new byte[]{}, data);

            if (bt != null && bt.getConnectState() == 2) {
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, command));
                flag = true;
            } else
                flag = false;
        }


        return flag;
    }

    /**
     * Opens an update with attribute {0x00, 0x01}. Its 8-byte value is four zero bytes followed by
     * the 4 bytes of the file length from ByteConvert.intToBytes, and 8 is also written as the
     * declared length.
     */
    public static boolean startUpdate(BluetoothSPP bt, int length) {
        boolean flag = false;
        byte[] fileLen = ByteConvert.intToBytes(length);
        byte[] lens = new byte[8];

        for (int i = 0; i < 4; i++) {
            lens[i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            lens[4 + i] = fileLen[i];
        }
        byte[] command = createUpdateValue(new byte[]{0x00, 0x01}, lens, lens.length);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(command, command.length));
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, command));
            flag = true;
        }
        return flag;
    }

    /**
     * Closes an update with attribute {0x00, 0x03}, an empty value and a declared length of 0. The
     * frame then holds only the escaped attribute, length and CRC between the two 0x7e bytes.
     */
    public static boolean endUpdate(BluetoothSPP bt) {
        boolean flag = false;

        byte[] command = createUpdateValue(new byte[]{0x00, 0x03}, new byte[]{}, 0);

        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(command, command.length));
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, command));
            flag = true;
        }
        return flag;
    }

    /**
     * Data chunk with attribute {0x00, 0x02}. The declared length is whatever the caller passes,
     * not necessarily bytes.length.
     */
    public static boolean midUpdate1(BluetoothSPP bt, byte[] bytes, int length) {
        byte[] command = createUpdateValue(new byte[]{0x00, 0x02}, bytes, length);

        if (bt != null && bt.getConnectState() == 2) {
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, command));
            return true;
        }
        return false;
    }

    /**
     * Data chunk like midUpdate1, with the declared length taken from bytes.length so the two
     * always agree.
     */
    public static boolean midUpdate(BluetoothSPP bt, byte[] bytes) {

        byte[] command = createUpdateValue(new byte[]{0x00, 0x02}, bytes, bytes.length);

        if (bt != null && bt.getConnectState() == 2) {
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, command));
            return true;
        }
        return false;
    }

    /**
     * Right-aligns the sn bytes in a 16-byte array with zero padding on the left. For example,
     * "AB12" gives 12 zero bytes followed by 'A', '1'-style bytes for 'A','B','1','2'. If sn
     * encodes to more than 16 bytes, only its last 16 are kept. Encoding uses the platform default
     * charset.
     */
    private static byte[] getSnByte(String sn) {
        byte[] bs = sn.getBytes();
        byte[] snbs = new byte[16];
        for (int i = bs.length - 1, j = snbs.length - 1; i >= 0 && j >= 0; i--, j--) {
            snbs[j] = bs[i];
        }

        for (int i = 0; i < snbs.length - bs.length; i++) {
            snbs[i] = 0;
        }
        return snbs;
    }

    /**
     * Builds a different frame: 0x24, a 4-byte total length, the right-aligned 16-byte serial,
     * data, then 0x0d 0x0a. It has no CRC. With 3 data bytes the array and its length field are
     * 1+4+16+3+2 = 26.
     */
    private static byte[] createCGCommand(String sn, byte[] data) {
        byte[] newData = new byte[1 + 4 + 16 + data.length + 2];

        newData[0] = 0x24;

        // The length field is the size of the whole array, including the 0x24 lead byte and the
        // trailing 0x0d 0x0a.
        byte[] dataLength = ByteConvert.intToBytes(newData.length);

        for (int i = 0; i < dataLength.length; i++) {
            newData[i + 1] = dataLength[i];
        }

        byte[] bs = sn.getBytes();
        byte[] snbs = new byte[16];
        for (int i = bs.length - 1, j = snbs.length - 1; i >= 0 && j >= 0; i--, j--) {
            snbs[j] = bs[i];
        }

        for (int i = 0; i < snbs.length - bs.length; i++) {
            snbs[i] = 0;
        }

        for (int i = 0; i < snbs.length; i++) {
            newData[i + 5] = snbs[i];
        }

        for (int i = 0; i < data.length; i++) {
            newData[i + 5 + 16] = data[i];
        }

        newData[newData.length - 2] = 0x0d;
        newData[newData.length - 1] = 0x0a;

        return newData;

    }

    /**
     * BLE-only. Writes commandId followed by authCode to the given characteristic and returns
     * false when there is no BLE connection or the write fails.
     */
    public static boolean configAuthCode(String uuid, byte commandId, byte[] authCode) {
        int flag = 0;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            byte[] data = new byte[1 + authCode.length];

            data[0] = (byte) commandId;
            for (int i = 0; i < authCode.length; i++) {
                data[1 + i] = authCode[i];
            }

            flag = BluetoothProxy.getInstance().getBLE().write(uuid, data) ? 1 : 0;
        }
        return flag == 0 ? false : true;
    }

    /**
     * BLE-only. Writes commandId, then alog, then the address bytes in that order, with the same
     * false result when no BLE object exists.
     */
    public static boolean configMacAddess(String uuid, byte commandId, byte alog, byte[] macAddess) {
        int flag = 0;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            byte[] data = new byte[2 + macAddess.length];

            data[0] = (byte) commandId;
            data[1] = (byte) alog;
            for (int i = 0; i < macAddess.length; i++) {
                data[2 + i] = macAddess[i];
            }

            flag = BluetoothProxy.getInstance().getBLE().write(uuid, data) ? 1 : 0;
        }
        return flag == 0 ? false : true;
    }
}
