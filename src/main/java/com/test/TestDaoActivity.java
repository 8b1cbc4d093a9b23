/*
 * In onCreate, with no layout set, gets an EntityMessageDao from both the DaoSession and the read
 * DaoSession of a BaseDao. It inserts one EntityMessage with empty content and inner ID through
 * the first, loads all messages, then closes the BaseDao.
 */
package com.test;

import android.app.Activity;
import android.os.Bundle;

import com.mirerio.moco.dao.BaseDao;
import com.mirerio.moco.dao.EntityMessage;
import com.mirerio.moco.dao.EntityMessageDao;

public class TestDaoActivity extends Activity {
	EntityMessageDao messageDao;
	EntityMessageDao messageDaoRead;
	BaseDao baseDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseDao = new BaseDao(this);
		messageDao = baseDao.getDaoSession().getEntityMessageDao();
		messageDaoRead = baseDao.getDaoSessionRead().getEntityMessageDao();
		EntityMessage msg = new EntityMessage();
		msg.setContent("");
		msg.setInnerID("");
		messageDao.insert(msg);
		messageDao.loadAll();
		baseDao.close();
	}

}
