/*
 * Maps UEUpdateData objects to rows of the UEUpdate SQLite table through greenDAO's AbstractDao.
 * AbstractDao calls createTable and dropTable for the schema, bindValues to write an entity into a
 * prepared insert or update statement, and readKey and readEntity to turn cursor rows back into
 * objects. Four places must stay aligned on column positions: the CREATE TABLE order, the 1-based
 * bind indices, the 0-based cursor offsets and the Properties ordinals. queryUnread_Verson lazily
 * builds one shared query and returns the first matching row by descending CREATE_TIME.
 */
package com.tallefen.car.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.UEUpdateData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "UEUpdate".
*/
public class UEUpdateDao extends AbstractDao<UEUpdateData, Long> {
    public static final String TAG = "UEUpdateDao";

    /**
     * Used by dropTable; createTable writes the table name out literally, so the two must be
     * changed together.
     */
    public static final String TABLENAME = "UEUpdate";

    /**
     * Built on the first call to queryUnread_Verson and then shared by all later calls; each
     * caller works on its own per-thread copy.
     */
    private Query<UEUpdateData> ueUpdateQuery;

    public UEUpdateDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form but also passes the owning DaoSession to AbstractDao.
     */
    public UEUpdateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'UEUpdate' (...),
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column n here is read at cursor offset n, bound at statement index n+1 and described by
        // the Properties entry with ordinal n. '_id' INTEGER PRIMARY KEY is SQLite's row id, so a
        // row inserted with a NULL id gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "'UEUpdate' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CREATE_TIME' TEXT," + // 1: createTime
                "'CURRENT_VERSION' TEXT," + // 2: currentVersion
                "'HARDWARE_VERSION' TEXT," + // 3: hardwareVersion
                "'MD5' TEXT," + // 4: md5
                "'RELEASE_NOTE' TEXT," + // 5: releaseNote
                "'UE_TYPE' TEXT," + // 6: ueType
                "'UPGRADE_ADDRESS' TEXT," + // 7: upgradeAddress
                "'UPGRADE_VERSION' TEXT," + // 8: upgradeVersion
                "'IS_READ' TEXT," + // 9: isRead
                "'SVERSION' TEXT," + // 10: sVersion
                "'HVERSION' TEXT);"); // 11: hVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UEUpdateData entity) {
        // The statement is reused across entities, so clearing resets every parameter to NULL; a
        // null field is then left unbound and stored as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(2, createTime);
        }
 
        String currentVersion = entity.getCurrentVersion();
        if (currentVersion != null) {
            stmt.bindString(3, currentVersion);
        }
 
        String hardwareVersion = entity.getHardwareVersion();
        if (hardwareVersion != null) {
            stmt.bindString(4, hardwareVersion);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(5, md5);
        }
 
        String releaseNote = entity.getReleaseNote();
        if (releaseNote != null) {
            stmt.bindString(6, releaseNote);
        }
 
        String ueType = entity.getUeType();
        if (ueType != null) {
            stmt.bindString(7, ueType);
        }
 
        String upgradeAddress = entity.getUpgradeAddress();
        if (upgradeAddress != null) {
            stmt.bindString(8, upgradeAddress);
        }
 
        String upgradeVersion = entity.getUpgradeVersion();
        if (upgradeVersion != null) {
            stmt.bindString(9, upgradeVersion);
        }
 
        // isRead is an Integer and is bound as a long, unlike the string fields around it.
        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(10, isRead);
        }
 
        String sVersion = entity.getsVersion();
        if (sVersion != null) {
            stmt.bindString(11, sVersion);
        }
 
        String hVersion = entity.gethVersion();
        if (hVersion != null) {
            stmt.bindString(12, hVersion);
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
    public UEUpdateData readEntity(Cursor cursor, int offset) {
        UEUpdateData entity = new UEUpdateData();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UEUpdateData entity, int offset) {
        // offset is where this entity's first column sits in the cursor row; with offset 3 the id
        // comes from column 3 and hVersion from column 14. A NULL column gives a null field, not 0
        // or an empty string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreateTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCurrentVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHardwareVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMd5(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReleaseNote(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUeType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpgradeAddress(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpgradeVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsRead(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setsVersion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.sethVersion(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UEUpdateData entity, long rowId) {
        // AbstractDao calls this after an insert; copying the row id into the entity lets later
        // updates and deletes find it by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UEUpdateData entity) {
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
    
    /** Returns the newest entry (by CREATE_TIME) matching the IS_READ parameter, or null if none. */
    public UEUpdateData queryUnread_Verson(int id) {
        // Locking on the DAO keeps two threads from building ueUpdateQuery at once.
        synchronized (this) {
            if (ueUpdateQuery == null) {
                QueryBuilder<UEUpdateData> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.IS_READ.eq(null));
                // CREATE_TIME is compared as text, so the first row is the newest only if times
                // are stored in a fixed-width, most-significant-first form.
                queryBuilder.orderRaw("CREATE_TIME DESC");
                ueUpdateQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own Query, so setting parameter 0 here
        // does not change the value another thread is using.
        Query<UEUpdateData> query = ueUpdateQuery.forCurrentThread();
        query.setParameter(0, id);
        List<UEUpdateData> data = query.list();
        // An empty result gives null; if several rows match, only the first in CREATE_TIME DESC
        // order is returned.
        if (data == null || data.size() < 1) {
            return null;
        }
        return data.get(0);
    }

    /**
     * Properties of entity UEUpdateData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal must equal the column's position in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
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
}
