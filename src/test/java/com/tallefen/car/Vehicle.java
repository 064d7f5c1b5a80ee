package com.tallefen.car;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.tallefen.car.content.BTProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The vehicle on classic Bluetooth, played by a test through Robolectric's shadows: a paired
 * device whose RFCOMM socket streams the test holds. Frames both ways are
 * LEN(2) | SN(16, right-aligned) | ATTR(2) | VALUE | CRC(2).
 */
public class Vehicle {

    /** This phone's own Bluetooth address. */
    public static final String PHONE_MAC = "12:34:56:78:9A:BC";

    public final String mac;
    public final String sn;
    private final ShadowBluetoothSocket socket;
    private final List<byte[]> frames = new ArrayList<>();
    private byte[] pending = new byte[0];

    public Vehicle(String mac, String sn) throws IOException {
        this.mac = mac;
        this.sn = sn;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress(PHONE_MAC);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        socket = shadowOf(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    }

    /** The frames the app has sent so far (all of them, in order). */
    public List<byte[]> frames() {
        try {
            InputStream sink = socket.getOutputStreamSink();
            while (sink.available() > 0) {
                byte[] chunk = new byte[sink.available()];
                int n = sink.read(chunk);
                byte[] joined = Arrays.copyOf(pending, pending.length + n);
                System.arraycopy(chunk, 0, joined, pending.length, n);
                pending = joined;
            }
        } catch (IOException e) {
            // the app closed its side: what came before stays readable
        }
        while (pending.length >= 2) {
            int length = ((pending[0] & 0xff) << 8) | (pending[1] & 0xff);
            if (pending[0] == 0x7E) {
                // a firmware-update frame: 0x7E ... 0x7E, with any 0x7E inside escaped
                length = 2;
                while (length <= pending.length && pending[length - 1] != 0x7E) {
                    length++;
                }
            }
            if (length < 2 || pending.length < length) {
                break;
            }
            frames.add(Arrays.copyOf(pending, length));
            pending = Arrays.copyOfRange(pending, length, pending.length);
        }
        return frames;
    }

    /** The value bytes of a frame the app sent (after LEN and SN; the app's ATTR is blank). */
    public static byte[] value(byte[] frame) {
        return Arrays.copyOfRange(frame, 18, frame.length - 2);
    }

    /** Sends the app a frame with the given attribute and value. */
    public void reply(int attr0, int attr1, int... value) throws IOException {
        int length = 2 + 16 + 2 + value.length + 2;
        byte[] frame = new byte[length];
        frame[0] = (byte) (length >> 8);
        frame[1] = (byte) length;
        byte[] snBytes = sn.getBytes();
        System.arraycopy(snBytes, 0, frame, 18 - snBytes.length, snBytes.length);
        frame[18] = (byte) attr0;
        frame[19] = (byte) attr1;
        for (int i = 0; i < value.length; i++) {
            frame[20 + i] = (byte) value[i];
        }
        int crc = BTProtocol.crc_16_l_calc(frame, length - 2);
        frame[length - 2] = (byte) (crc >> 8);
        frame[length - 1] = (byte) crc;
        socket.getInputStreamFeeder().write(frame);
        socket.getInputStreamFeeder().flush();
    }
}
