/*
 * Drives a self-check screen made of a score gauge and a fault list, and acts as the delegate for
 * both. The device under check comes from the host activity's intent in onCreate, and its spirit
 * serial number addresses each Bluetooth request here. A real check sends a self-test request over
 * the shared Bluetooth connection, while test mode shows the stored car directly. When a check
 * finishes, the gauge is finalized and an EventBus event is posted according to the conclusion.
 */
package com.tallefen.car.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallefen.car.R;
import com.tallefen.car.activity.FaultActivity;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.CheckScoreLayout;
import com.tallefen.car.view.FaultListLayout;

import de.greenrobot.event.EventBus;

public class FaultFragment extends Fragment implements CheckScoreLayout.CheckScoreLayoutDelegate, FaultListLayout.FaultListLayoutDelegate {
    CheckScoreLayout mCheckScoreLayout;
    FaultListLayout mFaultListLayout;
    /**
     * Volatile so a write made on one thread is seen by reads on another.
     */
    volatile ElectricCar mElectricCar;  //电动车信息
    CGDevice mDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = (CGDevice) getActivity().getIntent().getSerializableExtra("CarWizardMessageObj");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_fault, container, false);
        mCheckScoreLayout = (CheckScoreLayout) v.findViewById(R.id.checkScoreLayout);
        mCheckScoreLayout.setDelegate(this);
        mFaultListLayout = (FaultListLayout) v.findViewById(R.id.faultListLayout);
        mFaultListLayout.setDelegate(this);
        // Posting to a Handler on the current looper runs the initial score of 100 after
        // onCreateView has returned, with a duration of 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCheckScoreLayout.setScore(100, 0);
            }
        }, 0);
        return v;
    }

    public void CheckScoreLayoutOnClick(ElectricCar electricCar) {
        // Stored first because sendCheckCommand reads mElectricCar in test mode.
        mElectricCar = electricCar;
        mCheckScoreLayout.onClick(null);
    }

    /**
     * 完成一次自检
     */
    @Override
    public void finishCheck(int conclusion){
        mCheckScoreLayout.finishCheck();

        // Only a conclusion of exactly zero posts event 6; every other value, negative or
        // positive, posts event 7.
        if( conclusion == 0) {
            EventBus.getDefault().post(new MyEvent(6));
        } else {
            EventBus.getDefault().post(new MyEvent(7));
        }
    }

    /**
     * Sets the gauge to 100 and then at once calls done(), which resets the gauge and hides the
     * fault list.
     */
    public void done100(){
        setScore(100);
        done();
    }

    @Override
    public void setScore(int score) {
        int animateDuration = 500;
        mCheckScoreLayout.setScore(score, animateDuration);
    }

    public void showCheckResult(ElectricCar car, int index) {
        int animateDuration = 500;
        mFaultListLayout.showCheckResult(car, animateDuration);
    }

    public void done() {
        mCheckScoreLayout.reset();
        mFaultListLayout.hideFaultListLayout();
    }

    @Override
    public void sendCheckCommand(boolean isTest) {

        if (isTest) {
            mFaultListLayout.showCheckResult(mElectricCar, 0);
        } else {
            // Nothing is queued while the connection is down; only a toast appears, so the check
            // must be started again.
            if (BluetoothProxy.getInstance().isConnected()) {
                BTProtocol.requestSelfTest(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn());
            } else {
                ToastUtil.showInfoToast(getActivity(), "蓝牙连接中...", ToastUtil.Position.MID);
            }

        }
    }

    @Override
    public boolean isLock() {
        // Returns true in two cases, each with a toast: when the lock status has not arrived yet,
        // in which case a status request is also sent, and when the car is locked. Returns false
        // only when the status is known and the car is unlocked.
        if(!((FaultActivity)getActivity()).getLockStatus){
            ToastUtil.showInfoToast(getActivity(), "正在获取锁车状态，请稍等", ToastUtil.Position.TOP);
            BTProtocol.requestStatus(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
            return true;
        }

        if (((FaultActivity)getActivity()).isLock) {
            ToastUtil.showInfoToast(getActivity(), "请先解锁后再进行自检", ToastUtil.Position.TOP);
            return true;
        }

        return false;
    }


}
