/*
 * Maps CGDevice entities to the SQLite table CGDevice through greenDAO. createTable and dropTable
 * manage the 22-column schema, bindValues writes an entity's fields into a prepared statement, and
 * readEntity and readKey read a cursor row back. All of them share one column order: bind
 * positions 1 to 22, cursor offsets 0 to 21 from the given offset, and Properties ordinals 0 to
 * 21. Adding a column means changing every one of them in step. queryBTDevice builds one cached
 * query and hands each thread its own copy.
 */
package com.tallefen.car.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.CGDevice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "CGDevice".
 */
public class CGDeviceDao extends AbstractDao<CGDevice, Long> {

    public static final String TABLENAME = "CGDevice";
    public static final String TAG = "CGDeviceDao";

    public CGDeviceDao(DaoConfig config) {
        super(config);
    }

    public CGDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * ifNotExists adds IF NOT EXISTS, so running this against an existing table does nothing. With
     * false, an existing table makes execSQL fail.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid. An insert with the
        // id left unbound gets a new rowid, and updateKeyAfterInsert copies that rowid back into
        // the entity.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
                + "'_id' INTEGER PRIMARY KEY ,"
                + "'SPIRIT_SN' TEXT," // 1:spiritSn
                + "'IS_BIND' INTEGER," // 2:isBind
                + "'STATUS' TEXT," // 3:status
                + "'CREATE_TIME' TEXT," // 4:createTime
                + "'IMEI' TEXT," // 5:imei
                + "'SIM_NUM' TEXT," // 6:simNum
                + "'ICCID' TEXT," // 7:iccid
                + "'IMSI' TEXT," // 8:imsi
                + "'FIRM' TEXT," // 9:firm
                + "'OPEN_CARD_DATE' TEXT," // 10:opencardDate
                + "'EFFECT_DATE' TEXT," // 11:effectDate
                + "'FIRM_ID' TEXT," // 12:firmId
                + "'TYPE' INTEGER," // 13:type
                + "'MAC_ADDRESS' TEXT," // 14:mac
                + "'LOCK_PASSWORD' TEXT," // 15: lockPassword
                + "'LOCK_TYPE' INTEGER," // 16: lockType
                + "'WHEEL_SIZE' INTEGER," // 17: wheelSize
                + "'POLE_PAIRS' INTEGER," // 18: polepairs
                + "'ACTIVE_STATE' INTEGER," // 19: activeState
                + "'BLE_MAC_ADDRESS' TEXT," // 20:蓝牙MacAddress
                + "'AUTH_STATUS' INTEGER);"); // 21: authStatus
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CGDevice entity) {
        // Clearing first stops a reused statement from keeping the previous entity's values. A
        // position skipped below because its field is null then stays SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one more than the column's Properties ordinal and cursor
            // offset. The id binds at 1 and is read at offset + 0.
            stmt.bindLong(1, id);
        }
 
        String spiritSn = entity.getSpiritSn();
        if (spiritSn != null) {
            stmt.bindString(2, spiritSn);
        }
 
        Integer isBind = entity.getIsBind();
        if (isBind != null) {
            // Integer fields are unboxed and widened to long for bindLong, which suits the INTEGER
            // columns.
            stmt.bindLong(3, isBind);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(5, createTime);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(6, imei);
        }
 
        String simNum = entity.getSimNum();
        if (simNum != null) {
            stmt.bindString(7, simNum);
        }
 
        String iccid = entity.getIccid();
        if (iccid != null) {
            stmt.bindString(8, iccid);
        }
 
        String imsi = entity.getImsi();
        if (imsi != null) {
            stmt.bindString(9, imsi);
        }
 
        String firm = entity.getFirm();
        if (firm != null) {
            stmt.bindString(10, firm);
        }
 
        String opencardDate = entity.getOpencardDate();
        if (opencardDate != null) {
            stmt.bindString(11, opencardDate);
        }
 
        String effectDate = entity.getEffectDate();
        if (effectDate != null) {
            stmt.bindString(12, effectDate);
        }
 
        String firmId = entity.getFirmId();
        if (firmId != null) {
            stmt.bindString(13, firmId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(14, type);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(15, mac);
        }

        String lockPassword = entity.getLockPassword();
        if (lockPassword != null) {
            stmt.bindString(16, lockPassword);
        }

        Integer lockType = entity.getLockType();
        if (lockType != null) {
            stmt.bindLong(17, lockType);
        }

        Integer wheelSize = entity.getWheelSize();
        if (wheelSize != null) {
            stmt.bindLong(18, wheelSize);
        }

        Integer polepairs = entity.getPolepairs();
        if (polepairs != null) {
            stmt.bindLong(19, polepairs);
        }

        Integer activeState = entity.getActiveState();
        if (activeState != null) {
            stmt.bindLong(20, activeState);
        }

        // 20
        String bleMac = entity.getMac2();
        // The BLE_MAC_ADDRESS column is filled from getMac2. getMac feeds MAC_ADDRESS at position
        // 15 instead.
        if (bleMac != null) {
            stmt.bindString(21, bleMac);
        }

        // 21
        Integer authStatus = entity.getAuthStatus();
        if (authStatus != null) {
            // Position 22 is the last placeholder, one per column of the 22-column table.
            stmt.bindLong(22, authStatus);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0. A NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CGDevice readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity and delegates to the three-argument overload, so both read paths
        // share one column mapping.
        CGDevice entity = new CGDevice();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CGDevice entity, int offset) {
        // Each column checks isNull first because getLong and getInt could return 0 for NULL,
        // which would lose the difference between unset and zero.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSpiritSn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsBind(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImei(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSimNum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIccid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImsi(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFirm(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOpencardDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEffectDate(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFirmId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setType(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setMac(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLockPassword(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLockType(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setWheelSize(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setPolepairs(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setActiveState(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));

        // Offset 20 goes into mac2, mirroring bind position 21.
        entity.setMac2(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAuthStatus(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
    }
     
    @Override
    protected Long updateKeyAfterInsert(CGDevice entity, long rowId) {
        // Copies SQLite's rowid into the entity so that later updates and deletes can find it by
        // id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CGDevice entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }    

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update stored rows of this entity type.
        return true;
    }
    
    /** Cached query for bound devices of type 1 to 2. */
    private Query<CGDevice> btDeviceQuery;

    public List<CGDevice> queryBTDevice() {
        // The lock ensures only one thread builds the query. Every later call reuses the built
        // query without rebuilding it.
        synchronized (this) {
            if (btDeviceQuery == null) {
                QueryBuilder<CGDevice> queryBuilder = queryBuilder();
                // where joins both conditions with AND: IS_BIND must equal 20, and TYPE must lie
                // in the inclusive range 1 to 2. So TYPE 1 and 2 match, while TYPE 3 does not.
                queryBuilder.where(Properties.IS_BIND.eq(20),
                        Properties.TYPE.between(1, 2));
                btDeviceQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each calling thread its own query instance derived from the
        // cached one.
        Query<CGDevice> query = btDeviceQuery.forCurrentThread();
        // Runs the query and loads every matching row into a list. No match gives an empty list.
        return query.list();
    }

    /**
     * Properties of entity CGDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal equal to the cursor offset, a Java type, the entity
         * property name, a primary-key flag and the column name. Only Id sets the key flag.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SPIRIT_SN = new Property(1, String.class, "spiritsn", false, "SPIRIT_SN");
        public final static Property IS_BIND = new Property(2, Integer.class, "isbind", false, "IS_BIND");
        public final static Property STATUS = new Property(3, String.class, "status", false, "STATUS");
        public final static Property CREATE_TIME = new Property(4, String.class, "createtime", false, "CREATE_TIME");
        public final static Property IMEI = new Property(5, String.class, "imei", false, "IMEI");
        public final static Property SIM_NUM = new Property(6, String.class, "simnum", false, "SIM_NUM");
        public final static Property ICCID = new Property(7, String.class, "iccid", false, "ICCID");
        public final static Property IMSI = new Property(8, String.class, "imsi", false, "IMSI");
        public final static Property FIRM = new Property(9, String.class, "firm", false, "FIRM");
        public final static Property OPEN_CARD_DATE = new Property(10, String.class, "opencarddate", false, "OPEN_CARD_DATE");
        public final static Property EFFECT_DATE = new Property(11, String.class, "effectdate", false, "EFFECT_DATE");
        public final static Property FIRM_ID = new Property(12, String.class, "firmId", false, "FIRM_ID");
        public final static Property TYPE = new Property(13, Integer.class, "type", false, "TYPE");
        public final static Property MAC_ADDRESS = new Property(14, String.class, "mac", false, "MAC_ADDRESS");
        public final static Property LOCK_PASSWORD = new Property(15, String.class, "lockPassword", false, "LOCK_PASSWORD");
        public final static Property LOCK_TYPE = new Property(16, Integer.class, "lockType", false, "LOCK_TYPE");
        public final static Property WHEEL_SIZE = new Property(17, Integer.class, "wheelSize", false, "WHEEL_SIZE");
        public final static Property POLE_PAIRS = new Property(18, Integer.class, "polepairs", false, "POLE_PAIRS");
        public final static Property ACTIVE_STATE = new Property(19, Integer.class, "activeState", false, "ACTIVE_STATE");
        /**
         * Property name mac2 with column BLE_MAC_ADDRESS matches the getMac2 and setMac2 accessors
         * used above.
         */
        public final static Property BLE_MAC_ADDRESS = new Property(20, String.class, "mac2", false, "BLE_MAC_ADDRESS");
        public final static Property AUTH_STATUS = new Property(21, String.class, "authStatus", false, "AUTH_STATUS");
    }

}
