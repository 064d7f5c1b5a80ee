/*
 * Converts whitelist entries (a slot index, MAC and phone number) between server numbering and UE
 * slots 1 to 19. list2Map builds a full slot table from a server list, and fomartMac adds colons
 * to a bare MAC.
 */
package com.tallefen.car.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhiteListBean {

    private int index;
    private String macAddress;
    private String userPhoneNum;

    public int getIndex() {
        return index;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getUserPhoneNum() {
        return userPhoneNum;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setUserPhoneNum(String userPhoneNum) {
        this.userPhoneNum = userPhoneNum;
    }

    public static Map<Integer, WhiteListBean> list2Map(List<WhiteListBean> list) {
        Map<Integer, WhiteListBean> map = new HashMap<>();
        // A null or empty list yields an empty map with no placeholder slots.
        if (list == null || list.size() <= 0) {
            return map;
        }
        // Pre-fills slots 1 to 19 with "FFFFFFFFFFFF" so absent slots still appear; list entries
        // then overwrite them, the last one winning on a shared slot.
        for (int i = 1; i <= 19; i++) {
            WhiteListBean bean = new WhiteListBean();
            bean.setIndex(i);
            bean.setMacAddress("FFFFFFFFFFFF");
            map.put(i, bean);
        }
        for (WhiteListBean bean : list) {
            // Mutates the caller's beans in place; each MAC must be non-null, and the index
            // switches to UE numbering.
            bean.setMacAddress(bean.getMacAddress().toUpperCase());
            bean.setIndex(server2ue(bean.getIndex()));
            map.put(bean.getIndex(), bean);
        }
        return map;
    }

    /**
     * 服务器序号转换成UE序号
     */
    public static int server2ue(int i){
        // Example: 0 becomes 1 and 12 becomes 13; 240 to 245 become 13 to 18, 246 to 254 all
        // become 18, and 255 becomes 19.
        if(i < 240){ //1~ 13
            return i + 1;
        }else if(i == 255){ //广播
            return 19;
        }else if(i - 240 + 13 <= 18){ // 240 ~254
            return i - 240 + 13;
        }else {
            return 18;
        }
    }


    /**
     * UE序号转换成服务器时序号
     */
    public static int ue2server(int i){
        // Example: 13 gives 12, 14 gives 241, 18 gives 245 and 19 gives 255.
        if(i <= 13){ //1~ 13
            return i - 1;
        }else if(i == 19){ //广播
            return 255;
        }else {
            return i - 13 + 240;
        }
    }

    public static String fomartMac(String mac){
        // Only a 12-character string is split into six pairs, e.g. "001A2B3C4D5E" gives
        // "00:1A:2B:3C:4D:5E"; other lengths return unchanged, and mac must be non-null.
        if(mac.length() == 12){
            String s = "";
            int s1 = 0;
            int s2 = 2;
            for(int i = 1; i <= 6; i ++){
                if(i != 6){
                    s = s+mac.substring(s1,s2).concat(":");
                }else {
                    s = s+mac.substring(s1,s2);
                }

                s1 += 2;
                s2 += 2;
            }
            return s;
        }

        return mac;
    }

    @Override
    public String toString() {
        return "WhiteListBean{" +
                "index=" + index +
                ", macAddress='" + macAddress + '\'' +
                ", userPhoneNum='" + userPhoneNum + '\'' +
                '}';
    }
}
