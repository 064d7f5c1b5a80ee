/*
 * Holds one vehicle's latest telemetry and decodes raw byte frames into it. createElectricCar
 * reads voltage, current, temperature, speed and odometer from the first 12 bytes, then reads lock
 * and light bits and a battery percentage when the frame is long enough. setElectricCarFaultState
 * turns a fault frame into grouped Failure entries plus labels for groups without faults. Both
 * decoders create a car when given null; otherwise they overwrite and return the same instance, so
 * one object can be reused across frames. The range estimators read the stored voltage and
 * percentSpeed, and no decoder sets percentSpeed, so it must come from setPercentSpeed.
 */
package com.tallefen.car.model;

import app.akexorcist.bluetoothspp.ByteConvert;
import app.akexorcist.bluetoothspp.ByteProcess;

import com.orhanobut.logger.Logger;
import com.tallefen.car.util.CHexConver;

import java.io.Serializable;
import java.util.ArrayList;

public class ElectricCar implements Serializable {
    private float voltage; // 电池电压
    private int percentSpeed; // 百分之百的速度是35公里
    private float grade;
    private int lockStatus = -1; // -1: 未知 0: 关 1: 开
    /**
     * Neither decoder writes this; it changes only through setVoltageLevel.
     */
    private VoltageLevel voltageLevel;
    private boolean leftSignal;
    private boolean rightSignal;
    private boolean highBeam;
    private boolean lowBean;
    private float totalODO; //总里程
    private float speed;
    private float electricCurrent;
    private float temperature;
    /**
     * After a fault decode this is null when no group has a fault. Otherwise it holds one Failure
     * per faulty group, in the order controller, battery, motor, communication, then the two
     * switch-word bits.
     */
    private ArrayList<Failure> failureList;
    /**
     * Holds one group label with 正常 appended for each group that reported no fault.
     */
    private ArrayList<String> okList;

    private int setSpeed;//设置速度
    private float switchStatus;
    private int gearsSwitch;
    /**
     * createElectricCar writes this only for 16-byte frames, and electricQuantity returns it
     * unchanged.
     */
    private int electricPercent;
    private CGDevice mCGDevice;

    public ElectricCar(CGDevice mCGDevice) {
        this.mCGDevice = mCGDevice;
    }

    /**
     * Needs at least 12 bytes, or the fixed reads throw ArrayIndexOutOfBoundsException. When a car
     * is passed in, fields absent from a short frame keep their previous values, so a reused
     * instance can mix data from different frames.
     */
    public static ElectricCar createElectricCar(ElectricCar electricCar, byte[] data) {

        if (electricCar == null) {
            electricCar = new ElectricCar(null);
        }
        // Voltage and current are signed 16-bit values in hundredths, so a raw 5000 gives 50.0 and
        // a raw -250 gives -2.5. Temperature is stored unscaled.
        electricCar.setVoltage(ByteProcess.byteArrayToShort(new byte[]{data[0], data[1]}, 0) / 100f);
        electricCar.setElectricCurrent(ByteProcess.byteArrayToShort(new byte[]{data[2], data[3]}, 0) / 100f);
        electricCar.setTemperature(ByteProcess.byteArrayToShort(new byte[]{data[4], data[5]}, 0));
        electricCar.setSpeed(ByteConvert.bytesToShort(new byte[]{data[6], data[7]}));//公里每小时km/h
        // The four-byte odometer integer is stored as a float with no scaling.
        electricCar.setTotalODO(ByteConvert.bytesToInt(new byte[]{data[8], data[9], data[10], data[11]}));//总里程
        int len = data.length;
        int pos = 12;
        // 状态位: bit0 锁车状态, bit2 左转灯, bit3 右转灯, bit6 远光灯, bit7 近光灯
        if (len >= 14) {
            short signalstatus = ByteConvert.bytesToShort(new byte[]{data[12], data[13]});
            if (ByteConvert.get(signalstatus, 0) == 0) {
                electricCar.setLockStatus(0);
            } else if (ByteConvert.get(signalstatus, 0) == 1) {
                electricCar.setLockStatus(1);
            } else {
                electricCar.setLockStatus(-1);
            }
            if (ByteConvert.get(signalstatus, 2) == 1) {
                electricCar.setLeftSignal(true);
            } else {
                electricCar.setLeftSignal(false);
            }
            if (ByteConvert.get(signalstatus, 3) == 1) {
                electricCar.setRightSignal(true);
            } else {
                electricCar.setRightSignal(false);
            }
            if (ByteConvert.get(signalstatus, 6) == 1) {
                electricCar.setHighBeam(true);
            } else {
                electricCar.setHighBeam(false);
            }
            if (ByteConvert.get(signalstatus, 7) == 1) {
                electricCar.setLowBean(true);
            } else {
                electricCar.setLowBean(false);
            }
            pos = 14;
        }
        // Only an exactly 16-byte frame yields a percentage; 15 bytes, or more than 16, leave it
        // unchanged. pos is 14 here, so byte 14 is read, and as a signed byte it widens to an int
        // between -128 and 127.
        if (len == 16) {
            byte[] b_electricPercent = new byte[1];
            b_electricPercent[0] = data[pos++];
            electricCar.setElectricPercent(b_electricPercent[0]);
        }

        return electricCar;
    }

