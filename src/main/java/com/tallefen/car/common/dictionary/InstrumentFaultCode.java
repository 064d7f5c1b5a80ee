/*
 * Maps instrument-fault sub-codes 0x00 to 0x09 to their text, which FaultCategoryCode uses for
 * category 0x07. JudgeFaultCode repeats codes 0x01 to 0x09 as 0x10 to 0x18, with a prefix added to
 * the text.
 */
package com.tallefen.car.common.dictionary;

/**
 * 仪表故障代码字典
 *
 */
public enum InstrumentFaultCode {

    /**
     * Codes run without gaps from 0x00 to 0x09, one for each display item.
     */
    ZC("仪表正常无故障", 0x00),
    ZZXS("左转显示", 0x01),
    YZXS("右转显示", 0x02),
    DDXS("大灯显示", 0x03),
    BJDXS("背景灯显示", 0x04),
    SDXS("速度显示", 0x05),
    DLXS("电量显示", 0x06),
    GSXS("高速显示", 0x07),
    ZSXS("中速显示", 0x08),
    DSXS("低速显示", 0x09);

    /**
     * 代码说明
     */
    private String description;

    /**
     * 代码值
     */
    private int code;

    InstrumentFaultCode(String description, int code) {
        this.description = description;
        this.code = code;
    }

    /**
     * 根据传参获取对应代码说明
     * @param paramCode 枚举类对应的代码值
     * @return 代码说明
     */
    public static String getDescription(int paramCode) {
        // Linear scan where the first matching code wins, so 0x05 returns the SDXS text.
        for (InstrumentFaultCode current: InstrumentFaultCode.values()) {
            if (current.getCode() == paramCode)
                return current.getDescription();
        }
        // Any unknown code, for example 0x0A, returns "".
        return "";
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Changes the code shared by every user of this constant.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
