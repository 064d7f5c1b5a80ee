/*
 * Builds the discover screen with three tappable entries, each opening another activity: adding a
 * device with a car-borrower flag set, Bluetooth key setup, and a serial-number search. The
 * Bluetooth key entry first checks that the phone supports Bluetooth Low Energy and that the local
 * database holds a device with the required bind value. If either check fails, it shows a toast
 * instead of opening setup. The host activity's title is set once that activity is created.
 */
package com.tallefen.car.activity.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallefen.car.R;
import com.tallefen.car.activity.AddDeviceActivity;
import com.tallefen.car.activity.BTKeyConfigOneActivity;
import com.tallefen.car.activity.SNSearchActivity;
import com.tallefen.car.activity.WebContentActivity;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;

import java.util.List;

public class DiscoverFragment extends Fragment {

    /**
     * Request code used when starting the Bluetooth key setup activity from the btkey entry.
     */
    public static final int REQUEST_BTKEY_CONFIG = 12;
    /**
     * Extra key that the car_cg entry sets to true in the bundle it passes to AddDeviceActivity.
     */
    public static final String IS_FROM_CAR_BORROWER = "IS_FROM_CAR_BORROWER";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_discover, container, false);

        v.findViewById(R.id.car_cg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean(IS_FROM_CAR_BORROWER,true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        v.findViewById(R.id.btkey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断手机是否为ble设备
                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    // Both checks must pass before setup opens, and the BLE check runs first, so
                    // the database is opened only on phones that support it.
                    if(haveOwnerCar()) {
                        Intent intent = new Intent(getActivity(), BTKeyConfigOneActivity.class);
                        startActivityForResult(intent,REQUEST_BTKEY_CONFIG);
                    }else {
                        ToastUtil.showInfoToast(getActivity(), "您没有自己的车", ToastUtil.Position.TOP);
                    }
                }else{
                    ToastUtil.showInfoToast(getActivity(), "当前手机不支持蓝牙4.0连接", ToastUtil.Position.TOP);
                }
            }
        });

        v.findViewById(R.id.car_borrower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickView) {
                Intent intent = new Intent(getActivity(), SNSearchActivity.class);
                startActivity(intent);
            }
        });

        return v;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("发现");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void game(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebContentActivity.class);
        intent.putExtra("TAG_TITLE", "推荐游戏");
        intent.putExtra("TAG_URL", "http://ugameold.ugame.uc.cn/index.php?action=wap&method=index&pub=WM_16249");
        startActivity(intent);
    }

    /**
     * Loads every stored CGDevice and returns true at the first one whose isBind value is 20. It
     * returns false when nothing matches, when the list is null or empty, or when anything inside
     * the try throws.
     */
    final boolean haveOwnerCar(){
        boolean isHave = false;
        // Opened outside the try, so a failure to open the database reaches the caller instead of
        // being caught; each call builds its own helper and connection.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(getActivity(), "CGApp-db", null).getWritableDatabase();
        try {
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            List<CGDevice> devices = daoSession.getCgDeviceDao().loadAll();
            if(devices != null) {
                for (CGDevice device : devices) {
                    if(device.getIsBind() == 20){
                        isHave = true;
                        break;
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        } finally {
            // Closing in finally releases the connection on the match, no-match and exception
            // paths alike.
            if(db != null)
                db.close();
        }
        return isHave;
    }
}
