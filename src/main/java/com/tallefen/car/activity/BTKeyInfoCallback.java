/*
 * Handles the reply to the Bluetooth key lookup started by BTKeyConfigTwoActivity. onStart shows a
 * progress dialog, and onSuccess or onFailure dismisses it before acting. A state of 0 forwards
 * the returned key data and the device to BTKeyConfigThreeActivity, and state 1 posts an EventBus
 * event. Any other state, a null reply or a failure shows a toast. The class reads the activity's
 * package-private fields directly.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tallefen.car.R;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.model.BTKeyResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

class BTKeyInfoCallback implements HttpResponseHandler<BTKeyResponse> {
    final BTKeyConfigTwoActivity activity;
    /**
     * Created in onStart and dismissed in onSuccess or onFailure, so each request relies on
     * onStart having run first.
     */
    SweetAlertDialog mProgressDialog;

    BTKeyInfoCallback(BTKeyConfigTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int arg0,
                          Header[] arg1, Throwable arg2, String arg3, BTKeyResponse resp) {
        mProgressDialog.dismiss();
        // Prefers the message from the parsed body; otherwise it falls back to the generic
        // network-error string.
        if (resp != null && resp.getMessage() != null) {
            ToastUtil.showInfoToast(activity, resp.getMessage(),
                    Position.TOP);
        } else {
            ToastUtil.showInfoToast(activity,
                    activity.getString(R.string.network_error),
                    Position.TOP);
        }
    }

    @Override
    public void onStart() {
        mProgressDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        mProgressDialog.getProgressHelper().setBarColor(
                activity.getResources().getColor(
                        R.color.baseColor));
        mProgressDialog.setTitleText("检查蓝牙钥匙");
        mProgressDialog.show();
    }

    @Override
    public void onSuccess(int arg0, Header[] arg1, String arg2,
                          BTKeyResponse result) {
        mProgressDialog.dismiss();
        if (result != null) {
            if (result.getState() == 0) {
                Intent i = new Intent(activity,
                        BTKeyConfigThreeActivity.class);
                Bundle b = new Bundle();
                // The serial stored with the key data is read from the field again and only
                // trimmed.
                result.getData().setSn(activity.btKeySn.getText().toString().trim());
                b.putSerializable(BTKeyConfigTwoActivity.BT_KEY_INFO, result.getData());
                // The device is forwarded under the same key the step-two screen read it from, so
                // the next step can read it the same way.
                b.putSerializable("CarWizardMessageObj", activity.mDevice);
                i.putExtras(b);
                // Uses CONFIG_BT_KEY_TWO so the step-two activity finishes itself when step three
                // returns RESULT_OK.
                activity.startActivityForResult(i, BTKeyConfigTwoActivity.CONFIG_BT_KEY_TWO);
            } else if (result.getState() == 1) {
                // State 1 does not navigate. It only posts MyEvent(13, 3) on the default bus.
                EventBus.getDefault().post(new MyEvent(13, 3));
            } else {
                // Any other state shows the server message when there is one, and the
                // network-error string otherwise.
                if (result.getMessage() != null) {
                    ToastUtil.showInfoToast(activity,
                            result.getMessage(), Position.TOP);
                } else {
                    ToastUtil.showInfoToast(activity,
                            activity.getString(R.string.network_error),
                            Position.TOP);
                }
            }
        } else {
            ToastUtil.showInfoToast(activity,
                    activity.getString(R.string.network_error), Position.TOP);
        }
    }
}
