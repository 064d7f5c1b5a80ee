/*
 * Maps voltage-fault sub-codes 0x00 to 0x06 to their text, which FaultCategoryCode uses for
 * category 0x02.
 */
package com.tallefen.car.common.dictionary;

/**
 * 电压故障代码字典
 *
 */
public enum VoltageFaultCode {

    ZC("电压正常无故障", 0x00),
    GG("过高", 0x01),
    DLBZ("电量不足", 0x02),
    ZH("滞回", 0x03),
    YCQY("一次欠压", 0x04),
    ECQY("二次欠压", 0x05),
    GD("过低", 0x06);

    /**
     * 代码说明
     */
    private String description;

    /**
     * 代码值
     */
    private int code;

    VoltageFaultCode(String description, int code) {
        this.description = description;
        this.code = code;
    }

    /**
     * 根据传参获取对应代码说明
     * @param paramCode 枚举类对应的代码值
     * @return 代码说明
     */
    public static String getDescription(int paramCode) {
        // The first match in declaration order wins, so 0x04 returns the YCQY text.
        for (VoltageFaultCode current: VoltageFaultCode.values()) {
            if (current.getCode() == paramCode)
                return current.getDescription();
        }
        // Values outside 0x00 to 0x06 return "", so FaultCategoryCode then gives text that ends in
        // a colon.
        return "";
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The change applies to the one shared constant and so to every later lookup.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
