/*
 * Checks the local database in the background for an update record and shows or hides the settings
 * screen's update badge to match. The constructor opens the database, DAO session and update DAO
 * on the calling thread. The query runs off the main thread. onPostExecute closes the helper and
 * then adds or removes the badge on the UI thread.
 */
package com.tallefen.car.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.UEUpdateDao;
import com.tallefen.car.model.UEUpdateData;

class LoadUpdateDataTask extends AsyncTask<Void, Void, UEUpdateData>{

	final UESettingActivity activity; 
	
	DaoMaster daoMaster;
	DaoMaster.DevOpenHelper helper;
	SQLiteDatabase db;
	DaoSession daoSession;
	UEUpdateDao ueUpdateDao;
	
	LoadUpdateDataTask(UESettingActivity ac) {
		activity = ac;
		
		helper = new DaoMaster.DevOpenHelper(activity, "messages-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        
        ueUpdateDao = daoSession.getUeUpdateDao();
	}

	@Override
	protected UEUpdateData doInBackground(Void... params) {
		// A null result means no record matched, which removes the badge below.
		UEUpdateData data = ueUpdateDao.queryUnread_Verson(0);
        return data;
	}
	
	@Override
	protected void onPostExecute(UEUpdateData result) {
		if(helper!=null)
			helper.close();
		
		if(result!=null){
			// The parent checks keep the badge from being added twice or removed while already
			// detached.
			if(activity.ueversion_ueSettingBadge.getParent()==null)
				activity.ueversion_ueSettingBadge.beAddToUpdateView();
		}
		else{
			if(activity.ueversion_ueSettingBadge.getParent()!=null)
				activity.ueversion_ueSettingBadge.beRemovedFromViewGroup();
		}
	}
	
	
	
}
