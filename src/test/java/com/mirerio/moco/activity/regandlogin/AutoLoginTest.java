package com.mirerio.moco.activity.regandlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.mirerio.moco.ServerTest;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityNotification;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.webservice.WebServiceCaller;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AutoLoginTest extends ServerTest {

	@Test
	public void storedAccountLogsInBehindTheWelcomePictureAndOpensTheHome() throws Exception {
		String phone = register("auto12");
		login(phone, "auto12");
		new WebServiceCaller().SaveCompetition("{\"SchoolID\":\"1\"}", "0", "jpg", MOCOBasics.USER_InnerID);
		MOCOBasics.USER_SchoolName = "";

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		long start = System.currentTimeMillis();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.welcome).getVisibility());

		waitFor(login::isFinishing);
		assertTrue(System.currentTimeMillis() - start >= 2000);
		ActivityNotification home = next(login, ActivityNotification.class);
		assertEquals(phone, MOCOBasics.USER_UserID);
		assertEquals("北京大学", MOCOBasics.USER_SchoolName);
		assertTrue(!home.isFinishing());
	}
}
