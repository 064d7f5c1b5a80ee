/*
 * Maps current-fault sub-codes 0x00 to 0x02 to their text, which FaultCategoryCode reads for
 * category 0x03.
 */
package com.tallefen.car.common.dictionary;

/**
 * 电流故障代码字典
 *
 */
public enum CurrentFaultCode {

    ZC("电流正常无故障", 0x00),
    GL("过流", 0x01),
    BNJ("BRAKE不能进", 0x02);

    /**
     * 代码说明
     */
    private String description;

    /**
     * 代码值
     */
    private int code;

    CurrentFaultCode(String description, int code) {
        this.description = description;
        this.code = code;
    }

    /**
     * 根据传参获取对应代码说明
     * @param paramCode 枚举类对应的代码值
     * @return 代码说明
     */
    public static String getDescription(int paramCode) {
        // Checks each constant in declaration order and returns the text of the first whose code
        // equals paramCode, so 0x01 gives "过流".
        for (CurrentFaultCode current: CurrentFaultCode.values()) {
            if (current.getCode() == paramCode)
                return current.getDescription();
        }
        // A code with no constant, such as 0x03, gives an empty string rather than null.
        return "";
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Enum constants are single shared instances, so this changes what getDescription(int) matches
     * for every caller.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
