// Stand-in for the app's own copy of the BluetoothSPP library (app.akexorcist.bluetoothspp), which is not served here.
package app.akexorcist.bluetoothspp;

import com.tallefen.car.content.BTProtocol;

public class CodecUtil {

    /**
     * CRC-16 of the data (BTProtocol.crc_16_l_calc: polynomial 0x1021, start 0), high byte first.
     */
    public static byte[] crc16Bytes(byte[] data) {
        return ByteConvert.ushortToBytes(BTProtocol.crc_16_l_calc(data, data.length));
    }
}
