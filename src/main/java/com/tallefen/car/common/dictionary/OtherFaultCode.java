/*
 * Maps the "other" fault sub-codes 0x00 and 0x01 to their text for FaultCategoryCode category
 * 0x09.
 */
package com.tallefen.car.common.dictionary;

/**
 * 其他故障代码字典
 *
 */
public enum OtherFaultCode {

    ZC("其他正常无故障", 0x00),
    /**
     * Only two codes exist, so any paramCode other than 0x00 and 0x01 finds no match.
     */
    LB("喇叭", 0x01);

    /**
     * 代码说明
     */
    private String description;

    /**
     * 代码值
     */
    private int code;

    OtherFaultCode(String description, int code) {
        this.description = description;
        this.code = code;
    }

    /**
     * 根据传参获取对应代码说明
     * @param paramCode 枚举类对应的代码值
     * @return 代码说明
     */
    public static String getDescription(int paramCode) {
        // Returns the text of the first constant whose code matches, so 0x01 gives the LB text.
        for (OtherFaultCode current: OtherFaultCode.values()) {
            if (current.getCode() == paramCode)
                return current.getDescription();
        }
        // Unknown codes return "" rather than null.
        return "";
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Changes the shared constant that every lookup sees.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
