// Stand-in for the cloud server of this app, which can't be had here.
package com.tallefen.car.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in's data: what the data file holds (devices, vehicle types, vendors, key fobs,
 * firmware) and what it learns from the app (accounts, holders, keys, requests).
 */
final class CloudData {

    List<Device> devices = new ArrayList<>();
    List<JsonObject> vehicleTypes = new ArrayList<>();
    List<Vendor> vendors = new ArrayList<>();
    List<KeyFob> keyFobs = new ArrayList<>();
    List<Firmware> firmware = new ArrayList<>();

    /** A device that exists; type 0 GPS, 1 Bluetooth, 2 both. */
    static final class Device {
        String sn, name, firm, firmId, mac, mac2, imei, iccid, imsi, simNum;
        String opencardDate, effectDate, createTime;
        int type;
        boolean online;
        /** Second status digit: 1 after the command KQ, 2 after GB. */
        int fortify = 2;
        /** Binding needs the owner's identity first. */
        boolean realName;
        /** ID number the SIM is registered to; binding needs it or its last six characters. */
        String idNumber;
        Position position;
        /** Track days, counted back from today. */
        List<Day> track = new ArrayList<>();
        JsonObject detail;
        int wheelSize, polepairs;

        // learnt from the app
        String owner;
        final Map<String, Holder> holders = new LinkedHashMap<>();
        final Map<Integer, Key> keys = new TreeMap<>();
        final List<AuthRequest> requests = new ArrayList<>();
        String frame;
        String batteryNum, batteryVoltage, batteryCapacity;
    }

    static final class Position {
        double lat, lon, speed;
        int lt = 1;
        int minutesAgo;
    }

    /** One day of track: points are ["HH:mm:ss", lat, lon]. */
    static final class Day {
        int daysAgo;
        List<JsonArray> points = new ArrayList<>();
    }

    static final class Vendor {
        String firmId, name, page;
    }

    static final class KeyFob {
        String sn, mac;
        String boundTo;
        int index = -1;
    }

    static final class Firmware {
        String id, ueType, hardwareVersion, version, releaseNote, createTime, content;
        /** The checksum recorded when the file was published; when absent, the file's own MD5. */
        String md5;
    }

    static final class Account {
        String phone, password, imei;
        String lockType, lockPass;
        String name, idNumber, address;
    }

    /** A user holding a device: isBind 20 owner, 21 borrower. */
    static final class Holder {
        String phone;
        int isBind;
        int authStatus;
        int activeState;

        Holder(String phone, int isBind) {
            this.phone = phone;
            this.isBind = isBind;
        }
    }

    /** A key slot in server numbering; macAddress is 12 hex digits, empty while reserved. */
    static final class Key {
        int index;
        String macAddress, userPhoneNum;

        Key(int index, String macAddress, String userPhoneNum) {
            this.index = index;
            this.macAddress = macAddress;
            this.userPhoneNum = userPhoneNum;
        }
    }

    /** A borrow request; permission 0 waiting, 1 granted, 2 refused. */
    static final class AuthRequest {
        String submitter, ptime;
        int permission;
    }
}
