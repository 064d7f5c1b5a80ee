package com.tallefen.car.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity UEUpdateData.<br/>
 * Can be used for QueryBuilder and for referencing column names.
*/
public class UEUpdateDao$Properties {
        /**
         * Each ordinal must equal the column's position in createTable, and the last argument must
         * equal its column name; true marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Queries built from these, like the condition in UEUpdateDao, use the column name given
         * last.
         */
        public final static Property CREATE_TIME = new Property(1, String.class, "createTime", false, "CREATE_TIME");
        public final static Property CURRENT_VERSION = new Property(2, String.class, "currentVersion", false, "CURRENT_VERSION");
        public final static Property HARDWARE_VERSION = new Property(3, String.class, "hardwareVersion", false, "HARDWARE_VERSION");
        public final static Property MD5 = new Property(4, String.class, "md5", false, "MD5");
        public final static Property RELEASE_NOTE = new Property(5, String.class, "releaseNote", false, "RELEASE_NOTE");
        public final static Property UE_TYPE = new Property(6, String.class, "ueType", false, "UE_TYPE");
        public final static Property UPGRADE_ADDRESS = new Property(7, String.class, "upgradeAddress", false, "UPGRADE_ADDRESS");
        public final static Property UPGRADE_VERSION = new Property(8, String.class, "upgradeVersion", false, "UPGRADE_VERSION");
        public final static Property IS_READ = new Property(9, String.class, "isRead", false, "IS_READ");
        public final static Property SVERSION = new Property(10, String.class, "sVersion", false, "SVERSION");
        public final static Property HVERSION = new Property(11, String.class, "hVersion", false, "HVERSION");
}
