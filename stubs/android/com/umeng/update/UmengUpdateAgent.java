// Stand-in for the Umeng update SDK's UmengUpdateAgent, which is not served here.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * No update server is reachable, so every check tells the listener, on the main thread, that
 * there is no update.
 */
public class UmengUpdateAgent {
    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;

    /** Every check answers at once without the network, so the network kind does not matter. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    /** No update is ever found, so there is never a dialog to pop up by itself. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = updateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(UpdateStatus.No, null);
            }
        });
    }

    /** Offers the update; the chosen button goes to the dialog listener. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogListener == null) {
                    return;
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialogListener.onClick(UpdateStatus.Update);
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    dialogListener.onClick(UpdateStatus.Ignore);
                } else {
                    dialogListener.onClick(UpdateStatus.NotNow);
                }
            }
        };
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setPositiveButton("立即更新", onClick)
                .setNeutralButton("忽略该版", onClick)
                .setNegativeButton("以后再说", onClick)
                .show();
    }
}
