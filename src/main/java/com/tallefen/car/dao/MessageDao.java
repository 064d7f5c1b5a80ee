/*
 * A greenDAO DAO that maps PushMessage to the "Message" table. bindValues writes an entity by
 * fixed column position and readEntity reads one back by the same positions, with dates stored as
 * epoch milliseconds. The three lookups (by read flag, by submitter and device, and the overdue
 * delete) are each built once, under a lock on the DAO. On every call they are copied per thread
 * with forCurrentThread and given fresh parameters, so they can be shared across threads.
 */
package com.tallefen.car.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.PushMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/**
 * DAO for table "Message": the push messages (alarms, notices, authorization messages).
 */
public class MessageDao extends AbstractDao<PushMessage, Long> {

    /**
     * Column order in createTable, bind index - 1 in bindValues, cursor offset in readEntity and
     * the Property ordinal must agree.
     */
    public static final String TABLENAME = "Message";
    public static final String TAG = "MessageDao";

    /** How long a message is kept after its expiry time (eTime). */
    private static final long KEEP_AFTER_EXPIRY_MS = 30L * 24 * 60 * 60 * 1000;

    /**
     * Cached queries, null until first use; their placeholder values are replaced on every call.
     */
    private Query<PushMessage> unreadQuery;
    private Query<PushMessage> submitterAndSnQuery;
    private DeleteQuery<PushMessage> overdueQuery;

    public MessageDao(DaoConfig config) {
        super(config);
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' TEXT," + // 1: type
                "'CONTENT' TEXT," + // 2: content
                "'DEVICE_ID' TEXT," + // 3: deviceID
                "'URL' TEXT," + // 4: url
                "'IS_READ' INTEGER," + // 5: isRead
                "'DATE' INTEGER," + // 6: date (ms)
                "'SUB_MITTER' TEXT," + // 7: subMitter
                "'PERMISSION' TEXT," + // 8: permission
                "'E_TIME' INTEGER," + // 9: eTime (ms)
                "'FLOW_NUM' INTEGER);"); // 10: flowNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PushMessage entity) {
        // Clearing first makes every null field below bind as SQL NULL instead of keeping a value
        // from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key NULL, so SQLite assigns the row id on insert and
            // updateKeyAfterInsert writes it back.
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(4, deviceID);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(6, isRead);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // Dates are stored as milliseconds since the epoch and rebuilt with new Date(long) in
            // readEntity.
            stmt.bindLong(7, date.getTime());
        }
 
        String subMitter = entity.getSubMitter();
        if (subMitter != null) {
            stmt.bindString(8, subMitter);
        }
 
        String permission = entity.getPermission();
        if (permission != null) {
            stmt.bindString(9, permission);
        }
 
        Date eTime = entity.geteTime();
        if (eTime != null) {
            stmt.bindLong(10, eTime.getTime());
        }
 
        Long flowNum = entity.getFlowNum();
        if (flowNum != null) {
            stmt.bindLong(11, flowNum);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which need not be 0 when
        // other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PushMessage readEntity(Cursor cursor, int offset) {
        PushMessage entity = new PushMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PushMessage entity, int offset) {
        // Each setter reads the column with the same index that bindValues wrote, and a NULL
        // column becomes null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsRead(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setSubMitter(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPermission(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.seteTime(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setFlowNum(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PushMessage entity, long rowId) {
        // Gives the inserted entity its key, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(PushMessage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Messages whose IS_READ equals isRead (PushMessage.NOT_READ or READ). */
    public List<PushMessage> queryUnread_Msg(int isRead) {
        // The lock ensures that only one thread builds the query the first time.
        synchronized (this) {
            if (unreadQuery == null) {
                QueryBuilder<PushMessage> queryBuilder = queryBuilder();
                // eq(null) only marks parameter 0, and setParameter fills it on each call.
                queryBuilder.where(Properties.IS_READ.eq(null));
                unreadQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own copy, so setting its parameter cannot race
        // with another thread.
        Query<PushMessage> query = unreadQuery.forCurrentThread();
        query.setParameter(0, isRead);
        return query.list();
    }

    /** Messages from this submitter about this device (SUB_MITTER = ? AND DEVICE_ID = ?). */
    public List<PushMessage> queryMsgBySubmitterAndSn(String submitter, String sn) {
        synchronized (this) {
            if (submitterAndSnQuery == null) {
                QueryBuilder<PushMessage> queryBuilder = queryBuilder();
                // The two conditions are ANDed. Parameter 0 is the submitter and parameter 1 is
                // the device ID, in that order.
                queryBuilder.where(Properties.SUB_MITTER.eq(null), Properties.DEVICE_ID.eq(null));
                submitterAndSnQuery = queryBuilder.build();
            }
        }
        Query<PushMessage> query = submitterAndSnQuery.forCurrentThread();
        query.setParameter(0, submitter);
        query.setParameter(1, sn);
        return query.list();
    }

    /**
     * Deletes the messages whose expiry time (E_TIME) lies more than 30 days back. Alarms and
     * notices carry their arrival time there, so they go 30 days after they came; authorization
     * messages 30 days after the authorization ran out.
     */
    public void delOverdue_Msg() {
        synchronized (this) {
            if (overdueQuery == null) {
                QueryBuilder<PushMessage> queryBuilder = queryBuilder();
                // A Date property takes a Date (or ms) even as a placeholder; setParameter below
                // replaces it on every call.
                queryBuilder.where(Properties.E_TIME.lt(new Date()));
                overdueQuery = queryBuilder.buildDelete();
            }
        }
        DeleteQuery<PushMessage> query = overdueQuery.forCurrentThread();
        // The cutoff is now minus 2,592,000,000 ms (30 days, computed in long because it exceeds
        // the int range). For example, with now = 5,000,000,000 the cutoff is 2,408,000,000, and a
        // row with E_TIME 2,000,000,000 is deleted. A NULL E_TIME never compares as less than the
        // cutoff, so such rows stay.
        query.setParameter(0, System.currentTimeMillis() - KEEP_AFTER_EXPIRY_MS);
        // This delete runs in SQL and leaves any cached PushMessage objects in place.
        query.executeDeleteWithoutDetachingEntities();
        // Deleted rows may still sit in this session's cache.
        if (identityScope != null) {
            // The whole cache is dropped, not just the deleted rows, so later loads read fresh
            // from the database.
            identityScope.clear();
        }
    }

    /**
     * Properties of entity PushMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal matches the column index used in createTable, bindValues and readEntity. Id
         * is the primary key, stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TYPE = new Property(1, String.class, "type", false, "TYPE");
        public final static Property CONTENT = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property DEVICE_ID = new Property(3, String.class, "deviceID", false, "DEVICE_ID");
        public final static Property URL = new Property(4, String.class, "url", false, "URL");
        public final static Property IS_READ = new Property(5, Integer.class, "isRead", false, "IS_READ");
        public final static Property DATE = new Property(6, Date.class, "date", false, "DATE");
        public final static Property SUB_MITTER = new Property(7, String.class, "subMitter", false, "SUB_MITTER");
        public final static Property PERMISSION = new Property(8, String.class, "permission", false, "PERMISSION");
        /**
         * Declared as Date, so comparisons such as lt take a Date and are compared as
         * milliseconds.
         */
        public final static Property E_TIME = new Property(9, Date.class, "eTime", false, "E_TIME");
        public final static Property FLOW_NUM = new Property(10, Long.class, "flowNum", false, "FLOW_NUM");
    }

}
