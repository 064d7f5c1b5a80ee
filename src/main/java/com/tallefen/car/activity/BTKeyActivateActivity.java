/*
 * Abstract base activity for key activation that is a Bluetooth delegate only between onResume and
 * onPause. It forwards all received bytes straight to the subclass parsers, with no auth checks of
 * its own. Its setStatus finishes the activity for any status other than "已连接", so every callback
 * that reports pairing, connecting, failure or loss closes the screen. A subclass supplies
 * connect, the two parsers and the upload payload.
 */
package com.tallefen.car.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.bluetooth.BluetoothProxy.PairStatus;
import com.tallefen.car.content.BTCGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.BTDataRes;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.ToastUtil;

import org.apache.http.Header;

public abstract class BTKeyActivateActivity extends BaseActivity implements BluetoothProxy.BluetoothSPPDelegate {

    /**
     * Milliseconds; not read in this class.
     */
    public static final int SEND_INTERVAL_TIME = 300;

    protected CGDevice mDevice;


    @Override
    public void onEvent(MyEvent event) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ALLOW_ENTER is set before any result is handled, whatever the request code.
        ALLOW_ENTER = true;

        if (requestCode == 385) {
            // -1 is Activity.RESULT_OK: a granted enable request retries connect, and a refusal
            // closes the screen.
            if (resultCode == -1) {
                connect();
            } else {
                ToastUtil.showErrorToast(getApplicationContext(), "蓝牙未启用", ToastUtil.Position.MID);
                finish();
            }
        }
    }

    @Override
    protected void onActionScreenOff() {
        super.onActionScreenOff();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground, so callbacks that fire while paused are not
        // delivered here.
        BluetoothProxy.getInstance().addDelegate(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        BluetoothProxy.getInstance().removeDelegate(this);
    }

    @Override
    public void startScan(String deviceAddr) {

    }

    @Override
    public void pairingResult(BluetoothProxy.PairStatus st) {
        notConnected();
        // Each of these statuses differs from "已连接", so setStatus finishes the activity before
        // connect or the pairing toasts can matter to this screen.
        if (st == PairStatus.BOND_START) {
            setStatus("开始配对");
            ToastUtil.showInfoToast(getApplicationContext(), "开始配对", ToastUtil.Position.MID);
        } else if (st == PairStatus.BOND_OK) {
            setStatus("配对成功");
            ToastUtil.showSuccessToast(getApplicationContext(), "配对成功", ToastUtil.Position.MID);
            connect();
        } else if (st == PairStatus.BOND_FAIL) {
            setStatus("配对失败，重试中...");
            ToastUtil.showErrorToast(getApplicationContext(), "配对失败", ToastUtil.Position.MID);
            //再次连接
            connect();
        }
    }

    @Override
    public void onDeviceConnected(String sucCmd, String faileCmd) {
        // A sucCmd of "connected", or an empty one, suppresses the toast; the status is set either
        // way.
        if (!TextUtils.isEmpty(sucCmd) && !sucCmd.equals("connected"))
            ToastUtil.showSuccessToast(getApplicationContext(), "连接成功", ToastUtil.Position.MID);
        setStatus("已连接");
    }

    @Override
    public void onDeviceConnectionFailed() {
    }

    @Override
    public void onDeviceCreateFailed() {
        setStatus("连接失败");
        Toast.makeText(this, "创建蓝牙设备失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAutoConnectionStarted() {
        setStatus("连接中...");
        ToastUtil.showInfoToast(getApplicationContext(), "开始连接蓝牙设备", ToastUtil.Position.MID);
        notConnected();
    }

    @Override
    public void onNewConnection(String name, String address) {
        setStatus("连接中...");
        notConnected();
    }

    @Override
    public void notFind(String deviceAddr) {

        ToastUtil.showWarnToast(this, "没有找到爱车，请靠近车附近", ToastUtil.Position.MID);
        finish();
    }

    @Override
    public void onDeviceClosed() {
        onDeviceDisconnected();
        ToastUtil.showInfoToast(getApplicationContext(), "蓝牙被关闭了", ToastUtil.Position.MID);
    }

    @Override
    public void onDeviceDisconnected() {
        // Finishes through setStatus, then runs notConnected and lostConnect, which are empty
        // unless overridden.
        setStatus("连接丢失");
        notConnected();
        lostConnect();
    }

    protected void lostConnect() {

    }

    @Override
    public void onDeviceDisconnectedForTimeOut() {
        onDeviceDisconnected();
        ToastUtil.showWarnToast(getApplicationContext(), "没有数据传输，自动断开蓝牙连接", ToastUtil.Position.MID);

        // Uses the application context so the delayed hint can still show after
        // onDeviceDisconnected has finished the activity.
        Handler handl = new Handler();
        handl.postDelayed(new Runnable() {
            public void run() {
                ToastUtil.showInfoToast(getApplicationContext(), "下拉屏幕可以重新连接设备", ToastUtil.Position.MID);
            }
        }, 1000);


    }


    @Override
    public void onDataReceived(byte[] data, Bundle parms) {
        try {
            // Same null-Bundle split as the fragment base, but both paths go straight to the
            // subclass parsers; exceptions show a parse-error toast.
            if (parms == null)
                bt2_1Handler(data);
            else
                bleHandler(parms, data);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showErrorToast(this, "数据解析失败！", ToastUtil.Position.MID);
        }
    }

    private void bt2_1Handler(byte[] data) {


        parseMCU(data);
    }

    protected abstract void parseMCU(byte[] data);


    private void bleHandler(Bundle extras, byte[] data) {
        parseBLE_MCU(extras, data);
    }

    protected abstract void parseBLE_MCU(Bundle extras, byte[] data);

    protected abstract void authOK();


    @Override
    public void needEnableBT() {
        //如果蓝牙没有开启，请求开启
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, 385);

    }

    @Override
    public void bluetoothUnAvailable() {
        needEnableBT();
    }

    @Override
    public void onStopConnect() {

    }

    protected void executeAutoTask() {

    }

    protected void setStatus(CharSequence charSequence) {
        //这个地方自动处理蓝牙连接意外中断
        if (!"已连接".equals(charSequence)) {
            ToastUtil.showErrorToast(this, "连接已经断开", ToastUtil.Position.MID);
            finish();
        }
    }

    protected abstract void connect();

    void notConnected() {
    }

    protected abstract String createUploadData();

    protected void uploadData() {
        // createUploadData is called twice, once for this null check and once for the value sent,
        // so it must return the same data both times.
        if (createUploadData() != null) {
            // Sends with the stored user's key and the fixed type "0"; every response callback is
            // empty, so the upload's outcome is ignored.
            BTCGAppClient.upData(CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey(), "0", createUploadData(), new HttpResponseHandler<BTDataRes>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s,
                                      BTDataRes btDataRes) {
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, String
                        s, BTDataRes btDataRes) {
                }
            });
        }
    }

}
