/*
 * Keeps the app's local SQLite store of devices, a login record and track points in three tables
 * that are created together and dropped together whenever the schema version rises. Callers first
 * run Init once with a Context, then reach the single helper through getInstance. Each write turns
 * a model object into ContentValues through a private mapper, opens the writable database and
 * closes it again before returning. Each read runs a query, copies cursor rows back into model
 * objects and closes the database too. Failures are swallowed: writes report false, and reads
 * return what they gathered so far, or null where noted.
 */
package com.tallefen.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.LocationInfo;

import java.util.ArrayList;
import java.util.Vector;

public class CarWizardDBHelper extends SQLiteOpenHelper {

	// 数据库名称
	public static final String DATABASE_NAME = "carWizard";

	// 数据库版本
	public static final int DATABASE_VERSION = 12;

	/**
	 * Table names used by the insert, delete and query calls; the CREATE statements and the DROP
	 * statements in onUpgrade spell the same names out, so a rename must change every place.
	 */
	private String tableName_message = "carWizardMessage";
	private String tableName_user = "carWizardUser";
	private String tableName_gps = "carWizardGps";

	/**
	 * Opens the default database file with the current version and the default cursor factory.
	 */
	public CarWizardDBHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public CarWizardDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Every column is TEXT apart from the autoincrement _id, so numbers such as isbind are stored
	 * as text and converted back when read.
	 */
	private String createTable_carWizardMessage = "create table carWizardMessage(_id integer primary key autoincrement,"
			+ "spiritsn TEXT,isbind TEXT,"
			+ "status TEXT,createtime TEXT," + "imei TEXT,"
			+ "simnum TEXT,iccid TEXT,imsi TEXT,"
			+ "firm TEXT,firmId TEXT,opencarddate TEXT,effectdate TEXT" + ")";

	private String createTable_carWizardUser = "create table carWizardUser(_id integer primary key autoincrement,"
			+ "username TEXT,password TEXT,userkey TEXT" + ")";

	/**
	 * Track points keyed by device serial; getGpsValues fills no createtime, so that column stays
	 * NULL for inserted points.
	 */
	private String createTable_carWizardGps = "create table carWizardGps(_id integer primary key autoincrement,"
			+ "spiritsn TEXT,lon TEXT,lat TEXT,lt TEXT,createtime TEXT,baidulon TEXT" + ")";

	/**
	 * Shared instance set by the first Init call; nothing resets it, so later Init calls with
	 * another Context keep the first helper.
	 */
	private static CarWizardDBHelper instance = null;

	public static void Init(Context context) {
		if (instance == null) {
			instance = new CarWizardDBHelper(context);
		}
	}

