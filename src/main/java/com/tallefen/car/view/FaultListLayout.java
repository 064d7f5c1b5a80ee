/*
 * Panel that replays a check result row by row. showCheckResult builds the fault labels and
 * counts, then a Handler adds one row per delayed message, first the passing items and then the
 * faults, reporting a running score to the delegate. After the last row it shows the done button
 * and tells the delegate how many faults were found. The handler state (index, FAULT_SIZE,
 * OK_SIZE) is shared with showCheckResult, which resets it before posting the first message.
 * hideFaultListLayout fades the panel out and clears the rows.
 */
package com.tallefen.car.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tallefen.car.R;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.model.Failure;

import java.util.ArrayList;

public class FaultListLayout extends LinearLayout {
    Button btn_done, btn_send_fault;
    FaultListLayoutDelegate delegate;
    ArrayList<String> faultList;
    LinearLayout layout_fault_item_parent;
    ElectricCar mElectricCar;
    int animationTime;
    /**
     * index walks the ok items, then the faults, then one final step; it ends one past that step,
     * so later messages fall through every branch.
     */
    int index = 0, FAULT_SIZE, OK_SIZE;
    // adds one result row per message: first the ok items, then the faults, then finishes
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (index < OK_SIZE) {
                // Each row is inserted at position 0, so the newest row is on top and the list
                // ends up in reverse order.
                FaultItemView mFaultItemView = (FaultItemView) LayoutInflater.from(getContext()).inflate(R.layout.widget_fault_item, layout_fault_item_parent, false);
                mFaultItemView.setFault(true, mElectricCar.getOkList().get(index));
                layout_fault_item_parent.addView(mFaultItemView, 0);
                mHandler.sendEmptyMessageDelayed(0, animationTime);
                index++;
            } else if (index < FAULT_SIZE + OK_SIZE) {
                // With animationTime 0, every fault step reports the final score (6 - FAULT_SIZE)
                // * 100 / 6. Otherwise the score drops once per fault, e.g. with two faults it is
                // 83 and then 66 by integer division.
                if (delegate != null)
                    if (animationTime == 0) {
                        delegate.setScore((6 - FAULT_SIZE) * 100 / 6);
                    } else
                        delegate.setScore((6 - (index - OK_SIZE + 1)) * 100 / 6);
                FaultItemView mFaultItemView = (FaultItemView) LayoutInflater.from(getContext()).inflate(R.layout.widget_fault_item, layout_fault_item_parent, false);
                mFaultItemView.setFault(false, faultList.get(index - OK_SIZE));
                layout_fault_item_parent.addView(mFaultItemView, 0);
                mHandler.sendEmptyMessageDelayed(0, animationTime);
                index++;
            } else if (index == FAULT_SIZE + OK_SIZE) {
                // With no faults no score was reported above, so 100 is sent here.
                if (delegate != null && FAULT_SIZE == 0) {
                    delegate.setScore(100);
                }
                finishCheck();
                // Pushes index past the end so that a stray message does nothing more.
                index++;
            }
        }
    };

    public FaultListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the send-fault row hidden, shows the done row and hands the fault count to the
     * delegate.
     */
    final void finishCheck() {
        if (mElectricCar != null && mElectricCar.getFailureList() != null && mElectricCar.getFailureList().size() > 0) {
            ((ViewGroup) btn_send_fault.getParent()).setVisibility(GONE);
        } else {
            ((ViewGroup) btn_send_fault.getParent()).setVisibility(GONE);
        }
        ((ViewGroup) btn_done.getParent()).setVisibility(VISIBLE);

        if (delegate != null) {
            delegate.finishCheck(FAULT_SIZE);
        }
    }

    public FaultListLayoutDelegate getDelegate() {
        return delegate;
    }

    public void hideFaultListLayout() {
        // Fades out, then removes the panel from layout and clears the rows and both button rows,
        // so the next showCheckResult starts empty.
        animate().alpha(0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(GONE);
                layout_fault_item_parent.removeAllViews();
                ((ViewGroup) btn_send_fault.getParent()).setVisibility(GONE);
                ((ViewGroup) btn_done.getParent()).setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layout_fault_item_parent = (LinearLayout) findViewById(R.id.layout_fault_item_parent);
        btn_send_fault = (Button) findViewById(R.id.btn_send_fault);
        btn_done = (Button) findViewById(R.id.btn_done);
        // Starts hidden and transparent until showCheckResult makes it visible.
        setAlpha(0);
        setVisibility(GONE);
        ((ViewGroup) btn_send_fault.getParent()).setVisibility(GONE);
        ((ViewGroup) btn_done.getParent()).setVisibility(GONE);
    }

    public void setDelegate(FaultListLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * animationTime is both the delay between rows and the switch for the score steps; 0 skips the
     * ok rows entirely because OK_SIZE stays 0.
     */
    public void showCheckResult(ElectricCar mElectricCar, int animationTime) {
        this.mElectricCar = mElectricCar;
        this.animationTime = animationTime;
        showFaultListLayout();
        index = 0;
        FAULT_SIZE = OK_SIZE = 0;
        // A null failure list leaves FAULT_SIZE at 0, so faultList is never read.
        if (this.mElectricCar.getFailureList() != null) {
            faultList = new ArrayList<String>();
            FAULT_SIZE = mElectricCar.getFailureList().size();

            for (Failure mFailure : mElectricCar.getFailureList()) {
                StringBuilder builder = new StringBuilder();
                if (mFailure.getIssuesList() != null && mFailure.getIssuesList().size() > 0) {
                    builder.append("[");
                    int i = 0;
                    for (String mIssues : mFailure.getIssuesList()) {
                        if (i != 0)
                            builder.append(",");
                        builder.append(mIssues);
                        i++;
                    }
                    builder.append("]");
                }
                // The label is the category, then 故障, then the issues in brackets joined by
                // commas; e.g. issues a and b add [a,b], and no issues add nothing.
                faultList.add(mFailure.getCategory() + "故障" + builder);
            }
        }
        if (this.mElectricCar.getOkList() != null) {
            if (animationTime != 0)
                OK_SIZE = this.mElectricCar.getOkList().size();
        }
        // Old rows are cleared before the first message, which arrives after animationTime.
        layout_fault_item_parent.removeAllViews();
        mHandler.sendEmptyMessageDelayed(0, this.animationTime);
    }


    public void showFaultListLayout() {
        setVisibility(VISIBLE);
        setAlpha(1f);
    }

    /**
     * setScore receives the running percent; finishCheck receives the number of faults once all
     * rows are shown.
     */
    public interface FaultListLayoutDelegate {
        void setScore(int score);

        void finishCheck(int faultSize);
    }
}
