/*
 * Runs a gesture-password setup screen as a four-step state machine held in step. Step 1 takes a
 * first drawing, step 2 shows it for review, step 3 takes a second drawing, and step 4 reports
 * whether the two drawings match. Pattern callbacks and button clicks change step and then call
 * updateView, which sets buttons, tips and pattern input for that step. When the user completes a
 * matched pattern, the pattern string is hex-encoded and sent with the phone-number extra in an
 * add_lock request. AddLockResponseHandler parses the reply and SetLockResponseHandler acts on it
 * with the same lock value.
 */
package com.galnobex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockSetupActivity extends AppCompatActivity implements
        View.OnClickListener, LockPatternView.OnPatternListener {
    private static final String TAG = LockSetupActivity.class.getSimpleName();

    /**
     * Step 1 is the first drawing, 2 is the first pattern accepted, 3 is the redraw, and 4 is
     * after the redraw, where confirm tells whether the drawings matched.
     */
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;
    private LockPatternView lockPatternView;
    private Button leftButton, rightButton;
    private Button rightButtonUnabled;

    private TextView inputTips;
    private int step;
    /**
     * Copy of the first accepted pattern. While it is null, onPatternDetected treats a drawing as
     * the first one; otherwise it compares the drawing against this copy.
     */
    private List<LockPatternView.Cell> choosePattern;
    /**
     * Set by onPatternDetected after the second drawing; in step 4 it decides whether the complete
     * button is enabled.
     */
    private boolean confirm = false;
    private StepView stepView;
    BaseJsonHttpResponseHandler<UEListBean> getUEListListener = new UEListResponseHandler(this);

    /**
     * Must run after every change of step. The two right buttons swap visibility so that the
     * disabled placeholder shows whenever the real button has nothing to do.
     */
    private void updateView() {
        switch (step) {
            case STEP_1:
                leftButton.setText(R.string.clear_password);
                rightButton.setText("");
                rightButton.setEnabled(false);
                rightButton.setVisibility(View.GONE);
                rightButtonUnabled.setVisibility(View.VISIBLE);
                // Dropping the stored pattern here makes the next detected drawing count as a
                // first entry again, for example after the user chooses to redo from step 2.
                choosePattern = null;
                confirm = false;
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                break;
            case STEP_2:
                leftButton.setText(R.string.setup_lock_title);
                rightButtonUnabled.setVisibility(View.GONE);
                rightButton.setText(R.string.next_step);
                rightButton.setEnabled(true);
                rightButton.setVisibility(View.VISIBLE);
                // Input is frozen so the first pattern stays on screen while the user picks next
                // step or redo.
                lockPatternView.disableInput();
                break;
            case STEP_3:
                inputTips.setText("请再次输入手势密码");
                leftButton.setText(R.string.clear_password);
                rightButton.setVisibility(View.GONE);
                rightButtonUnabled.setVisibility(View.VISIBLE);
                rightButton.setText("");
                rightButton.setEnabled(false);
                // The view is cleared so the confirming drawing starts from an empty grid.
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                break;
            case STEP_4:
                leftButton.setText(R.string.clear_password);
                if (confirm) {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButtonUnabled.setVisibility(View.GONE);
                    rightButton.setText(R.string.complete);
                    rightButton.setEnabled(true);
                    lockPatternView.disableInput();
                } else {
                    rightButton.setText("");
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    lockPatternView.enableInput();
                    rightButton.setEnabled(false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Result code returned when the user navigates up from a registration flow, marked by a true
     * IS_REGISTER extra.
     */
    public static final int RESULT_BACK = 11;

    @Override
    public boolean onSupportNavigateUp() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("IS_REGISTER"))
            this.setResult(RESULT_BACK);
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 1000 is passed on as this screen's own OK result and
        // closes it; every other combination is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1000:
                        setResult(RESULT_OK);
                        finish();
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_setup_lock);

        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);

        leftButton = (Button) findViewById(R.id.left_btn);
        rightButtonUnabled = (Button) findViewById(R.id.right_btn_un);
        rightButton = (Button) findViewById(R.id.right_btn);
        inputTips = (TextView) findViewById(R.id.input_tips);

        stepView = (StepView) findViewById(R.id.step);
        // The step indicator appears only when KEY_PSW_TYPE is 1, where it shows step 3 of 3; a
        // missing extra reads as 999 and hides it.
        if (getIntent().getIntExtra("KEY_PSW_TYPE", 999) == 1) {
            stepView.setVisibility(View.VISIBLE);
            stepView.setStepCounts(3);
            stepView.showStep(3);
        } else
            stepView.setVisibility(View.GONE);

        // Setup always begins at the first drawing, which also resets choosePattern and confirm
        // through updateView.
        step = STEP_1;
        updateView();

        setTitle("手势密码设置");

    }

    @Override
    public void onClick(View item) {
        switch (item.getId()) {
            case R.id.left_btn:
                // The left button closes the screen except in step 2, where it acts as redo and
                // returns to the first drawing.
                if (step == STEP_1 || step == STEP_3 || step == STEP_4) {
                    finish();
                } else if (step == STEP_2) {
                    step = STEP_1;
                    updateView();
                }
                break;

            case R.id.right_btn:
                // The right button moves from review to redraw in step 2. In step 4, updateView
                // enables it only when confirm is true, so choosePattern holds the matched pattern
                // when it is submitted.
                if (step == STEP_2) {
                    step = STEP_3;
                    updateView();
                } else if (step == STEP_4) {

                    // The pattern string is encoded as hex of its platform-default-charset bytes,
                    // and that hex text is what is sent and later saved.
                    String lockValue = LockPatternView
                            .patternToString(choosePattern);
                    lockValue = CHexConver.byte2HexStr(lockValue.getBytes(),
                            lockValue.getBytes().length);

                    String phoneNum = null;
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        phoneNum = bundle
                                .getString("phoneNum");
                        bundle.getBoolean("KEY_LOCK_FROM_LOGIN",
                                false);
                    }

                    String todo = bundle != null ? bundle.getString("PJC") : null;
                    if (todo != null && todo.equals("FA")) {
                    }

                    // The request path carries the phone number, a literal 0, and the hex lock
                    // value separated by pipes; SetLockResponseHandler receives the same value so
                    // it can store it on success.
                    CGAppClientBase.get(LockSetupActivity.this,
                            "add_lock?i=" + phoneNum + "|0|" + lockValue, null,
                            new AddLockResponseHandler(LockSetupActivity.this,
                                    new SetLockResponseHandler(
                                            LockSetupActivity.this, lockValue)));

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        Logger.d("onPatternCellAdded");
    }

    @Override
    public void onPatternCleared() {
        Logger.d("onPatternCleared");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        Logger.d("onPatternDetected");
        // A drawing of fewer than four cells is rejected with a toast and the wrong display, and
        // the step stays unchanged, so the user simply draws again.
        if (pattern.size() < 4) {
            ToastUtil.showInfoToast(LockSetupActivity.this, getResources().getString(R.string.pattern_password_less_digits), ToastUtil.Position.BTM);
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        } else if (choosePattern == null) {
            // The detected list is copied rather than kept, so later changes to the view's list
            // cannot alter the stored first pattern.
            choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
            step = STEP_2;
            updateView();
        } else {
            // List equality compares cells pairwise in order, so the same cells drawn in a
            // different order count as a mismatch.
            if (choosePattern.equals(pattern)) {
                confirm = true;
            } else {
                confirm = false;
                ToastUtil.showInfoToast(LockSetupActivity.this, "密码不一致，请重新输入", ToastUtil.Position.BTM);
                lockPatternView.clearPattern();
            }
            step = STEP_4;
            updateView();
        }
    }

    @Override
    public void onPatternStart() {
        Logger.d("onPatternStart");
    }
}
