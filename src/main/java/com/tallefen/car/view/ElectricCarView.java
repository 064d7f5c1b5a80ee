/*
 * Dashboard panel that formats a car's temperature, current, voltage and total distance into text
 * views, and converts a wheel period into a speed. Distance and speed both use LUNJING and
 * JIDUISHU, which are read from preferences when the view is built, together with an approximate
 * pi. bindView fills all four readings at once, and the light and night methods recolour both
 * values and titles.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.util.PreferenceUtils;

public class ElectricCarView extends LinearLayout {

    public static final double MAX_48_LICHENG = 55d;
    public static final double MAX_60_LICHENG = 80d;
    public static final double MAX_DIANYA = 55.2;
    TextView tv_wendu, tv_dianliu, tv_tv_dianya, tv_licheng;
    TextView tv_wenduTitle, tv_dianliuTitle, tv_tv_dianyaTitle, tv_lichengTitle;
    LinearLayout container;
    /**
     * Rounded pi shared by the distance and speed formulas.
     */
    static double pi = 3.14;
    public float LUNJING = 14f;
    public float JIDUISHU = 23f;

    public ElectricCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, so a later preference change only applies to views created afterwards;
        // the fields are public and can also be set directly.
        LUNJING = PreferenceUtils.getPrefFloat(context, "KEY_LUNJING", 14f);
        JIDUISHU = PreferenceUtils.getPrefFloat(context, "KEY_JIDUISHU", 23f);
    }

    private void setDianliu(float dianliu) {
        // Negative current is shown as 0.
        if (dianliu < 0)
            dianliu = 0;
        // String.format uses the default locale, so the decimal separator may be a comma.
        tv_dianliu.setText("" + String.format("%.1f", dianliu));
    }

    // distance in km from the odometer count, the wheel diameter in inches and the pole pairs
    private void setLicheng(double parseDouble) {
        // Evaluated left to right: count times 100 over JIDUISHU, times the circumference in
        // metres, over 1000. With the defaults, 2300 gives 10000 turns of 1.1166 m, about 11.17,
        // shown as 11.
        double licheng = parseDouble * 100 / JIDUISHU *
                LUNJING * pi * 0.0254 / 1000;
        tv_licheng.setText(String.format("%.0f", licheng));
    }

    private void setWendu(float wendu) {
        // The raw value is divided by 100, e.g. 2550 shows 26 because %.0f rounds half up.
        tv_wendu.setText(String.format("%.0f", wendu / 100));
    }

    /**
     * Needs onFinishInflate to have run so that the text views exist.
     */
    public void bindView(ElectricCar fordCar) {
        setWendu(fordCar.getTemperature());
        setDianliu(fordCar.getElectricCurrent());
        setLicheng(fordCar.getTotalODO());
        setTvDianya(fordCar.getVoltage());
    }

    public LinearLayout getContainer() {
        return container;
    }

    public double getSpeed(double cycTime) {
        // A zero period returns 0 instead of dividing by zero; with the defaults, cycTime 100
        // gives 1.1166 × 36,000,000 / 2300 / 1000 ≈ 17.48.
        return cycTime != 0 ? LUNJING * 0.0254 * pi * 3600 * 10000 / (JIDUISHU * cycTime) / 1000 : cycTime;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_wendu = (TextView) findViewById(R.id.tv_wendu);
        tv_dianliu = (TextView) findViewById(R.id.tv_dianliu);
        tv_tv_dianya = (TextView) findViewById(R.id.tv_dianya);
        tv_licheng = (TextView) findViewById(R.id.tv_licheng);

        tv_wenduTitle = (TextView) findViewById(R.id.tv_wenduTitle);
        tv_dianliuTitle = (TextView) findViewById(R.id.tv_dianliuTitle);
        tv_tv_dianyaTitle = (TextView) findViewById(R.id.tv_dianyaTitle);
        tv_lichengTitle = (TextView) findViewById(R.id.tv_lichengTitle);
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    /**
     * Light mode colours values and titles black; setNightModel is the white counterpart.
     */
    public void setLightModel() {
        tv_wendu.setTextColor(getResources().getColor(R.color.text_black));
        tv_dianliu.setTextColor(getResources().getColor(R.color.text_black));
        tv_tv_dianya.setTextColor(getResources().getColor(R.color.text_black));
        tv_licheng.setTextColor(getResources().getColor(R.color.text_black));

        tv_wenduTitle.setTextColor(getResources().getColor(R.color.text_black));
        tv_dianliuTitle.setTextColor(getResources().getColor(R.color.text_black));
        tv_tv_dianyaTitle.setTextColor(getResources().getColor(R.color.text_black));
        tv_lichengTitle.setTextColor(getResources().getColor(R.color.text_black));
    }

    public void setNightModel() {
        tv_wendu.setTextColor(getResources().getColor(R.color.text_white));
        tv_dianliu.setTextColor(getResources().getColor(R.color.text_white));
        tv_tv_dianya.setTextColor(getResources().getColor(R.color.text_white));
        tv_licheng.setTextColor(getResources().getColor(R.color.text_white));

        tv_wenduTitle.setTextColor(getResources().getColor(R.color.text_white));
        tv_dianliuTitle.setTextColor(getResources().getColor(R.color.text_white));
        tv_tv_dianyaTitle.setTextColor(getResources().getColor(R.color.text_white));
        tv_lichengTitle.setTextColor(getResources().getColor(R.color.text_white));
    }


    public void setTvDianya(float dianya) {
        tv_tv_dianya.setText("" + String.format("%.1f", dianya));
    }
}
