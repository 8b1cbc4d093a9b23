/*
 * Starts TestDaoActivity, then reads the local message store through a new BaseDao, expecting
 * exactly one stored message with empty Content and InnerID.
 */
package com.test;

import static org.junit.Assert.assertEquals;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.dao.BaseDao;
import com.mirerio.moco.dao.EntityMessage;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TestDaoActivityTest extends ServerTest {

	@Test
	public void theCheckStoresOneMessageInTheLocalStore() {
		start(TestDaoActivity.class);

		// A separate BaseDao reads what the activity wrote, so the check goes through the
		// database.
		BaseDao baseDao = new BaseDao(RuntimeEnvironment.getApplication());
		List<EntityMessage> stored = baseDao.getDaoSessionRead().getEntityMessageDao().loadAll();
		baseDao.close();
		assertEquals(1, stored.size());
		assertEquals("", stored.get(0).getContent());
		assertEquals("", stored.get(0).getInnerID());
	}
}
