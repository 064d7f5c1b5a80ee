/*
 * Holds a reading together with a min and max and turns it into a fraction from 0 to 1; the nested
 * classes give two preset min and max pairs.
 */
package com.tallefen.car.model;

public class Battery {
    private float max;
    private float min;
    private float value;
    private float percent;

    public Battery(float min, float max, float value) {
        this.min = min;
        this.max = max;
        this.value = value;
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    /**
     * Recomputed on every call, overwriting any setPercent value. Above max gives 1, below min
     * gives 0, otherwise linear: with Battery12 (10 to 12.5) and value 11.25, 1 - 1.25/2.5 = 0.5.
     */
    public float getPercent() {
        if (value > max) {
            percent = 1.0f;
        } else if (max - value > max - min) {
            percent = 0f;
        } else {
            percent = 1.0f - (max - value) / (max - min);
        }
        return percent;
    }

    public float getValue() {
        return value;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public static final class Battery12 {
        public static final float MIN = 10.0f;
        public static final float MAX = 12.5f;
    }

    public static final class Battery16 {
        public static final float MIN = 14.5f;
        public static final float MAX = 16.5f;
    }
}
