// Stand-in for the app's own copy of the BluetoothSPP library (app.akexorcist.bluetoothspp), which is not served here.
package app.akexorcist.bluetoothspp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * A classic Bluetooth serial (SPP, RFCOMM) link to one device, found by its address.
 * A paired device is connected at once; any other is looked for by discovery first. While
 * auto-connect is on, a failed or lost link is tried again (up to CONNECT_ATTEMPTS failures in a row).
 * Received bytes are cut into whole frames by their 2-byte big-endian length prefix (the length of
 * the whole frame) and handed over one frame at a time. Every callback runs on the main thread.
 */
public class BluetoothSPP {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private static final int CONNECT_ATTEMPTS = 3;
    private static final long RETRY_DELAY = 2000;

    private static final int EVENT_NEW_CONNECTION = 1;
    private static final int EVENT_CONNECTED = 2;
    private static final int EVENT_CONNECTION_FAILED = 3;
    private static final int EVENT_CREATE_FAILED = 4;
    private static final int EVENT_DISCONNECTED = 5;
    private static final int EVENT_DATA = 6;
    private static final int EVENT_AUTO_CONNECTION_STARTED = 7;
    private static final int EVENT_STOP_CONNECT = 8;
    private static final int EVENT_START_SCAN = 9;
    private static final int EVENT_NOT_FIND = 10;

    public interface OnDataReceivedListener {
        /**
         * data is one whole frame; message is always null for this classic link.
         */
        void onDataReceived(byte[] data, Bundle message);
    }

    public interface AutoConnectionListener {
        void onStopConnect();

        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();

        void onNewConnection(String name, String address);

        void onAutoConnectionStarted();

        void onDeviceCreateFailed();

        void notFind(String address);

        void startScan(String address);
    }

    /** Address of the device being connected or connected, null when stopped. */
    public String currentAddress;

    private final Context mContext;
    private final BluetoothAdapter mAdapter;
    private Handler mHandler;
    private AutoConnectionListener mAutoConnectionListener;
    private OnDataReceivedListener mDataReceivedListener;
    private volatile boolean mAutoConnect;
    private volatile int mState = STATE_NONE;
    private Link mLink;
    private BroadcastReceiver mScanReceiver;

    public BluetoothSPP(Context context) {
        mContext = context.getApplicationContext();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setAutoConnectionListener(AutoConnectionListener listener) {
        mAutoConnectionListener = listener;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        mDataReceivedListener = listener;
    }

    public boolean isBluetoothAvailable() {
        return mAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        return mAdapter.isEnabled();
    }

    public boolean isServiceAvailable() {
        return mHandler != null;
    }

    /**
     * Sets up the main-thread handler the callbacks go through; needed before autoConnect.
     */
    public void setupService() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mAdapter;
    }

    /**
     * 1 while connecting (or looking for the device), 2 while connected, 0 otherwise.
     */
    public int getConnectState() {
        return mState;
    }

    public String[] getPairedDeviceAddress() {
        Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
        if (devices == null) {
            return new String[0];
        }
        String[] addresses = new String[devices.size()];
        int i = 0;
        for (BluetoothDevice device : devices) {
            addresses[i++] = device.getAddress();
        }
        return addresses;
    }

    /**
     * Turns auto-connect on; the start is announced only when it was off (a caller that finds the
     * link already up reports that instead).
     */
    public void startAutoConnect() {
        if (!mAutoConnect) {
            mAutoConnect = true;
            dispatch(EVENT_AUTO_CONNECTION_STARTED, null);
        }
    }

    /**
     * Drops any earlier link and connects to the device with this address.
     */
    public void autoConnect(String address) {
        disconnect();
        currentAddress = address;
        mState = STATE_CONNECTING;
        if (Arrays.asList(getPairedDeviceAddress()).contains(address)) {
            connect(mAdapter.getRemoteDevice(address));
        } else {
            scan(address);
        }
    }

    public void stopAutoConnect() {
        mAutoConnect = false;
        disconnect();
        currentAddress = null;
        dispatch(EVENT_STOP_CONNECT, null);
    }

    /**
     * Writes the bytes as they are; true if they were written to a connected device.
     */
    public boolean send(byte[] data) {
        Link link;
        synchronized (this) {
            link = mLink;
        }
        return link != null && link.write(data);
    }