    /**
     * Runs the fault decoder once on a fixed 16-byte sample with a new car. The result is
     * discarded and any exception is printed.
     */
    public static void main(String[] args) {
        try {
            setElectricCarFaultState(null, CHexConver.hexStr2Bytes("00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 04"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return;
    }

    /**
     * Reads only bytes 0 to 5, because len is fixed at 10 and every index is len minus 6 to 10, so
     * data must have at least six bytes. Each group with set bits becomes one Failure carrying its
     * category and matching labels; each group with no set bits adds an OK label instead.
     */
    public static ElectricCar setElectricCarFaultState(ElectricCar electricCar, byte[] data) {
        int len = 10;
        if (electricCar == null) {
            electricCar = new ElectricCar(null);
        }
        // Cleared first so that lists from an earlier frame never survive when this frame has no
        // faults or no OK groups.
        electricCar.setFailureList(null);
        electricCar.setOkList(null);

        ArrayList<Failure> tempList = new ArrayList<Failure>();
        ArrayList<String> okTempList = new ArrayList<String>();
        String[] str = {"MOSFET故障", "静态电流故障"};
        ArrayList<String> temp = new ArrayList<String>();
        for (int j = 0; j < 2; j++) {
            // Byte 0: bits 0 and 1 map to the two str entries, and bit 7 adds the lock fault; bits
            // 2 to 6 are not read.
            if (ByteConvert.get(data[len - 10], j) == 1) {
                temp.add(str[j]);
            }
        }
        if (ByteConvert.get(data[len - 10], 7) == 1) {
            temp.add("锁车异常");
        }
        if (temp.size() > 0) {
            Failure tempFailure = new Failure();
            tempFailure.setCategory("控制器");
            tempFailure.setIssuesList(temp);
            tempList.add(tempFailure);
        } else {
            okTempList.add("控制器正常");
        }
        // Byte 1 bits 0 to 5 index str1 in order, so a byte of 0x05 sets bits 0 and 2 and yields
        // the first and third labels.
        String[] str1 = {"过高", "不足", "滞回", "一次欠压", "二次欠压", "过低"};
        temp = new ArrayList<String>();
        for (int j = 0; j < 6; j++) {
            if (ByteConvert.get(data[len - 9], j) == 1) {
                temp.add(str1[j]);
            }
        }
        if (temp.size() > 0) {
            Failure tempFailure = new Failure();
            tempFailure.setCategory("电池");
            tempFailure.setIssuesList(temp);
            tempList.add(tempFailure);
        } else {
            okTempList.add("电池正常");
        }

        // Byte 2 bits 0 to 2 select motor issues; byte 3 bits 0 and 1 below select communication
        // issues.
        String[] str2 = {"霍尔", "缺相", "堵转"};
        temp = new ArrayList<String>();
        for (int j = 0; j < 3; j++) {
            if (ByteConvert.get(data[len - 8], j) == 1) {
                temp.add(str2[j]);
            }
        }
        if (temp.size() > 0) {
            Failure tempFailure = new Failure();
            tempFailure.setCategory("电机");
            tempFailure.setIssuesList(temp);
            tempList.add(tempFailure);
        } else {
            okTempList.add("电机正常");
        }

        String[] str3 = {"接收误码", "发送无回应"};
        temp = new ArrayList<String>();
        for (int j = 0; j < 2; j++) {
            if (ByteConvert.get(data[len - 7], j) == 1) {
                temp.add(str3[j]);
            }
        }
        if (temp.size() > 0) {
            Failure tempFailure = new Failure();
            tempFailure.setCategory("通讯");
            tempFailure.setIssuesList(temp);
            tempList.add(tempFailure);
        } else {
            okTempList.add("通讯正常");
        }


        String[] str4 = {"温度过高", "喇叭", "转把", "刹把", "告警传感器故障", "蓝牙2.1故障", "蓝牙4.0故障"};
        int status = 0;
        // Bytes 4 and 5 form one unsigned 16-bit word. Only bits 2 and 3 are checked. Each set bit
        // becomes its own Failure whose category is the issue label and whose issue list stays
        // null, so consumers must handle a Failure without issues.
        status = ByteConvert.bytesToUshort(data, len - 6);//2个byte的short
        for (int j = 0; j < 7; j++) {
            if (j == 2) {
                if (ByteConvert.get(status, j) == 1) {
                    Failure failure = new Failure();
                    failure.setCategory(str4[j]);
                    tempList.add(failure);
                } else {
                    okTempList.add(str4[j] + "正常");
                }
            } else if (j == 3) {
                if (ByteConvert.get(status, j) == 1) {
                    Failure failure = new Failure();
                    failure.setCategory(str4[j]);
                    tempList.add(failure);
                } else {
                    okTempList.add(str4[j] + "正常");
                }
            }
        }

        // An empty result leaves failureList null rather than an empty list, because of the reset
        // above.
        if (tempList.size() > 0) {
            electricCar.setFailureList(tempList);
        }
        // okList is set only when at least one category is fault-free. Otherwise it stays null.
        if (okTempList.size() > 0) {
            electricCar.setOkList(okTempList);

        }
        return electricCar;
    }

    /**
     * Returns the given car as it is; no switch data is decoded.
     */
    public static ElectricCar setElectricCarSwitchState(ElectricCar electricCar, byte[] data) {
        return electricCar;
    }

    public ArrayList<Failure> getFailureList() {
        return failureList;
    }

    public boolean isLeftSignal() {
        return leftSignal;
    }

    public boolean isRightSignal() {
        return rightSignal;
    }

    public boolean isHighBeam() {
        return highBeam;
    }

    public boolean isLowBean() {
        return lowBean;
    }

    /**
     * @return the totalODO
     */
    public float getTotalODO() {
        return totalODO;
    }

    public CGDevice getmCGDevice() {
        return mCGDevice;
    }

    public void setmCGDevice(CGDevice mCGDevice) {
        this.mCGDevice = mCGDevice;
    }

    /**
     * @param totalODO the totalODO to set
     */
    public void setTotalODO(float totalODO) {
        this.totalODO = totalODO;
    }

    /**
     * @return the voltage
     */
    public float getVoltage() {
        return voltage;
    }

    /**
     * @param voltage the voltage to set
     */
    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    /**
     * @return the persentSpeed
     */
    public int getPercentSpeed() {
        return percentSpeed;
    }

    /**
     * @param persentSpeed the persentSpeed to set
     */
    public void setPercentSpeed(int persentSpeed) {
        this.percentSpeed = persentSpeed;
    }

    /**
     * @return the grade
     */
    public float getGrade() {
        return grade;
    }

    /**
     * @param grade the grade to set
     */
    public void setGrade(float grade) {
        this.grade = grade;
    }

    /**
     * Both arguments are ignored; the result is the percentage last stored from a 16-byte frame.
     */
    public int electricQuantity(int years, int voltage_number) {
        return this.getElectricPercent();
    }

    /**
     * Estimates remaining range as an int. percentSpeed becomes km/h at 35 per 100 percent, and a
     * voltage window is built from years and voltage_number. Below the window minimum the result
     * is 0. Above 20 km/h the estimate comes from surplusMileage; slower speeds scale Battery's
     * percent by a factor that grows as speed drops.
     */
    public int maxMileage(int years, int voltage_number) {
        // For example, percentSpeed 60 gives 21 km/h.
        float percent_speed = ((float) this.getPercentSpeed()) * 35f / 100;
        // Per-unit bounds: years 16 selects 14.5 to 16.5, and every other value keeps 10 to 12.5.
        // Both are multiplied by voltage_number, so years 16 with 4 units gives a 58 to 66 window.
        float min = 10, max = 12.5f;

        if (years == 12) {

        } else {
            if (years == 16) {
                min = 14.5f;
                max = 16.5f;
            }

        }

        // Battery's percent comes from these bounds and the current voltage, as that class
        // computes it.
        Battery battery = new Battery(min * voltage_number, max * voltage_number, this.getVoltage());
        if (this.getVoltage() < battery.getMin()) {
            return 0;
        } else {
            if (percent_speed > 20) {
                double miles = surplusMileage(battery.getMin(), battery.getMax());
                return (int) miles;
            } else if (percent_speed == 20) {
                double miles = battery.getPercent() * 130f;
                return (int) miles;
            } else if (percent_speed > 6) {
                // Adds 20/14 per km/h below 20. At 50% speed (17.5 km/h) this gives about 133.6 ×
                // battery percent.
                double miles = ((20 - percent_speed) * 20 / 14 + 130) * battery.getPercent();
                return (int) miles;
            } else {
                // At or below 6 km/h the factor is a flat 150, which matches the branch above at
                // exactly 6.
                double miles = 150 * battery.getPercent();
                return (int) miles;
            }
        }


    }

    /**
     * @return the speed
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * @param speed the speed to set
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * @return the electricCurrent
     */
    public float getElectricCurrent() {
        return electricCurrent;
    }

    /**
     * @param electricCurrent the electricCurrent to set
     */
    public void setElectricCurrent(float electricCurrent) {
        this.electricCurrent = electricCurrent;
    }

    /**
     * @return the temperature
     */
    public float getTemperature() {
        return temperature;
    }

    /**
     * @param temperature the temperature to set
     */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    /**
     * Maps voltage linearly onto 52.5 to 70 V: tt is the gap to 70, and the result is (1 -
     * tt/17.5) × 100, truncated. For 61.25 V, tt is 8.75 and the result is 50. Voltages above 70
     * return -1, and voltages below 52.5 return 0.
     */
    public int electricQuantity60V() {

        float tt = 70 - this.getVoltage();
        if (tt < 0) {
            return -1;
        } else if (voltage < 52.5) {
            return 0;
        } else {
            double pp = tt / 17.5;
            pp = (1 - pp) * 100;

            return (int) pp;
        }

    }

    /**
     * Uses the same linear scale as electricQuantity60V but multiplied by 0.8, so 70 V gives 80
     * and 61.25 V gives 40.0. The same -1 and 0 cases apply.
     */
    public double surplusMileage60V() {
        float tt = 70 - this.getVoltage();
        if (tt < 0) {
            return -1;
        } else if (voltage < 52.5) {
            return 0;
        } else {
            double pp = tt / 17.5;
            pp = (1 - pp) * 100 * 80 / 100;

            return pp;
        }

    }

    /**
     * Returns 0 below min. Otherwise it converts percentSpeed to km/h and yields 1400 / speed /
     * 9.5 per volt above min.
     */
    public double surplusMileage(float min, float max) {
        if (this.getVoltage() < min) {
            return 0;
        } else {

            float up = 35 * this.getPercentSpeed();
            up = up / 100;
            Logger.d("speed:" + up);
            // Keeps the divisor at 7.5 or more, so slow or zero speeds cap the rate at about 19.6
            // per volt and never divide by zero.
            if (up <= 7.5) {
                up = 7.5f;
            }
            up = 1400 / up;
            // For percentSpeed 100 the speed is 35, and 1400/35 is 40. Each volt above min is then
            // worth about 4.21, so 10 V above min gives about 42.1.
            double miles = up / 9.5 * (this.getVoltage() - min);

            return miles;
        }
    }


    /**
     * @return the lockStatus
     */
    public int getLockStatus() {
        return lockStatus;
    }

    /**
     * @param lockStatus the lockStatus to set
     */
    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    /**
     * @param leftSignal the leftSignal to set
     */
    public void setLeftSignal(boolean leftSignal) {
        this.leftSignal = leftSignal;
    }

    /**
     * @param rightSignal the rightSignal to set
     */
    public void setRightSignal(boolean rightSignal) {
        this.rightSignal = rightSignal;
    }

    /**
     * @param highBeam the highBeam to set
     */
    public void setHighBeam(boolean highBeam) {
        this.highBeam = highBeam;
    }

    /**
     * @param lowBean the lowBean to set
     */
    public void setLowBean(boolean lowBean) {
        this.lowBean = lowBean;
    }

    /**
     * @return the voltageLevel
     */
    public VoltageLevel getVoltageLevel() {
        return voltageLevel;
    }

    /**
     * @param voltageLevel the voltageLevel to set
     */
    public void setVoltageLevel(VoltageLevel voltageLevel) {
        this.voltageLevel = voltageLevel;
    }

    /**
     * @param failureList the failureList to set
     */
    public void setFailureList(ArrayList<Failure> failureList) {
        this.failureList = failureList;
    }

    /**
     * @return the okList
     */
    public ArrayList<String> getOkList() {
        return okList;
    }

    /**
     * @param okList the okList to set
     */
    public void setOkList(ArrayList<String> okList) {
        this.okList = okList;
    }

    public int getSetSpeed() {
        return setSpeed;
    }

    public void setSetSpeed(int setSpeed) {
        this.setSpeed = setSpeed;
    }

    public float getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(float switchStatus) {
        this.switchStatus = switchStatus;
    }

    public int getGearsSwitch() {
        return gearsSwitch;
    }

    public void setGearsSwitch(int gearsSwitch) {
        this.gearsSwitch = gearsSwitch;
    }

    public int getElectricPercent() {
        return electricPercent;
    }

    public void setElectricPercent(int electricPercent) {
        this.electricPercent = electricPercent;
    }

    public enum VoltageLevel {
        VL48, VL60
    }

}
