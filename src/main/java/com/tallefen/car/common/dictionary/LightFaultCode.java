/*
 * Maps lamp-fault sub-codes 0x00 to 0x09 to their text, which FaultCategoryCode uses for category
 * 0x06.
 */
package com.tallefen.car.common.dictionary;

/**
 * 灯故障代码字典
 *
 */
public enum LightFaultCode {

    ZC("灯正常无故障", 0x00),
    /**
     * Front lamps take codes 0x01 to 0x05 and rear lamps take 0x06 to 0x09.
     */
    QZZD("前左转灯", 0x01),
    QYZD("前右转灯", 0x02),
    YGD("远光灯", 0x03),
    JGD("近光灯", 0x04),
    QXCD("前行车灯", 0x05),
    HZZD("后左转灯", 0x06),
    HYZD("后右转灯", 0x07),
    HSCD("后刹车灯", 0x08),
    HXCD("后行车灯", 0x09);

    /**
     * 代码说明
     */
    private String description;

    /**
     * 代码值
     */
    private int code;

    LightFaultCode(String description, int code) {
        this.description = description;
        this.code = code;
    }

    /**
     * 根据传参获取对应代码说明
     * @param paramCode 枚举类对应的代码值
     * @return 代码说明
     */
    public static String getDescription(int paramCode) {
        // Scans in declaration order and returns the first match, so 0x08 returns the HSCD text.
        for (LightFaultCode current: LightFaultCode.values()) {
            if (current.getCode() == paramCode)
                return current.getDescription();
        }
        // Codes above 0x09 return "", so FaultCategoryCode then builds text that ends in ":".
        return "";
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Affects every caller, because the constant is a single shared instance.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
