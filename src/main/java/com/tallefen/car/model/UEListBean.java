/*
 * Carries a server reply of message, int state and a CGDevice list. saveInDB writes that list to
 * the local greenDAO database "CGApp-db", replacing the whole device table inside one SQLite
 * transaction.
 */
package com.tallefen.car.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;

import java.util.ArrayList;

public class UEListBean {

    private String message;
    private int state;
    private ArrayList<CGDevice> data;

    public ArrayList<CGDevice> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }

    public void saveInDB(Context context){
        if(this == null){
            return;
        }
        // A null list leaves the table untouched, while an empty list still deletes every stored
        // device.
        if(getData() == null){
            return;
        }
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            DaoSession session = new DaoMaster(db).newSession();
            CGDeviceDao dao = session.getCgDeviceDao();
            db.beginTransaction();
            try {
                dao.deleteAll();
                dao.insertInTx(getData());
                // Only reached when both calls succeed; if insertInTx throws, endTransaction rolls
                // back, so the deleted rows come back before the exception is printed.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    public void setData(ArrayList<CGDevice> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(int state) {
        this.state = state;
    }
}
