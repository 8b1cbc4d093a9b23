/*
 * Opens the "moco_db" database through one helper and builds two greenDAO session stacks on it:
 * one over the writable handle and one over the readable handle. They are reached through
 * getDaoSession and getDaoSessionRead. close releases both handles, after which neither session
 * can be used.
 */
package com.mirerio.moco.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;

/**
 * 主要用来作为一个基类来获取数据库操作类相关初始化;以及数据库操作相关
 */
public class BaseDao 
{
	private SQLiteDatabase db;
	private SQLiteDatabase dbRead;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private DaoMaster daoMasterRead;
	private DaoSession daoSessionRead;
	private AbstractDao<?, ?> daoWrite;
	private AbstractDao<?, ?> daoRead;
	private static final String DATABASE_NAME = "moco_db";
	
	public DaoSession getDaoSession() {
		return daoSession;
	}
	
	public void setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
	}
	
	public DaoSession getDaoSessionRead() {
		return daoSessionRead;
	}
	
	public void setDaoSessionRead(DaoSession daoSessionRead) {
		this.daoSessionRead = daoSessionRead;
	}
	
	public BaseDao(Context ctx) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ctx,
				DATABASE_NAME, null);
		// The writable handle is opened before the readable one, and each DaoMaster is built on a
		// handle that is already open, so both sessions are ready as soon as the constructor
		// returns.
		db = helper.getWritableDatabase();
		dbRead = helper.getReadableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		daoMasterRead = new DaoMaster(dbRead);
		daoSessionRead = daoMasterRead.newSession();
	}
	/**
	 * 关闭数据库连接释放资源
	 */
	public void close() {
		try {
			daoWrite = null;
			daoRead = null;
			db.close();
			dbRead.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
