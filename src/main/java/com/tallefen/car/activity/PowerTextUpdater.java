package com.tallefen.car.activity;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;

/**
 * Per-frame listener for the charge animation from setShenYuLicheng. It replaces everything from
 * index 5 up to the first % in the shared builder with the animated integer, then sets the text.
 * The five-character prefix and the % sign must stay in place, since each frame finds the range
 * from them.
 */
class PowerTextUpdater implements ValueAnimator.AnimatorUpdateListener {
    final DeviceDetail detail;
    final SpannableStringBuilder builder;

    PowerTextUpdater(DeviceDetail detail, SpannableStringBuilder builder) {
        this.detail = detail;
        this.builder = builder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        String percentage = builder.toString();
        builder.replace(5, percentage.indexOf("%"), value + "");
        detail.tv_shengyu_dianliang.setText(builder);
    }
}
