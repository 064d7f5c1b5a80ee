/*
 * Handles JPush broadcasts by action. A new registration id is stored through PushUtils and, when
 * a stored user has a key, bound to that user on the server. A received notification has its extra
 * JSON turned into a PushMessage, written to the greenDAO database "messages-db", announced with
 * MyEvent(1) on EventBus and, for type "2", followed by a UE list refresh. An opened notification
 * is reported to JPush and starts MainActivity for a stored user or SplashActivity otherwise;
 * intents without extras are skipped whole.
 */
package com.tallefen.car.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.SplashActivity;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.MessageDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.PushMessage;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.PushUtils;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every branch reads from the extras, so an intent with none is dropped without even being
        // logged.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Logger.d("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            // Actions are matched as constant.equals(action), so a null action reaches the final
            // else and is only logged.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logger.d("[MyReceiver] 接收Registration Id : " + regId);
                //send the Registration Id to your server...
                if (!TextUtils.isEmpty(regId)) {
                    PushUtils.setBind(context, true);
                    PushUtils.setDeviceID(context, regId);
                    CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
                    if (user != null && !TextUtils.isEmpty(user.getmUserKey())) {
                        // The server call is fired and its outcome is not looked at here.
                        new CGAppClientPush().bindDevice(user.getmUserKey(), regId);
                    }
                }

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Logger.d("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                processCustomMessage(context, bundle);

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Logger.d("[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Logger.d("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);


                // Without a stored user the notification is not recorded at all.
                CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
                if (user == null) {
                    return;
                }
                String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
                final String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                if (null == extra || TextUtils.isEmpty(extra))
                    return;
                // The database is opened for this one broadcast; the finally block below closes it
                // whether storing succeeds or throws.
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "messages-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();

                try {

                    // Each optional text field falls back to an empty string: isNull is true both
                    // for a missing key and for JSON null.
                    JSONObject ext = new JSONObject(extra);
                    String sn = null;
                    if (!ext.isNull("sn")) {
                        sn = ext.getString("sn");
                    }

                    if (sn == null) {
                        sn = "";
                    }

                    String type = "";
                    if (!ext.isNull("type")) {
                        type = ext.getString("type");
                    }

                    if (type == null) {
                        type = "";
                    }


                    String url = null;
                    if (!ext.isNull("url")) {
                        url = ext.getString("url");
                    }

                    if (url == null) {
                        url = "";
                    }

                    Date time = null;
                    // For alarms the time comes from the alert text: its first 16 characters,
                    // shaped like "MM月dd日 HH时mm分ss秒", get the current year prefixed and are parsed
                    // with format1. Other types use the receive time.
                    if (PushMessage.isAlarm(type)) {
                        /** 如果是警报，那么在通知内容前添加当前年份 */
                        DateFormat format = new SimpleDateFormat("yyyy年");
                        DateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
                        try {
                            // A null or short alert throws from substring and an unmatched text
                            // throws from parse; both are caught here, so time stays null and the
                            // next line uses the current time.
                            time = format1.parse(format.format(new Date()) + alert.substring(0, 16));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        if (null == time) time = new Date();
                    } else {
                        time = new Date();
                    }

                    String submitter = null;
                    if (!ext.isNull("submitter")) {
                        submitter = ext.getString("submitter");
                    }
                    if (submitter == null) {
                        submitter = "";
                    }

                    String permission = null;
                    if (!ext.isNull("permission")) {
                        permission = ext.getString("permission");
                    }

                    if (permission == null) {
                        permission = "";
                    }

                    Date etime = null;
                    if (!ext.isNull("etime")) {
                        // Unlike the alarm time, a bad etime or a non-numeric flowNum throws to
                        // the outer catch, so the whole message is dropped and nothing is stored
                        // or posted.
                        etime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ext.getString("etime"));
                    }
                    if (etime == null) {
                        etime = new Date();
                    }

                    Long flowNum = null;
                    if (!ext.isNull("flowNum")) {
                        flowNum = Long.valueOf(ext.getString("flowNum"));
                    }

                    // Notices show their "content" field when present; every other type shows the
                    // alert text.
                    String name = alert;
                    if (PushMessage.isNotice(type)) {
                        if (!ext.isNull("content")) {
                            name = ext.getString("content");
                        }
                    }

                    MessageDao dao = new DaoMaster(db).newSession().getMessageDao();

                    // The id starts null; only the update branch below fills it from the existing
                    // row.
                    PushMessage msg = new PushMessage(null, type, name, sn, url,
                            0, time, submitter, permission, etime, flowNum);
                    List<PushMessage> list = null;
                    // 只有非警报、非通知的消息才进行更新操作
                    if (!PushMessage.isAlarm(type) && !PushMessage.isNotice(type)) {
                        if (submitter != null && sn != null) {
                            list = dao.queryMsgBySubmitterAndSn(submitter, sn);
                        }
                        if (list != null && list.size() > 0) {
                            msg.setId(list.get(0).getId());
                            dao.update(msg);
                        } else {
                            dao.insert(msg);
                        }
                    } else {
                        dao.insert(msg);
                    }

                    // Posted only after the write succeeded, so subscribers that reload from the
                    // database see the new row.
                    EventBus.getDefault().post(new MyEvent(1));

                    // The UE list result is saved on success; failures and the start callback are
                    // ignored.
                    if (type != null && "2".equals(type)) {
                        CGAppClient.getUEList(context, CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey(), new HttpResponseHandler<UEListBean>() {
                            @Override
                            public void onFailure(int i, Header[] headers, Throwable throwable, String s, UEListBean ueListBean) {

                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(int i, Header[] headers, String s, UEListBean ueListBean) {
                                if (ueListBean != null)
                                    ueListBean.saveInDB(context);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null)
                        db.close();
                }

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger.d("[MyReceiver] 用户点击打开了通知");
                // Reports the open for the message id carried in the extras.
                JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

                CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
                if (user != null) {
                    Intent intentMsg = new Intent(context, MainActivity.class);
                    Bundle bd = new Bundle();
                    bd.putString("MSG", "MSG");
                    intentMsg.putExtras(bd);
                    // A receiver context is not an Activity, so Android needs
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from here.
                    intentMsg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentMsg);
                } else {
                    Intent intentStart = new Intent(context, SplashActivity.class);
                    intentStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentStart);
                }

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                // Rich push callbacks are only logged.
                Logger.d("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else {
                Logger.d("[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one "key, value" line per extra for the log. The notification id is read with
        // getInt because it is stored as an int; other keys use getString, which yields null for
        // any non-String value.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }
}
