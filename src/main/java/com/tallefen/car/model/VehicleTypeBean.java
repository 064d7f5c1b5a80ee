/*
 * Carries a list of VehicleTypeData in a response extending BaseResponse and mirrors it into the
 * VehicleType table of the greenDAO database "CGApp-db". deleteAll clears that table and saveInDB
 * replaces its contents with the list; each opens its own connection and closes it before
 * returning.
 */
package com.tallefen.car.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.VehicleTypeDao;

import java.io.Serializable;
import java.util.List;

public class VehicleTypeBean extends BaseResponse implements Serializable{

    private List<VehicleTypeData> data;

    public List<VehicleTypeData> getData() {
        return data;
    }

    public void deleteAll(Context context){
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            DaoSession session = new DaoMaster(db).newSession();
            // Any exception is printed and swallowed, so a caller cannot tell whether the table
            // was cleared.
            session.getVehicleTypeDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db != null){
                db.close();
            }
        }
    }


    public void saveInDB(Context context){
        if(this == null){
            return;
        }
        if(getData() == null){
            return;
        }
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            DaoSession session = new DaoMaster(db).newSession();
            VehicleTypeDao dao = session.getVehicleTypeDao();
            // The delete commits before insertInTx runs its own transaction; if the insert throws,
            // the exception is printed and the table is left empty. A null list returns earlier
            // without touching the table.
            dao.deleteAll();
            dao.insertInTx(getData());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }


    public void setData(List<VehicleTypeData> data) {
        this.data = data;
    }
}
