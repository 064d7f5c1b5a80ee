/*
 * Ties four DAOs to one SQLite database at schema version 17. The constructor registers each DAO
 * class, newSession passes the resulting configs to a DaoSession, and the static helpers create or
 * drop every table in the same order. OpenHelper builds the schema when Android creates the
 * database. DevOpenHelper handles any version change by dropping every table and rebuilding it,
 * which discards all stored rows.
 */
package com.tallefen.car.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 17): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This is passed to SQLiteOpenHelper. Raising it makes Android call onUpgrade on databases
     * created at a lower version.
     */
    public static final int SCHEMA_VERSION = 17;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MessageDao.createTable(db, ifNotExists);
        CGDeviceDao.createTable(db, ifNotExists);
        VehicleTypeDao.createTable(db, ifNotExists);
        UEUpdateDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MessageDao.dropTable(db, ifExists);
        CGDeviceDao.dropTable(db, ifExists);
        VehicleTypeDao.dropTable(db, ifExists);
        UEUpdateDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs only for a newly created database.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a table absent from the older schema does not make the drop
            // fail. The tables are then rebuilt through onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds that DAO's config for this database and stores it in
        // daoConfigMap. DaoSession later looks the config up by class.
        registerDaoClass(MessageDao.class);
        registerDaoClass(CGDeviceDao.class);
        registerDaoClass(VehicleTypeDao.class);
        registerDaoClass(UEUpdateDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope: within one session, loading the same row twice returns the same cached
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
