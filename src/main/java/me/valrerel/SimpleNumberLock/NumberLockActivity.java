/*
 * Lets the user either set a number lock or unlock with the stored one, chosen by the boolean
 * "unlock" intent extra that the fragment reads. In setting mode the entered digits arrive through
 * onClick, which sends them with the phone number to the add_lock endpoint. On state 0 it saves
 * them locally and then either finishes with RESULT_OK or moves on to RealNameActivity under
 * request code 1000. In unlock mode the stored password is handed to the lock view, which reports
 * a match or a mismatch. onActivityResult closes this screen after RealNameActivity succeeds or
 * after FindPSWActivity, started with request code 5, returns.
 */
package me.valrerel.SimpleNumberLock;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.tallefen.car.activity.FindPSWActivity;
import com.tallefen.car.activity.RealNameActivity;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.custom.JsonHttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import org.apache.http.Header;

import java.util.LinkedList;

public class NumberLockActivity extends AppCompatActivity {

    /**
     * Device passed in under the extra "CarWizardMessageObj"; null when the intent does not carry
     * it.
     */
    CGDevice mDevice;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the RealNameActivity step started after a successful lock setup, and its
        // success is passed on to this activity's caller.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 1000:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
        // Request 5 finishes whatever the result code, so coming back from the forgot-password
        // screen always leaves the lock screen.
        if (requestCode == 5){
            finish();
        }
    }

    public void onClick(View view){
        // The clicked view's tag must be a LinkedList<Integer>, or the cast throws
        // ClassCastException; its entries are joined in order, so [1, 2, 3, 4] becomes "1234".
        LinkedList<Integer> inputList = (LinkedList<Integer>) view.getTag();
        StringBuilder stringBuilder = new StringBuilder();
        for (Integer i : inputList) {
            stringBuilder.append(i);
        }
        Logger.d(stringBuilder.toString());
        // Reads "phoneNum" and "KEY_LOCK_FROM_LOGIN" from the launching intent; fromLogin is false
        // when the key is absent.
        Bundle b = getIntent().getExtras();
        final String lockPWD = stringBuilder.toString();
        final String phoneNum = b.getString("phoneNum");
        final boolean fromLogin = b.getBoolean("KEY_LOCK_FROM_LOGIN", false);
                // Builds the query by plain concatenation, so phone "p" and digits "1234" give
                // "add_lock?i=p|1|1234".
                CGAppClientBase.get(this, "add_lock?i=" + phoneNum + "|1|" + lockPWD, null,
                        new JsonHttpResponseHandler<BaseResponse>(new HttpResponseHandler<BaseResponse>() {
                            // One dialog per request: it is shown in onStart and dismissed in both
                            // outcomes, with a null check in case onStart did not run.
                            ProgressDialog mProgressDialog;

                            @Override
                            public void onStart() {
                                mProgressDialog = ProgressDialog.show(NumberLockActivity.this, "", "设置中...");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, BaseResponse response) {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                // A null parsed body gets a generic failure toast; a body without
                                // a message shows nothing.
                                if (response == null) {
                                    ToastUtil.showInfoToast(getApplicationContext(), "设置数字密码失败！", ToastUtil.Position.TOP);
                                } else {
                                    if (response.getMessage() != null) {
                                        ToastUtil.showInfoToast(getApplicationContext(), response.getMessage(), ToastUtil.Position.TOP);
                                    }
                                }

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String s, BaseResponse response) {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                if (response == null) {
                                    ToastUtil.showInfoToast(getApplicationContext(), getResources().getString(R.string.result_parse_error), ToastUtil.Position.TOP);
                                } else {
                                    // Only state 0 counts as success; any other state is treated
                                    // as a server-side rejection.
                                    if (response.getState() == 0) {
                                        // The password is stored locally only after the server has
                                        // accepted it, so local and server values stay in step.
                                        PreferenceUtils.saveLockPSW(NumberLockActivity.this, 1, lockPWD);
                                        // Coming from login ends here with RESULT_OK; otherwise
                                        // the registration flow continues to real-name
                                        // verification.
                                        if (fromLogin) {
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setClass(NumberLockActivity.this, RealNameActivity.class);
                                            intent.putExtra("phoneNum", phoneNum);
                                            intent.putExtra("KEY_FROM_REGISTER", true);
                                            // Request code 1000 is matched in onActivityResult,
                                            // which finishes this screen once that step returns
                                            // RESULT_OK.
                                            startActivityForResult(intent, 1000);
                                        }
                                    } else {
                                        // A rejection with no message leaves the user without
                                        // feedback beyond the dismissed dialog.
                                        if (response.getMessage() != null) {
                                            ToastUtil.showInfoToast(getApplicationContext(), response.getMessage(), ToastUtil.Position.TOP);
                                        }
                                    }
                                }
                            }
                        }) {
                            @Override
                            protected BaseResponse parseResponse(String s, boolean b) {
                                // Turns the raw response text into a BaseResponse for the
                                // callbacks above.
                                return GsonTools.getPerson(s, BaseResponse.class);

                            }
                        });

    }

    /**
     * Handler for a device-list response: it stores the devices in the local database and then
     * closes this screen with RESULT_OK.
     */
    BaseJsonHttpResponseHandler<UEListBean> getUEListListener = new BaseJsonHttpResponseHandler<UEListBean>() {

        ProgressDialog mProgressDialog;

        @Override
        public void onStart() {
            mProgressDialog = ProgressDialog.show(NumberLockActivity.this, "", "添加中...");
        }

        @Override
        public void onFailure(int i, Header[] headers, Throwable throwable, String s, UEListBean message) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Uses the server's message when one was parsed; otherwise it falls back to the
            // generic add-device error string.
            if (message == null || message.getMessage() == null)
                ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.add_device_error_hint), ToastUtil.Position.TOP);
            else
                ToastUtil.showErrorToast(getApplicationContext(), message.getMessage(), ToastUtil.Position.TOP);
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s, UEListBean ueListBean) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // A null bean skips the save, but the activity still finishes with RESULT_OK below.
            if (ueListBean != null) {
                ueListBean.saveInDB(getApplicationContext());
            }
            NumberLockActivity.this.setResult(RESULT_OK);
            finish();

        }

        @Override
        protected UEListBean parseResponse(String s, boolean b) {
            UEListBean person = GsonTools.getPerson(s, UEListBean.class);
            // The table is rewritten only when the body parses and carries a non-null data list.
            if (person != null && person.getData() != null) {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplicationContext(), "CGApp-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                try {
                    DaoMaster daoMaster = new DaoMaster(db);
                    DaoSession daoSession = daoMaster.newSession();
                    CGDeviceDao cgDeviceDao = daoSession.getCgDeviceDao();
                    // deleteAll followed by insertInTx leaves the table holding just the returned
                    // devices; an exception is only printed, and the parsed object is still
                    // returned.
                    cgDeviceDao.deleteAll();
                    cgDeviceDao.insertInTx(person.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally so the database is released even when the write fails.
                    if (db != null) {
                        db.close();
                    }
                }
            }
            return person;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_main);
        // Adds the fragment only on first creation, because on recreation the fragment manager
        // restores the existing one and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        private SimpleNumberLockView lockView;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_number_lock, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            lockView = (SimpleNumberLockView) view.findViewById(R.id.lock);
            // The "unlock" extra picks the mode: true verifies the stored password, and false (the
            // default) sets a new one.
            if (getActivity().getIntent().getBooleanExtra("unlock", false)) {
                view.findViewById(R.id.tv_forget_psw).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_forget_psw).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Started through the activity so that the result reaches
                        // NumberLockActivity.onActivityResult under request code 5.
                        getActivity().startActivityForResult(new Intent(getActivity(), FindPSWActivity.class), 5);
                    }
                });
                getActivity().setTitle("数字解锁]");
                String psw = PreferenceUtils.getNumberLock(getActivity());
                // Only the first four characters of the stored lock are used, each parsed as one
                // digit, so "5831" becomes [5, 8, 3, 1].
                if (psw.length() >= 4) {
                    LinkedList<Integer> list = new LinkedList<>();
                    list.add(Integer.parseInt("" + psw.charAt(0)));
                    list.add(Integer.parseInt("" + psw.charAt(1)));
                    list.add(Integer.parseInt("" + psw.charAt(2)));
                    list.add(Integer.parseInt("" + psw.charAt(3)));
                    // The lock view compares the entered digits with this list and calls back
                    // onSuccess or onFailed.
                    lockView.setPassword(list, new SimpleNumberLockView.OnFinishListener() {
                        @Override
                        public void onSuccess() {
                            getActivity().setResult(RESULT_OK);
                            getActivity().finish();
                        }

                        @Override
                        public void onFailed() {
                            Toast.makeText(getActivity(), "数字密码不对", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // With fewer than four stored characters there is nothing to check against, so
                    // the screen closes without setting a result and the caller gets
                    // RESULT_CANCELED.
                    getActivity().finish();
                }
            } else {
                view.findViewById(R.id.tv_forget_psw).setVisibility(View.GONE);
                getActivity().setTitle("数字密码设置");
                // In setting mode no password is preset; the entered digits are later sent to the
                // server by the activity's onClick.
                lockView.setSettingModel();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes the screen without setting a result.
        finish();
        return true;
    }
}
