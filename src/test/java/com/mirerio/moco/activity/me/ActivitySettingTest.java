/*
 * Walks the settings screen from the home. About shows a toast and feedback opens its screen.
 * Logging out must stop push, clear the user preferences and the local message tables, and unbind
 * push on the server. It must also finish both screens and open a login screen that then stays
 * put.
 */
package com.mirerio.moco.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityNotification;
import com.mirerio.moco.activity.regandlogin.LoginActivity;
import com.mirerio.moco.dao.BaseDao;
import com.mirerio.moco.dao.DaoSession;
import com.mirerio.moco.dao.EntityMessage;
import com.mirerio.moco.dao.EntityMessageKeyword;
import com.mirerio.moco.utils.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ActivitySettingTest extends ServerTest {

	/**
	 * True when any log line under the tag has exactly this message.
	 */
	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(text));
	}

	@Test
	public void aboutFeedbackAndLogOutBackToALoginThatWaitsForTheUser() throws Exception {
		user("小王");
		// One message and one keyword, linked by the same id, go into the local store so that
		// logout's clearing of both tables can be seen.
		DaoSession store = new BaseDao(RuntimeEnvironment.getApplication()).getDaoSession();
		EntityMessage message = new EntityMessage();
		message.InnerID = "m1";
		store.getEntityMessageDao().insert(message);
		EntityMessageKeyword keyword = new EntityMessageKeyword();
		keyword.MessageID = "m1";
		store.getEntityMessageKeywordDao().insert(keyword);

		ActivityNotification home = home();
		home.findViewById(R.id.btn_set).performClick();
		ActivitySetting setting = next(home, ActivitySetting.class);

		setting.findViewById(R.id.layout_about).performClick();
		assertEquals("moco是由一群大学生打造的，为大学生组织协作提供专业解决方案的app。", ShadowToast.getTextOfLatestToast());
		setting.findViewById(R.id.layout_feedback).performClick();
		next(setting, ActivityFankui.class);

		setting.findViewById(R.id.layout_cancel).performClick();
		assertEquals("安全退出", ShadowToast.getTextOfLatestToast());
		assertTrue(logged("PushManager", "stopWork"));
		assertTrue(setting.getSharedPreferences("user", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(0, store.getEntityMessageDao().count());
		assertEquals(0, store.getEntityMessageKeywordDao().count());
		// The unbind reply is logged only after a server call, so it is waited for rather than
		// asserted at once.
		waitFor(() -> logged(Constant.LOGTAG, "true|已取消推送绑定"));
		assertTrue(home.isFinishing());
		assertTrue(setting.isFinishing());

		LoginActivity login = next(setting, LoginActivity.class);
		// The login screen starts with its welcome view hidden.
		assertEquals(View.GONE, login.findViewById(R.id.welcome).getVisibility());
		// Real time passes and the main looper is idled, so any delayed start would have fired;
		// none may.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
