/*
 * Maps user-judged fault sub-codes to their text for FaultCategoryCode category 0x0A. The codes
 * sit in four sparse groups, so a value in a gap returns "" and never the text of a neighbouring
 * code.
 */
package com.tallefen.car.common.dictionary;

/**
 * 用户判断故障代码字典
 *
 */
public enum JudgeFaultCode {

    ZC("用户判断正常无故障", 0x00),
    /**
     * Codes 0x01 to 0x09 carry the same codes and text as LightFaultCode.
     */
    QZZD("前左转灯", 0x01),
    QYZD("前右转灯", 0x02),
    YGD("远光灯", 0x03),
    JGD("近光灯", 0x04),
    QXCD("前行车灯", 0x05),
    HZZD("后左转灯", 0x06),
    HYZD("后右转灯", 0x07),
    HSCD("后刹车灯", 0x08),
    HXCD("后行车灯", 0x09),

    /**
     * This group is InstrumentFaultCode's 0x01 to 0x09 plus 0x0F, with a prefix on the text, so
     * instrument 0x01 becomes 0x10 here.
     */
    YBZZXS("仪表左转显示", 0x10),
    YBYZXS("仪表右转显示", 0x11),
    YBDDXS("仪表大灯显示", 0x12),
    YBBJDXS("仪表背景灯显示", 0x13),
    YBSDXS("仪表速度显示", 0x14),
    YBDLXS("仪表电量显示", 0x15),
    YBGDXS("仪表高速显示", 0x16),
    YBZSXS("仪表中速显示", 0x17),
    YBDSXS("仪表低速显示", 0x18),

    /**
     * Codes 0x0A to 0x0F and 0x19 to 0x1F have no constant.
     */
    SCSL("刹车失灵", 0x20),
    ZBWX("转把无效", 0x21),
    ZBCD("转把迟钝", 0x22),
    LB("喇叭", 0x23),
    LTP("轮胎破", 0x24),
    XLD("线路断", 0x25),
    DCH("电池坏", 0x26),

    /**
     * 0xFF is the int 255, so only 255 matches; a signed byte -1 must be masked with 0xFF before
     * it is passed in.
     */
    BGZ("不工作", 0xFF);

    /**
     * 代码说明
     */
    private String description;

    /**
     * 代码值
     */
    private int code;

    JudgeFaultCode(String description, int code) {
        this.description = description;
        this.code = code;
    }

    /**
     * 根据传参获取对应代码说明
     * @param paramCode 枚举类对应的代码值
     * @return 代码说明
     */
    public static String getDescription(int paramCode) {
        // First match in declaration order wins, so 16 (0x10) returns the YBZZXS text while 10
        // (0x0A) matches nothing.
        for (JudgeFaultCode current: JudgeFaultCode.values()) {
            if (current.getCode() == paramCode)
                return current.getDescription();
        }
        // Any value in a gap between the groups gets "".
        return "";
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
