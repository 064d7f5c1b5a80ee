/*
 * Maps switch-fault sub-codes 0x00 to 0x0C to their text, which FaultCategoryCode uses for
 * category 0x01.
 */
package com.tallefen.car.common.dictionary;

/**
 * 开关故障代码字典
 *
 */
public enum SwitchFaultCode {

    ZC("开关正常", 0x00),
    SC("刹车", 0x01),
    ZB("转把", 0x02),
    GSD("高速", 0x03),
    DSD("低速", 0x04),
    ZZD("左转灯", 0x05),
    YZD("右转灯", 0x06),
    DD("大灯", 0x07),
    XCD("行车灯", 0x08),
    YJD("远近灯", 0x09),
    /**
     * Codes are written in hex, so 0x0A is decimal 10 and the last code, 0x0C, is 12.
     */
    LB("喇叭", 0x0A),
    DMS("电门锁", 0x0B),
    YJAJ("应急按键", 0x0C);

    /**
     * 代码说明
     */
    private String description;

    /**
     * 代码值
     */
    private int code;

    SwitchFaultCode(String description, int code) {
        this.description = description;
        this.code = code;
    }

    /**
     * 根据传参获取对应代码说明
     * @param paramCode 枚举类对应的代码值
     * @return 代码说明
     */
    public static String getDescription(int paramCode) {
        // Checks each constant in declaration order and returns the first code match, so 0x0B
        // returns the DMS text.
        for (SwitchFaultCode current: SwitchFaultCode.values()) {
            if (current.getCode() == paramCode)
                return current.getDescription();
        }
        // Codes 0x0D and above, and negative values, return "".
        return "";
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Changing this shared constant changes lookups for every caller.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
