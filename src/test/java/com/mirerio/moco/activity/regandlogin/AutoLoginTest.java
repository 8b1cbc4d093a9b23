/*
 * Checks automatic login: with an account already stored, the launcher shows the welcome picture,
 * logs in without the form, and opens the home screen. The school name is cleared first, so
 * finding it filled in afterwards shows that the login reply was applied.
 */
package com.mirerio.moco.activity.regandlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.ActivityNotification;
import com.mirerio.moco.utils.MOCOBasics;

import org.junit.Test;

public class AutoLoginTest extends LoginBase {

	@Test
	public void storedAccountLogsInBehindTheWelcomePictureAndOpensTheHome() throws Exception {
		String phone = user("小王");
		MOCOBasics.USER_SchoolName = "";

		long start = System.currentTimeMillis();
		LoginActivity login = launch();
		assertEquals(View.VISIBLE, login.findViewById(R.id.welcome).getVisibility());

		waitFor(login::isFinishing);
		// The welcome picture stays up for at least 2000 ms before the home screen opens.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		ActivityNotification home = next(login, ActivityNotification.class);
		assertEquals(phone, MOCOBasics.USER_UserID);
		assertEquals("北京大学", MOCOBasics.USER_SchoolName);
		assertTrue(!home.isFinishing());
	}
}
