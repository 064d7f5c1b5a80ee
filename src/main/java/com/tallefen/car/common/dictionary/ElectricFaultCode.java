/*
 * Maps motor-fault sub-codes 0x00 to 0x03 to their text, which FaultCategoryCode reads for
 * category 0x04.
 */
package com.tallefen.car.common.dictionary;

/**
 * 电机故障代码字典
 *
 */
public enum ElectricFaultCode {

    ZC("电机正常", 0x00),
    QX("缺相", 0x01),
    HE("霍尔", 0x02),
    DZ("堵转", 0x03);

    /**
     * 代码说明
     */
    private String description;

    /**
     * 代码值
     */
    private int code;

    ElectricFaultCode(String description, int code) {
        this.description = description;
        this.code = code;
    }

    /**
     * 根据传参获取对应代码说明
     * @param paramCode 枚举类对应的代码值
     * @return 代码说明
     */
    public static String getDescription(int paramCode) {
        // Scans in declaration order and the first constant whose code equals paramCode wins, so
        // 0x03 returns the DZ text.
        for (ElectricFaultCode current: ElectricFaultCode.values()) {
            if (current.getCode() == paramCode)
                return current.getDescription();
        }
        // Unmatched codes, such as 0x04 or a negative value, return "" rather than null.
        return "";
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The constant is one shared instance, so every later lookup sees this change.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
