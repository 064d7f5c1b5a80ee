/*
 * Maps communication-fault sub-codes 0x00 to 0x03 to their text, which FaultCategoryCode uses for
 * category 0x05.
 */
package com.tallefen.car.common.dictionary;

/**
 * 通信故障代码字典
 *
 */
public enum IOFaultCode {

    ZC("通信正常无故障", 0x00),
    LOST_PHONE_SIGN("中控不能收到手机信号", 0x01),
    LOST_CONTROLLER_SIGN("中控不能收到控制器信号", 0x02),
    CONTROLLER_BWD("控制器波特率不稳定", 0x03);

    /**
     * 代码说明
     */
    private String description;

    /**
     * 代码值
     */
    private int code;

    IOFaultCode(String description, int code) {
        this.description = description;
        this.code = code;
    }

    /**
     * 根据传参获取对应代码说明
     * @param paramCode 枚举类对应的代码值
     * @return 代码说明
     */
    public static String getDescription(int paramCode) {
        // Returns the text of the first constant, in declaration order, whose code equals
        // paramCode, so 0x02 gives the LOST_CONTROLLER_SIGN text.
        for (IOFaultCode current: IOFaultCode.values()) {
            if (current.getCode() == paramCode)
                return current.getDescription();
        }
        // Codes outside 0x00 to 0x03 return "" instead of null, so callers can concatenate the
        // result without a check.
        return "";
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Changes the shared constant, and with it the lookup result for all callers.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
