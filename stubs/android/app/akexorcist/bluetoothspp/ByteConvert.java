// Stand-in for the app's own copy of the BluetoothSPP library (app.akexorcist.bluetoothspp), which is not served here.
package app.akexorcist.bluetoothspp;

/**
 * Numbers to bytes and back, big-endian (high byte first).
 */
public class ByteConvert {

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * The low 16 bits of the value.
     */
    public static byte[] ushortToBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static short bytesToShort(byte[] bytes) {
        return bytesToShort(bytes, 0);
    }

    public static short bytesToShort(byte[] bytes, int offset) {
        return (short) bytesToUshort(bytes, offset);
    }

    public static int bytesToUshort(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff);
    }

    public static int bytesToInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    /**
     * Bit number bit (0 = lowest) of the value: 0 or 1.
     */
    public static int get(int value, int bit) {
        return (value >> bit) & 1;
    }
}
