package com.tallefen.car.activity;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;

/**
 * Per-frame listener for the range animation from setShenYuLicheng. It replaces the number between
 * the character 驶 and the last two characters of the shared builder with the animated value, then
 * sets the text. The range is found again each frame because the digit count can change, say from
 * 120 to 95.
 */
class MileageTextUpdater implements ValueAnimator.AnimatorUpdateListener {
    final DeviceDetail detail;
    final SpannableStringBuilder builder;

    MileageTextUpdater(DeviceDetail detail, SpannableStringBuilder builder) {
        this.detail = detail;
        this.builder = builder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        String percentage = builder.toString();
        builder.replace(percentage.indexOf("驶") + 1, percentage.length()-2,
                value + "");
        detail.shengyu_licheng.setText(builder);
    }
}