    private void scan(final String address) {
        mScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null && address.equalsIgnoreCase(device.getAddress())) {
                        stopScan();
                        connect(device);
                    }
                } else {
                    stopScan();
                    mState = STATE_NONE;
                    dispatch(EVENT_NOT_FIND, address);
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(mScanReceiver, filter);
        dispatch(EVENT_START_SCAN, address);
        if (!mAdapter.startDiscovery()) {
            stopScan();
            mState = STATE_NONE;
            dispatch(EVENT_NOT_FIND, address);
        }
    }

    private void stopScan() {
        if (mScanReceiver != null) {
            mContext.unregisterReceiver(mScanReceiver);
            mScanReceiver = null;
            mAdapter.cancelDiscovery();
        }
    }

    private synchronized void connect(BluetoothDevice device) {
        mLink = new Link(device);
        mLink.start();
    }

    private synchronized void disconnect() {
        stopScan();
        if (mLink != null) {
            mLink.cancel();
            mLink = null;
        }
        mState = STATE_NONE;
    }

    private synchronized void setState(Link link, int state) {
        if (link == mLink) {
            mState = state;
        }
    }

    /**
     * Calls the listener method for the event; arg is the frame, the address, or {name, address}.
     */
    private void dispatch(int event, Object arg) {
        if (event == EVENT_DATA) {
            if (mDataReceivedListener != null) {
                mDataReceivedListener.onDataReceived((byte[]) arg, null);
            }
            return;
        }
        AutoConnectionListener listener = mAutoConnectionListener;
        if (listener == null) {
            return;
        }
        switch (event) {
            case EVENT_NEW_CONNECTION:
                listener.onNewConnection(((String[]) arg)[0], ((String[]) arg)[1]);
                break;
            case EVENT_CONNECTED:
                listener.onDeviceConnected(((String[]) arg)[0], ((String[]) arg)[1]);
                break;
            case EVENT_CONNECTION_FAILED:
                listener.onDeviceConnectionFailed();
                break;
            case EVENT_CREATE_FAILED:
                listener.onDeviceCreateFailed();
                break;
            case EVENT_DISCONNECTED:
                listener.onDeviceDisconnected();
                break;
            case EVENT_AUTO_CONNECTION_STARTED:
                listener.onAutoConnectionStarted();
                break;
            case EVENT_STOP_CONNECT:
                listener.onStopConnect();
                break;
            case EVENT_START_SCAN:
                listener.startScan((String) arg);
                break;
            case EVENT_NOT_FIND:
                listener.notFind((String) arg);
                break;
        }
    }

    /**
     * One connection to one device, on its own thread: connect, then read until the link ends.
     * Once cancelled it changes nothing and reports nothing more.
     */
    private class Link extends Thread {
        private final BluetoothDevice mDevice;
        private volatile boolean mCancelled;
        private volatile BluetoothSocket mSocket;
        private volatile OutputStream mOut;

        Link(BluetoothDevice device) {
            mDevice = device;
            setDaemon(true);
        }

        @Override
        public void run() {
            String[] nameAndAddress = {mDevice.getName(), mDevice.getAddress()};
            int failures = 0;
            while (!mCancelled) {
                setState(this, STATE_CONNECTING);
                post(EVENT_NEW_CONNECTION, nameAndAddress);
                try {
                    mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                } catch (IOException e) {
                    setState(this, STATE_NONE);
                    post(EVENT_CREATE_FAILED, null);
                    return;
                }
                try {
                    mAdapter.cancelDiscovery();
                    mSocket.connect();
                } catch (IOException e) {
                    closeSocket();
                    failures++;
                    setState(this, STATE_NONE);
                    post(EVENT_CONNECTION_FAILED, null);
                    if (!mAutoConnect || failures >= CONNECT_ATTEMPTS || !pause()) {
                        return;
                    }
                    continue;
                }
                failures = 0;
                try {
                    InputStream in = mSocket.getInputStream();
                    mOut = mSocket.getOutputStream();
                    setState(this, STATE_CONNECTED);
                    post(EVENT_CONNECTED, nameAndAddress);
                    readFrames(in);
                } catch (IOException e) {
                    // the link is lost
                }
                mOut = null;
                closeSocket();
                setState(this, STATE_NONE);
                post(EVENT_DISCONNECTED, null);
                if (!mAutoConnect) {
                    return;
                }
            }
        }

        private void readFrames(InputStream in) throws IOException {
            byte[] buffer = new byte[1024];
            byte[] pending = new byte[0];
            int count;
            while (!mCancelled && (count = in.read(buffer)) != -1) {
                byte[] joined = Arrays.copyOf(pending, pending.length + count);
                System.arraycopy(buffer, 0, joined, pending.length, count);
                pending = joined;
                while (pending.length >= 2) {
                    int length = ByteConvert.bytesToUshort(pending, 0);
                    if (length < 2) {
                        // not a frame start: drop what is buffered and wait for the next bytes
                        pending = new byte[0];
                        break;
                    }
                    if (pending.length < length) {
                        break;
                    }
                    post(EVENT_DATA, Arrays.copyOfRange(pending, 0, length));
                    pending = Arrays.copyOfRange(pending, length, pending.length);
                }
            }
        }

        boolean write(byte[] data) {
            OutputStream out = mOut;
            if (out == null) {
                return false;
            }
            try {
                synchronized (out) {
                    out.write(data);
                    out.flush();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /** Waits before the next attempt; false if cancelled meanwhile. */
        private boolean pause() {
            try {
                Thread.sleep(RETRY_DELAY);
            } catch (InterruptedException e) {
                return false;
            }
            return !mCancelled;
        }

        private void post(final int event, final Object arg) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mCancelled) {
                        dispatch(event, arg);
                    }
                }
            });
        }

        private void closeSocket() {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                // already closed
            }
        }

        void cancel() {
            mCancelled = true;
            mOut = null;
            interrupt();
            closeSocket();
        }
    }
}