	/**
	 * Returns null until Init has been called.
	 */
	public static CarWizardDBHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable_carWizardMessage);
		db.execSQL(createTable_carWizardUser);
		db.execSQL(createTable_carWizardGps);
	}

	/**
	 * Any version increase, for example 11 to 12, drops every table and rebuilds empty ones, so
	 * saved devices, login and track points are lost rather than migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS carWizardMessage");
		db.execSQL("DROP TABLE IF EXISTS carWizardUser");
		db.execSQL("DROP TABLE IF EXISTS carWizardGps");
		onCreate(db);
	}

	/**
	 * Maps each device property to its column name; _id is omitted so SQLite assigns it.
	 */
	private ContentValues getContentValues(CGDevice acount) {
		ContentValues values = new ContentValues();
		values.put("spiritsn", acount.getSpiritSn());
		values.put("createtime", acount.getCreateTime());
		values.put("isbind", acount.getIsBind());
		values.put("status", acount.getStatus());
		values.put("imei", acount.getImei());
		values.put("simnum", acount.getSimNum());
		values.put("iccid", acount.getIccid());
		values.put("imsi", acount.getImsi());
		values.put("firm", acount.getFirm());
		values.put("firmId", acount.getFirmId());
		values.put("opencarddate", acount.getOpencardDate());
		values.put("effectdate", acount.getEffectDate());
		return values;
	}

	private ContentValues getUserValues(CarWizardUser acount) {
		ContentValues values = new ContentValues();
		values.put("userkey", acount.getmUserKey());
		values.put("username", acount.getmUserName());
		values.put("password", acount.getmPassword());
		return values;
	}

	/**
	 * spiritsn is added by insertCarWizardGps, not here; the key baiduLon differs in case from the
	 * column baidulon, which SQLite accepts because column names are case-insensitive.
	 */
	private ContentValues getGpsValues(LocationInfo acount) {
		ContentValues values = new ContentValues();
		values.put("lon", acount.getLon());
		values.put("lat", acount.getLat());
		values.put("baiduLon", acount.getBaiduLon());
		values.put("lt", acount.getLt());
		return values;
	}

	/**
	 * Returns true whenever no exception escapes; the row id from insert, which is -1 when a row
	 * could not be added, is not looked at.
	 */
	public boolean insertCarWizardMessage(CGDevice acount) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = getContentValues(acount);
			db = this.getWritableDatabase();
			db.beginTransaction();
			db.insert(tableName_message, null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
	}

	public boolean insertCarWizardUser(CarWizardUser acount) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = getUserValues(acount);
			db = this.getWritableDatabase();
			db.beginTransaction();
			db.insert(tableName_user, null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Writes every point in one transaction tagged with the same serial, so either all inserts
	 * commit or, on an exception before setTransactionSuccessful, none do; an empty list commits
	 * nothing and still returns true.
	 */
	public boolean insertCarWizardGps(String spiritsn, ArrayList<LocationInfo> acount) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();
			for (int i = 0; i < acount.size(); i++) {
				ContentValues values = getGpsValues(acount.get(i));
				values.put("spiritsn", spiritsn);
				db.insert(tableName_gps, null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Removes all user rows, since the null where-clause matches everything.
	 */
	public boolean delectCarWizardUser() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.delete(tableName_user, null, null);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Deletes only rows whose serial equals spiritsn; the mixed-case SpiritSn still matches the
	 * spiritsn column.
	 */
	public boolean delectCarWizardMessages(final String spiritsn) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.delete(tableName_message, "SpiritSn" + "=?", new String[] { spiritsn });
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
	}

	public boolean delectCarWizardGps(final String spiritsn) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.delete(tableName_gps, "SpiritSn" + "=?", new String[] { spiritsn });
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Clears the whole device table.
	 */
	public boolean delectCarWizardMessage() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.delete(tableName_message, null, null);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Same effect as delectCarWizardMessage, but exceptions reach the caller and the database is
	 * not closed here.
	 */
	public boolean deletEwsanMessage() {
		SQLiteDatabase db = null;
		db = this.getReadableDatabase();
		db.delete(tableName_message, null, null);
		return true;
	}

	/**
	 * Copies each matching row into a new CGDevice in cursor order; if a step throws, the error is
	 * printed and the rows read so far are returned.
	 */
	public ArrayList<CGDevice> getCarWizardMessageFromTable(String spiritSn) {
		ArrayList<CGDevice> acounts = new ArrayList<CGDevice>();
		try {
			String sql = "select * from " + tableName_message + " where spiritsn=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { spiritSn });
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					CGDevice owanCarAcount = new CGDevice();
					owanCarAcount.setSpiritSn(cursor.getString(cursor.getColumnIndex("spiritsn")));
					owanCarAcount.setCreateTime(cursor.getString(cursor.getColumnIndex("createtime")));
					// isbind is stored as TEXT; getInt makes SQLite convert it, so a value written
					// as "1" reads back as 1.
					owanCarAcount.setIsBind(cursor.getInt(cursor.getColumnIndex("isbind")));
					owanCarAcount.setStatus(cursor.getString(cursor.getColumnIndex("status")));
					owanCarAcount.setImei(cursor.getString(cursor.getColumnIndex("imei")));
					owanCarAcount.setSimNum(cursor.getString(cursor.getColumnIndex("simnum")));
					owanCarAcount.setIccid(cursor.getString(cursor.getColumnIndex("iccid")));
					owanCarAcount.setImsi(cursor.getString(cursor.getColumnIndex("imsi")));
					owanCarAcount.setFirm(cursor.getString(cursor.getColumnIndex("firm")));
					owanCarAcount.setFirmId(cursor.getString(cursor.getColumnIndex("firmId")));
					owanCarAcount.setOpencardDate(cursor.getString(cursor.getColumnIndex("opencarddate")));
					owanCarAcount.setEffectDate(cursor.getString(cursor.getColumnIndex("effectdate")));
					acounts.add(owanCarAcount);
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return acounts;
	}

	/**
	 * Same row mapping as the serial-filtered overload, over every device row, returned as a
	 * Vector.
	 */
	public Vector<CGDevice> getCarWizardMessageFromTable() {
		Vector<CGDevice> acounts = new Vector<CGDevice>();
		try {
			String sql = "select * from " + tableName_message;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					CGDevice owanCarAcount = new CGDevice();
					owanCarAcount.setSpiritSn(cursor.getString(cursor.getColumnIndex("spiritsn")));
					owanCarAcount.setCreateTime(cursor.getString(cursor.getColumnIndex("createtime")));
					owanCarAcount.setIsBind(cursor.getInt(cursor.getColumnIndex("isbind")));
					owanCarAcount.setStatus(cursor.getString(cursor.getColumnIndex("status")));
					owanCarAcount.setImei(cursor.getString(cursor.getColumnIndex("imei")));
					owanCarAcount.setSimNum(cursor.getString(cursor.getColumnIndex("simnum")));
					owanCarAcount.setIccid(cursor.getString(cursor.getColumnIndex("iccid")));
					owanCarAcount.setImsi(cursor.getString(cursor.getColumnIndex("imsi")));
					owanCarAcount.setFirm(cursor.getString(cursor.getColumnIndex("firm")));
					owanCarAcount.setFirmId(cursor.getString(cursor.getColumnIndex("firmId")));
					owanCarAcount.setOpencardDate(cursor.getString(cursor.getColumnIndex("opencarddate")));
					owanCarAcount.setEffectDate(cursor.getString(cursor.getColumnIndex("effectdate")));
					acounts.add(owanCarAcount);
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return acounts;
	}

	/**
	 * Returns null when the GPS table is missing but an empty Vector when it exists with no
	 * matching rows, so callers must handle both.
	 */
	public Vector<LocationInfo> getCarWizardGpsFromTable(String spiritSn) {
		Vector<LocationInfo> acounts = new Vector<LocationInfo>();
		try {
			if (!isTableExists(tableName_gps))
				return null;

			String sql = "select * from " + tableName_gps + " where SpiritSn = ?";
			// isTableExists closed the database it opened, so this call opens it again.
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { spiritSn });
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					LocationInfo owanCarAcount = new LocationInfo();
					// lt comes back as an integer and the coordinates as doubles, converted by
					// SQLite from the stored text.
					owanCarAcount.setLt(cursor.getInt(cursor.getColumnIndex("lt")));
					owanCarAcount.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
					owanCarAcount.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
					owanCarAcount.setBaiduLon(cursor.getDouble(cursor.getColumnIndex("baidulon")));
					acounts.add(owanCarAcount);
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return acounts;
	}

	/**
	 * Returns null when the table is missing, has no rows or the read fails.
	 */
	public CarWizardUser getCarWizardUserFromTable() {
		CarWizardUser carWizardUser = null;
		try {
			if (isTableExists(tableName_user)) {
				String sql = "SELECT * FROM " + tableName_user;
				SQLiteDatabase db = this.getReadableDatabase();
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					// 只保留最后一条记录
					while (cursor.moveToNext()) {
						// Each row replaces the previous object, so with several rows only the
						// last one read survives.
						carWizardUser = new CarWizardUser();
						carWizardUser.setmUserKey(cursor.getString(cursor.getColumnIndex("userkey")));
						carWizardUser.setmUserName(cursor.getString(cursor.getColumnIndex("username")));
						carWizardUser.setmPassword(cursor.getString(cursor.getColumnIndex("password")));
					}
				}
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
		}
		return carWizardUser;
	}

	/**
	 * Looks the name up in sqlite_master; any error counts as absent.
	 */
	public boolean isTableExists(String tablename) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
			Cursor cursor = db.rawQuery(sql, new String[] { tablename });
			boolean isexist = (cursor.getCount() > 0);
			cursor.close();
			db.close();
			return isexist;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * isBind is written into the SQL text as a quoted number while spiritSn is bound as a
	 * parameter; failures are ignored and nothing is returned.
	 */
	public void UpdateCarListItem( String spiritSn, int isBind ) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String sql = "Update "
					+ tableName_message
					+ " set isBind = '" + isBind + "'"
					+ " where SpiritSn = ?";
			db.execSQL(sql, new Object[] { spiritSn });
			db.close();
		} catch (Exception e) {
		}
	}
}
