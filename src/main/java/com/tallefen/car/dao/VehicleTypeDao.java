/*
 * Maps VehicleTypeData objects to rows of the VehicleType SQLite table through greenDAO's
 * AbstractDao. AbstractDao drives the table: createTable and dropTable manage the schema,
 * bindValues writes the entity's eighteen fields into a prepared statement, and readKey and
 * readEntity rebuild entities from cursor rows. Every field except the Long id is stored as TEXT.
 * The column order in createTable fixes the bind indices, the cursor offsets and the Properties
 * ordinals, so all four must change together. On insert without an id, the row id chosen by SQLite
 * is written back into the entity.
 */
package com.tallefen.car.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.VehicleTypeData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;

/** 
 * DAO for table "VehicleType".
*/
public class VehicleTypeDao extends AbstractDao<VehicleTypeData, Long> {
    public static final String TAG = "VehicleTypeDao";

    /**
     * Used by dropTable; createTable writes 'VehicleType' out literally, so both must be kept
     * equal.
     */
    public static final String TABLENAME = "VehicleType";

    private Query<VehicleTypeData> vehicleTypeQuery;

    /**
     * Creates the DAO without a session; AbstractDao takes table and column details from config.
     */
    public VehicleTypeDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form but also passes the owning DaoSession to AbstractDao.
     */
    public VehicleTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'VehicleType'
        // (...), so running it on an existing database does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every value besides _id is declared TEXT, so numeric-looking fields such as voltages or
        // wheel sizes compare as text in queries: '12' sorts before '9'. '_id' INTEGER PRIMARY KEY
        // is SQLite's row id, so a row inserted with a NULL id gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "'VehicleType' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'BATTERY_CAPACITY' TEXT," + // 1: batteryCapacity
                "'BATTERY_NUM' TEXT," + // 2: batteryNum
                "'BATTERY_VOLTAGE' TEXT," + // 3: batteryVoltage
                "'BRAND_NAME' TEXT," + // 4: brandName
                "'POLE_PAIRS' TEXT," + // 5: polepairs
                "'VEHICLE_TYPE' TEXT," + // 6: vehicleType
                "'WHEEL_SIZE' TEXT," + // 7: wheelSize
                "'DISCHARGE_COEFFICIENT' TEXT," + // 8: dischargeCoefficient
                "'BATTERY_ATTENUATION_COEFFICIENT' TEXT," + // 9: batteryAttenuationCoefficient
                "'TEMPERATURE_COEFFICIENT' TEXT," + // 10: temperatureCoefficient
                "'DEFAULT_CRUSING_DIS' TEXT," + // 11: defaultCrusingDis
                "'CRUSISE_DISCPS_PARAMETER' TEXT," + // 12: crusiseDisCpsParameter
                "'EMPTY_UPPER_LIMIT_VOLTAGE' TEXT," + // 13: emptyUpperlimitVoltage
                "'EMPTY_LOWER_LIMIT_VOLTAGE' TEXT," + // 14: emptyLowerlimitVoltage
                "'EMPTY_WARN_VOLTAGE' TEXT," + // 15: emptyWarnVoltage
                "'CRUISE_CONTROL' TEXT," + // 16: cruiseControl
                "'PERCENTAGE_SPEED' TEXT);"); // 17: percentageSpeed
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VehicleTypeData entity) {
        // The statement is reused across entities, so clearing resets all eighteen parameters to
        // NULL; each null field below is simply skipped and stored as NULL instead of keeping an
        // earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Fields follow the createTable column order; each bind index is the column position plus
        // one, so batteryCapacity in column 1 binds to index 2.
        String batteryCapacity = entity.getBatteryCapacity();
        if (batteryCapacity != null) {
            stmt.bindString(2, batteryCapacity);
        }
 
        String batteryNum = entity.getBatteryNum();
        if (batteryNum != null) {
            stmt.bindString(3, batteryNum);
        }
 
        String batteryVoltage = entity.getBatteryVoltage();
        if (batteryVoltage != null) {
            stmt.bindString(4, batteryVoltage);
        }
 
        String brandName = entity.getBrandName();
        if (brandName != null) {
            stmt.bindString(5, brandName);
        }
 
        // The Java field is polepairs while the column is POLE_PAIRS, so raw SQL must use the
        // column name.
        String polepairs = entity.getPolepairs();
        if (polepairs != null) {
            stmt.bindString(6, polepairs);
        }
 
        String vehicleType = entity.getVehicleType();
        if (vehicleType != null) {
            stmt.bindString(7, vehicleType);
        }
 
        String wheelSize = entity.getWheelSize();
        if (wheelSize != null) {
            stmt.bindString(8, wheelSize);
        }
 
        String dischargeCoefficient = entity.getDischargeCoefficient();
        if (dischargeCoefficient != null) {
            stmt.bindString(9, dischargeCoefficient);
        }
 
        String batteryAttenuationCoefficient = entity.getBatteryAttenuationCoefficient();
        if (batteryAttenuationCoefficient != null) {
            stmt.bindString(10, batteryAttenuationCoefficient);
        }
 
        String temperatureCoefficient = entity.getTemperatureCoefficient();
        if (temperatureCoefficient != null) {
            stmt.bindString(11, temperatureCoefficient);
        }
 
        // Column names such as DEFAULT_CRUSING_DIS and CRUSISE_DISCPS_PARAMETER must be used
        // exactly as spelled here in raw SQL and queries.
        String defaultCrusingDis = entity.getDefaultCrusingDis();
        if (defaultCrusingDis != null) {
            stmt.bindString(12, defaultCrusingDis);
        }
 
        String crusiseDisCpsParameter = entity.getCrusiseDisCpsParameter();
        if (crusiseDisCpsParameter != null) {
            stmt.bindString(13, crusiseDisCpsParameter);
        }
 
        String emptyUpperlimitVoltage = entity.getEmptyUpperlimitVoltage();
        if (emptyUpperlimitVoltage != null) {
            stmt.bindString(14, emptyUpperlimitVoltage);
        }
 
        String emptyLowerlimitVoltage = entity.getEmptyLowerlimitVoltage();
        if (emptyLowerlimitVoltage != null) {
            stmt.bindString(15, emptyLowerlimitVoltage);
        }
 
        String emptyWarnVoltage = entity.getEmptyWarnVoltage();
        if (emptyWarnVoltage != null) {
            stmt.bindString(16, emptyWarnVoltage);
        }
 
        String cruiseControl = entity.getCruiseControl();
        if (cruiseControl != null) {
            stmt.bindString(17, cruiseControl);
        }
 
        // percentageSpeed is the last column, bound at index 18; a new column means extending
        // createTable, this method, readEntity and Properties in the same position.
        String percentageSpeed = entity.getPercentageSpeed();
        if (percentageSpeed != null) {
            stmt.bindString(18, percentageSpeed);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at offset, so the key is available without building the whole
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VehicleTypeData readEntity(Cursor cursor, int offset) {
        VehicleTypeData entity = new VehicleTypeData();
        // Delegates to the three-argument form so both paths share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VehicleTypeData entity, int offset) {
        // offset is where this entity's first column sits in the cursor row; with offset 2 the id
        // comes from column 2 and percentageSpeed from column 19. A NULL column gives a null
        // field, never an empty string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBatteryCapacity(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBatteryNum(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBatteryVoltage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBrandName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPolepairs(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVehicleType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWheelSize(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDischargeCoefficient(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBatteryAttenuationCoefficient(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTemperatureCoefficient(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDefaultCrusingDis(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCrusiseDisCpsParameter(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEmptyUpperlimitVoltage(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setEmptyLowerlimitVoltage(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setEmptyWarnVoltage(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCruiseControl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPercentageSpeed(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VehicleTypeData entity, long rowId) {
        // AbstractDao calls this after an insert; copying the row id into the entity lets later
        // updates and deletes find it by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(VehicleTypeData entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing rows and refresh entities from the
        // database.
        return true;
    }

    /**
     * Properties of entity VehicleTypeData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name; Id
         * is the only primary key and every other entry is typed String.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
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
        public final static Property CRUSISE_DISCPS_PARAMETER = new Property(12, String.class, "crusiseDisCpsParameter", false, "CRUSISE_DISCPS_PARAMETER");
        public final static Property EMPTY_UPPER_LIMIT_VOLTAGE = new Property(13, String.class, "emptyUpperlimitVoltage", false, "EMPTY_UPPER_LIMIT_VOLTAGE");
        public final static Property EMPTY_LOWER_LIMIT_VOLTAGE = new Property(14, String.class, "emptyLowerlimitVoltage", false, "EMPTY_LOWER_LIMIT_VOLTAGE");
        public final static Property EMPTY_WARN_VOLTAGE = new Property(15, String.class, "emptyWarnVoltage", false, "EMPTY_WARN_VOLTAGE");
        public final static Property CRUISE_CONTROL = new Property(16, String.class, "cruiseControl", false, "CRUISE_CONTROL");
        /**
         * Ordinal 17 matches cursor offset 17 in readEntity and bind index 18 in bindValues.
         */
        public final static Property PERCENTAGE_SPEED = new Property(17, String.class, "percentageSpeed", false, "PERCENTAGE_SPEED");
    }
}
