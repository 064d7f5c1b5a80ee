// Stand-in for the app's own copy of the BluetoothSPP library (app.akexorcist.bluetoothspp), which is not served here.
package app.akexorcist.bluetoothspp;

public class ByteProcess {

    /**
     * The signed 16-bit big-endian number at offset.
     */
    public static short byteArrayToShort(byte[] bytes, int offset) {
        return ByteConvert.bytesToShort(bytes, offset);
    }
}
