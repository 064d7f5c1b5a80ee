/*
 * Abstract base fragment that acts as a Bluetooth delegate, turning connection, pairing and
 * disconnect callbacks into status text, the pull-to-refresh spinner and toasts. Incoming data is
 * split by transport: a null Bundle goes to the classic-link path, which checks a fixed-offset
 * authorization reply, and a non-null Bundle goes to the BLE path, which dispatches on the
 * characteristic UUID. After the shared checks, both paths hand the bytes to the subclass through
 * parseMCU or parseBLE_MCU. Authorization success calls authOK and syncs the key list, while
 * failure disconnects and reopens the activation screen.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.tallefen.car.R;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;

import java.util.Arrays;

public abstract class BTBaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BluetoothProxy.BluetoothSPPDelegate {

    /**
     * Null when the layout has no R.id.swiperefresh view, in which case setRefreshing does
     * nothing.
     */
    protected SwipeRefreshLayout swipeLayout;
    /**
     * Read by both auth paths and by authFailure, so it must be set before data arrives or those
     * paths throw and the catch in onDataReceived shows the parse-error toast.
     */
    protected CGDevice mDevice;

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Subclass views are initialized before the swipe layout is looked up in the same view
        // tree.
        initView();
        initSwipeRefreshLayout(v);
    }

    protected void initSwipeRefreshLayout(View v) {
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeResources(R.color.color_scheme_1_1,
                    R.color.color_scheme_1_2, R.color.color_scheme_1_3,
                    R.color.color_scheme_1_4);
        }
    }

    protected void setRefreshing(boolean enable) {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(enable);
        }
    }

    protected abstract void initView();

    @Override
    public void startScan(String deviceAddr) {
        setStatus("连接中...");
        setRefreshing(true);
        // Only updates the UI; the scan itself is run by the caller of this delegate method.
        ToastUtil.showInfoToast(getActivity(), "正在搜索爱车...", ToastUtil.Position.TOP);
    }

    @Override
    public void pairingResult(BluetoothProxy.PairStatus st) {
        // Every pairing status first puts the subclass into its not-connected state.
        notConnected();
        if (st == BluetoothProxy.PairStatus.BOND_START) {
            setStatus("开始配对");
            setRefreshing(true);
            ToastUtil.showInfoToast(getActivity(), "开始配对", ToastUtil.Position.TOP);
        } else if (st == BluetoothProxy.PairStatus.BOND_OK) {
            setStatus("配对成功");
            setRefreshing(false);
            ToastUtil.showSuccessToast(getActivity(), "配对成功", ToastUtil.Position.TOP);
            // Both BOND_OK and BOND_FAIL call connect, so a failed bond turns into another
            // connection attempt rather than stopping.
            connect();
        } else if (st == BluetoothProxy.PairStatus.BOND_FAIL) {
            setStatus("配对失败，重试中...");
            setRefreshing(false);
            ToastUtil.showErrorToast(getActivity(), "配对失败", ToastUtil.Position.TOP);
            //再次连接
            connect();
        }
    }

    @Override
    public void onDeviceConnected(String deviceName, String deviceAddr) {
        setStatus("已连接");
        setRefreshing(false);
        ToastUtil.showSuccessToast(getActivity(), "连接成功", ToastUtil.Position.TOP);
    }

    @Override
    public void onDeviceConnectionFailed() {
        setStatus("连接失败");
        setRefreshing(false);
        notConnected();
    }

    @Override
    public void onDeviceCreateFailed() {
        setStatus("连接失败");
        setRefreshing(false);
        notConnected();
        Toast.makeText(getActivity(), "创建远端蓝牙连接失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAutoConnectionStarted() {
        setStatus("连接中...");
        setRefreshing(true);
        notConnected();
        ToastUtil.showInfoToast(getActivity(), "开始连接蓝牙设备", ToastUtil.Position.TOP);
    }

    @Override
    public void onNewConnection(String name, String address) {
        setStatus("连接中...");
        setRefreshing(true);
        notConnected();
    }

    @Override
    public void notFind(String deviceAddr) {
        setStatus("连接失败");
        setRefreshing(false);
        ToastUtil.showWarnToast(getActivity(), "没有找到爱车，请靠近车附近", ToastUtil.Position.TOP);
    }

    @Override
    public void onDeviceClosed() {
        // Reuses the disconnect UI reset and then adds the Bluetooth-off toast on top.
        this.onDeviceDisconnected();
        ToastUtil.showInfoToast(getActivity(), "蓝牙被关闭了", ToastUtil.Position.TOP);
    }

    @Override
    public void onDeviceDisconnected() {
        setStatus("未连接");
        setRefreshing(false);
        notConnected();
    }

    @Override
    public void onDeviceDisconnectedForTimeOut() {
        onDeviceDisconnected();
        ToastUtil.showWarnToast(getActivity(), "没有数据传输，自动断开蓝牙连接", ToastUtil.Position.TOP);

        // new Handler() binds to the calling thread's Looper, so this callback must run on a
        // thread that has one, such as the main thread.
        Handler handl = new Handler();
        handl.postDelayed(new Runnable() {
            public void run() {
                ToastUtil.showInfoToast(getActivity(), "下拉屏幕可以重新连接设备", ToastUtil.Position.TOP);
            }
        }, 800);
    }


    @Override
    public void onDataReceived(byte[] data, Bundle parms) {
        try {
            // A null Bundle marks a classic serial frame; a Bundle carrying uuid and dataFrom
            // marks a BLE characteristic value.
            if (parms == null)
                bt2_1Handler(data);
            else
                bleHandler(parms, data);

        } catch (Exception e) {
            // Any exception in either handler, including index errors on short frames, ends here,
            // and the subclass parser for that frame is then skipped.
            e.printStackTrace();
            ToastUtil.showErrorToast(getActivity(), "数据解析失败！", ToastUtil.Position.TOP);
        }
    }

    private void bt2_1Handler(byte[] data) {
        // Bytes 18 and 19 mark an authorization reply; frames shorter than 20 bytes throw here.
        byte[] check = Arrays.copyOfRange(data, 18, 20);
        // Masking with 0xff makes the signed byte unsigned before comparing, e.g. byte -106
        // becomes 150, which is 0x96.
        if ((check[0] & 0x000000ff) == 0x96 && (check[1] & 0x000000ff) == 0x00) {
            boolean flag = false;
            // Payload runs from index 20 up to, but not including, the last two bytes; a 22-byte
            // frame gives an empty array and o[0] throws.
            byte[] o = Arrays.copyOfRange(data, 20, data.length - 2);
            switch (o[0]) {
                case 0x00:
                    flag = true;
                    break;
                default:
                    break;
            }
            if (flag) {
                authOK();
                /**
                 * 授权结束之后，同步钥匙列表
                 * */
                ActivatesBluetoothDevice.syncWhiteLists(getActivity(), mDevice, mDevice.getIsBind()==20, mDevice.getAuthStatus() == 1,false);
            } else {
                ToastUtil.showErrorToast(getActivity(), "蓝牙授权失败", ToastUtil.Position.MID);
                authFailure();
            }
        }
        // Runs for every classic frame, whether or not it was an auth reply.
        parseMCU(data);
    }

    protected abstract void parseMCU(byte[] data);

    /**
     * Disconnects first, then after 300 ms reopens ActivatesBluetoothDevice with request code 1,
     * passing mDevice under "CarWizardMessageObj" with its auth status reset to 0.
     */
    private void authFailure() {
        //授权失败重新连接并授权
        BluetoothProxy.getInstance().disConnect();
        Handler handl = new Handler();
        handl.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(getActivity(), ActivatesBluetoothDevice.class);
                Bundle b = new Bundle();
                mDevice.setAuthStatus(0);
                b.putSerializable("CarWizardMessageObj", mDevice);
                intent.putExtras(b);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        }, 300);
    }

    private void bleHandler(Bundle extras, byte[] data) {

        String uuid = extras.getString("uuid");
        String dataFrom = extras.getString("dataFrom");

        // A null payload returns before parseBLE_MCU, so the subclass never sees it.
        if (data == null)
            return;

        // uuid is dereferenced without a null check, so a Bundle without "uuid" throws into
        // onDataReceived's catch.
        if (uuid.equals(CGGattAttributes.SPIRIT_AUTH_CODE)) {

            // Replies shorter than 7 bytes count as failures. Byte 0 is the result code: 0
            // succeeds, 1 to 4 each show a specific toast, and every non-zero value also falls
            // through to the generic failure and authFailure.
            if (data.length >= 7) {
                boolean flag = false;
                switch (data[0]) {
                    case 0x00:
                        flag = true;
                        break;
                    case 0x01:
                        ToastUtil.showErrorToast(getActivity(), "鉴权码错误", ToastUtil.Position.MID);
                        break;
                    case 0x02:
                        ToastUtil.showErrorToast(getActivity(), "鉴权码过期", ToastUtil.Position.MID);
                        break;
                    case 0x03:
                        ToastUtil.showErrorToast(getActivity(), "需要新的鉴权码", ToastUtil.Position.MID);
                        break;
                    case 0x04:
                        ToastUtil.showErrorToast(getActivity(), "钥匙列表已满", ToastUtil.Position.MID);
                        break;
                }
                if (flag) {
                    authOK();

                    /**
                     * 授权结束之后，同步钥匙列表
                     * */
                    ActivatesBluetoothDevice.syncWhiteLists(getActivity(), mDevice, mDevice.getIsBind()==20, mDevice.getAuthStatus() == 1,false);
                } else {
                    ToastUtil.showErrorToast(getActivity(), "鉴权失败", ToastUtil.Position.MID);
                    authFailure();
                }
            } else {
                ToastUtil.showErrorToast(getActivity(), "鉴权失败", ToastUtil.Position.MID);
                authFailure();
            }
        } else if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {

            BLEDataProtocol protocol = new BLEDataProtocol(data);
            // Only index 10 is checked here, and a first payload byte of 1 means key sync failed;
            // an empty payload shows the data-error toast instead.
            if (protocol.getOrg().length > 0) {
                switch (protocol.getIndex()) {
                    case 10:
                        if (protocol.getOrg()[0] == 0x01) {
                            ToastUtil.showErrorToast(getActivity(), "钥匙同步失败", ToastUtil.Position.MID);
                        }
                        break;
                }
            } else {
                ToastUtil.showErrorToast(getActivity(), "数据异常", ToastUtil.Position.MID);
            }

        }

        // Reached for every UUID, including after an auth failure has started the reconnect.
        parseBLE_MCU(extras, data);
    }

    protected abstract void parseBLE_MCU(Bundle parms, byte[] data);

    protected abstract void authOK();

    @Override
    public void needEnableBT() {
        //如果蓝牙没有开启，请求开启
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // 385 is the request code that onActivityResult checks for.
        getActivity().startActivityForResult(enableBtIntent, 385);
    }

    @Override
    public void bluetoothUnAvailable() {
        needEnableBT();
    }

    @Override
    public void onStopConnect() {

    }

    /**
     * No-op here, so the status strings passed by the callbacks have no visible effect unless a
     * subclass overrides this.
     */
    public void setStatus(CharSequence charSequence) {

    }

    protected abstract void connect();

    protected abstract void notConnected();


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from the enable-Bluetooth request retries connect; any other result leaves the
        // fragment disconnected with an error toast.
        if (requestCode == 385) {
            if (resultCode == Activity.RESULT_OK) {
                connect();
            } else {
                setStatus("蓝牙未启用");
                setRefreshing(false);
                ToastUtil.showErrorToast(getActivity(), "蓝牙未启用", ToastUtil.Position.TOP);
            }
        }
    }

}
