/*
 * Turns a two-level fault code into text. The category code picks a constant here, and that
 * category's own dictionary resolves the sub-code. getDescription(int, int) is the entry point and
 * joins the two parts with a colon.
 */
package com.tallefen.car.common.dictionary;

/**
 * 设备故障类别字典
 *
 */
public enum FaultCategoryCode {

    /**
     * No constant has code 0x08, so a category of 0x08 matches nothing and the result is null.
     */
    NONE_FAULT("无故障", 0x00),
    SWITCH_FAULT("开关故障", 0x01),
    VOLTAGE_FAULT("电压故障", 0x02),
    CURRENT_FAULT("电流故障", 0x03),
    ELECTRIC_FAULT("电机故障", 0x04),
    IO_FAULT("通信故障", 0x05),
    LIGHT_FAULT("灯故障", 0x06),
    INSTRUMENT_FAULT("仪表故障", 0x07),
    OTHER_FAULT("其他故障", 0x09),

    USER_FAULT("用户判断故障", 0x0A);

    /**
     * 代码说明
     */
    private String description;

    /**
     * 代码值
     */
    private int code;

    FaultCategoryCode(String description, int code) {
        this.description = description;
        this.code = code;
    }

    /**
     * 根据传参获取对应代码说明
     * @param faultTypeCode 枚举类对应的代码值
     * @param faultCode 某类型故障对应的具体子类别代码值
     * @return 代码说明
     */
    public static String getDescription(int faultTypeCode, int faultCode) {
        // Stays null when no category matches or when the category is NONE_FAULT.
        String description = null;
        for (FaultCategoryCode fault: FaultCategoryCode.values()) {
            // Only the category code is compared here; faultCode is first read in the case that
            // matches.
            if (fault.getCode() == faultTypeCode) {
                switch (fault) {
                    case NONE_FAULT:
                        // Leaves description null, so a no-fault category gives null whatever
                        // faultCode is.
                        break;
                    case SWITCH_FAULT:
                        // Example: (0x01, 0x0A) gives "开关故障:喇叭". An unknown sub-code gives "开关故障:"
                        // because the sub-dictionary returns "".
                        description = fault.getDescription() + ":" + SwitchFaultCode.getDescription(faultCode);
                        break;
                    case VOLTAGE_FAULT:
                        description = fault.getDescription() + ":" + VoltageFaultCode.getDescription(faultCode);
                        break;
                    case CURRENT_FAULT:
                        description = fault.getDescription() + ":" + CurrentFaultCode.getDescription(faultCode);
                        break;
                    case ELECTRIC_FAULT:
                        description = fault.getDescription() + ":" + ElectricFaultCode.getDescription(faultCode);
                        break;
                    case IO_FAULT:
                        description = fault.getDescription() + ":" + IOFaultCode.getDescription(faultCode);
                        break;
                    case LIGHT_FAULT:
                        description = fault.getDescription() + ":" + LightFaultCode.getDescription(faultCode);
                        break;
                    case INSTRUMENT_FAULT:
                        description = fault.getDescription() + ":" + InstrumentFaultCode.getDescription(faultCode);
                        break;
                    case OTHER_FAULT:
                        description = fault.getDescription() + ":" + OtherFaultCode.getDescription(faultCode);
                        break;
                    case USER_FAULT:
                        // Category 0x0A uses JudgeFaultCode, whose sub-codes are sparse and run up
                        // to 0xFF.
                        description = fault.getDescription() + ":" + JudgeFaultCode.getDescription(faultCode);
                        break;
                    default:
                        description = fault.getDescription();
                }
                // Ends the scan at the first category whose code matched.
                break;
            }
        }
        return description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A new code here changes which faultTypeCode selects this constant, for all callers.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
