/*
 * Holds one instance of each of the four DAOs for a session. For each DAO it copies the config
 * from the master's map, gives the copy an identity scope of the requested type, builds the DAO on
 * that copy and registers it under its entity class. The getters hand out those DAOs, and clear
 * empties every scope's cache.
 */
package com.tallefen.car.dao;

import android.database.sqlite.SQLiteDatabase;

import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.PushMessage;
import com.tallefen.car.model.UEUpdateData;
import com.tallefen.car.model.VehicleTypeData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageDaoConfig;
    private final DaoConfig cgDeviceDaoConfig;
    private final DaoConfig vehicleTypeDaoConfig;
    private final DaoConfig ueUpdateDaoConfig;

    private final MessageDao messageDao;
    private final CGDeviceDao cgDeviceDao;
    private final VehicleTypeDao vehicleTypeDao;
    private final UEUpdateDao ueUpdateDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity cache, so sessions from one
        // DaoMaster do not share cached entities. The map must hold MessageDao.class, or get
        // returns null and this line throws.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        cgDeviceDaoConfig = daoConfigMap.get(CGDeviceDao.class).clone();
        cgDeviceDaoConfig.initIdentityScope(type);

        vehicleTypeDaoConfig = daoConfigMap.get(VehicleTypeDao.class).clone();
        vehicleTypeDaoConfig.initIdentityScope(type);

        ueUpdateDaoConfig = daoConfigMap.get(UEUpdateDao.class).clone();
        ueUpdateDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, since each DAO takes its scope
        // from its config.
        messageDao = new MessageDao(messageDaoConfig, this);
        cgDeviceDao = new CGDeviceDao(cgDeviceDaoConfig, this);
        vehicleTypeDao = new VehicleTypeDao(vehicleTypeDaoConfig, this);
        ueUpdateDao = new UEUpdateDao(ueUpdateDaoConfig, this);

        // Registering by entity class lets the base session's generic insert, load and delete
        // calls find the right DAO for an entity.
        registerDao(PushMessage.class, messageDao);
        registerDao(CGDevice.class, cgDeviceDao);
        registerDao(VehicleTypeData.class, vehicleTypeDao);
        registerDao(UEUpdateData.class, ueUpdateDao);
    }
    
    public void clear() {
        // Emptying the caches makes later loads read from the database again. Entities already
        // handed out are not changed.
        messageDaoConfig.getIdentityScope().clear();
        cgDeviceDaoConfig.getIdentityScope().clear();
        vehicleTypeDaoConfig.getIdentityScope().clear();
        ueUpdateDaoConfig.getIdentityScope().clear();
    }

    public CGDeviceDao getCgDeviceDao() {
        return cgDeviceDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public UEUpdateDao getUeUpdateDao() {
        return ueUpdateDao;
    }

    public VehicleTypeDao getVehicleTypeDao() {
        return vehicleTypeDao;
    }

}
