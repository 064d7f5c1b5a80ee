package com.tallefen.car.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity VehicleTypeData.<br/>
 * Can be used for QueryBuilder and for referencing column names.
*/
public class VehicleTypeDao$Properties {
        /**
         * Ordinal n must match column n in createTable and offset + n in readEntity; the last
         * argument is the SQL column name, and true marks the _id primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * All non-key properties are String.class, matching the TEXT columns and the String
         * getters used in bindValues.
         */
        public final static Property BATTERY_CAPACITY = new Property(1, String.class, "batteryCapacity", false, "BATTERY_CAPACITY");
        public final static Property BATTERY_NUM = new Property(2, String.class, "batteryNum", false, "BATTERY_NUM");
        public final static Property BATTERY_VOLTAGE = new Property(3, String.class, "batteryVoltage", false, "BATTERY_VOLTAGE");
        public final static Property BRAND_NAME = new Property(4, String.class, "brandName", false, "BRAND_NAME");
        public final static Property POLE_PAIRS = new Property(5, String.class, "polepairs", false, "POLE_PAIRS");
        public final static Property VEHICLE_TYPE = new Property(6, String.class, "vehicleType", false, "VEHICLE_TYPE");
        public final static Property WHEEL_SIZE = new Property(7, String.class, "wheelSize", false, "WHEEL_SIZE");
        public final static Property DISCHARGE_COEFFICIENT = new Property(8, String.class, "dischargeCoefficient", false, "DISCHARGE_COEFFICIENT");
        public final static Property BATTERY_ATTENUATION_COEFFICIENT = new Property(9, String.class, "batteryAttenuationCoefficient", false, "BATTERY_ATTENUATION_COEFFICIENT");
        public final static Property TEMPERATURE_COEFFICIENT = new Property(10, String.class, "temperatureCoefficient", false, "TEMPERATURE_COEFFICIENT");
        public final static Property DEFAULT_CRUSING_DIS = new Property(11, String.class, "defaultCrusingDis", false, "DEFAULT_CRUSING_DIS");
        /**
         * The column name string must match createTable exactly, spelling included, or queries on
         * this property fail against the table.
         */
        public final static Property CRUSISE_DISCPS_PARAMETER = new Property(12, String.class, "crusiseDisCpsParameter", false, "CRUSISE_DISCPS_PARAMETER");
        public final static Property EMPTY_UPPER_LIMIT_VOLTAGE = new Property(13, String.class, "emptyUpperlimitVoltage", false, "EMPTY_UPPER_LIMIT_VOLTAGE");
        public final static Property EMPTY_LOWER_LIMIT_VOLTAGE = new Property(14, String.class, "emptyLowerlimitVoltage", false, "EMPTY_LOWER_LIMIT_VOLTAGE");
        public final static Property EMPTY_WARN_VOLTAGE = new Property(15, String.class, "emptyWarnVoltage", false, "EMPTY_WARN_VOLTAGE");
        public final static Property CRUISE_CONTROL = new Property(16, String.class, "cruiseControl", false, "CRUISE_CONTROL");
        public final static Property PERCENTAGE_SPEED = new Property(17, String.class, "percentageSpeed", false, "PERCENTAGE_SPEED");
}
