/*
 * Stores and reads EntityMessage rows through BaseDao's session the way the notice screens do. It
 * checks insertion, newest-first listing by OccurTime, marking a message read with
 * insertOrReplace, reloading after the session cache is cleared, and deleteAll.
 */
package com.mirerio.moco.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 消息表: 按通知页面的用法存取
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

	@Test
	public void storesMessagesAsTheNoticeScreensUseThem() {
		BaseDao baseDao = new BaseDao(RuntimeEnvironment.getApplication());
		EntityMessageDao dao = baseDao.getDaoSession().getEntityMessageDao();

		EntityMessage older = message("m1", "2024-01-05 08:00:00");
		EntityMessage newer = message("m2", "2024-03-01 09:30:00");
		dao.insert(older);
		dao.insert(newer);
		// Each insert gives its entity its own row id.
		assertNotEquals(older.getId(), newer.getId());

		// 新的在前
		List<EntityMessage> list = dao.queryBuilder()
				.orderDesc(EntityMessageDao.Properties.OccurTime).list();
		// OccurTime is compared as text; the "yyyy-MM-dd HH:mm:ss" layout makes that match time
		// order, so m2 (March) comes before m1 (January).
		assertEquals(2, list.size());
		assertEquals("m2", list.get(0).InnerID);
		assertEquals("m1", list.get(1).InnerID);

		// 已读取的消息 insertOrReplace 后仍是同一行
		EntityMessage loaded = list.get(1);
		Long id = loaded.getId();
		loaded.ResFlag = "1";
		// loaded already carries its id, so insertOrReplace overwrites that row instead of adding
		// one, and the count stays 2.
		dao.insertOrReplace(loaded);
		assertEquals(id, loaded.getId());
		assertEquals(2, dao.count());
		// Clearing the session drops the cached entities, so load(id) reads the row from the
		// database and shows the stored ResFlag.
		baseDao.getDaoSession().clear();
		assertEquals("1", dao.load(id).ResFlag);

		dao.deleteAll();
		assertEquals(0, dao.loadAll().size());
		baseDao.close();
	}

	private static EntityMessage message(String innerID, String occurTime) {
		EntityMessage m = new EntityMessage();
		m.InnerID = innerID;
		m.BatchID = "b-" + innerID;
		m.OrgID = "org1";
		m.Content = "通知 " + innerID;
		m.OccurTime = occurTime;
		m.DataType = "2";
		m.ResFlag = "0";
		return m;
	}
}
