/*
 * Wraps a server reply about a UE's binding: a boolean state, a message and a nested UEstate
 * holding the ICCID, type and bind status, all as Strings.
 */
package com.tallefen.car.model;

public class UEstateBean {

    private boolean state;
    private String message;
    private UEstate data;

    public UEstate getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isState() {
        return state;
    }

    public void setData(UEstate data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public static class UEstate {

        /**
         * Codes for isBind; that field is a String, so a caller must parse it, e.g. "2" to 2,
         * before comparing with these ints.
         */
        public static final int STATE_UNBIND = 0;
        public static final int STATE_BIND_BY_OTHER = 1;
        public static final int STATE_BIND_BY_SELF = 2;

        /**
         * Codes for type, likewise comparable only after the String field is converted to an int.
         */
        public static final int TYPE_GPRS = 0; //带GPRS
        public static final int TYPE_BT = 1; // 带蓝牙
        public static final int TYPE_BT_GPRS = 2; //蓝牙Gsm

        private String iccid;
        private String type;
        private String isBind;

        public String getIccid() {
            return iccid;
        }

        public String getIsBind() {
            return isBind;
        }

        public String getType() {
            return type;
        }

        public void setIccid(String iccid) {
            this.iccid = iccid;
        }

        public void setIsBind(String isBind) {
            this.isBind = isBind;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
