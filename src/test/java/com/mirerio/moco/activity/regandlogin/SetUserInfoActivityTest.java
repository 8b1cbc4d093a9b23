/*
 * Takes a freshly registered user from login through SetUserInfoActivity into MainActivity, checks
 * the two validation toasts on the way, then reads the saved profile back from the server. loginAs
 * launches LoginActivity, submits the credentials and waits for the login screen to finish, so
 * that next can pick up the activity it started.
 */
package com.mirerio.moco.activity.regandlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.MainActivity;
import com.mirerio.moco.webservice.WebUrlFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SetUserInfoActivityTest extends LoginBase {

	private static LoginActivity loginAs(String phone, String password) {
		LoginActivity login = launch();
		typeAndLogin(login, phone, password);
		waitFor(login::isFinishing);
		return login;
	}

	@Test
	public void aNewUserSavesNameMailAndSchool() throws Exception {
		String phone = register("info12");
		SetUserInfoActivity info = next(loginAs(phone, "info12"), SetUserInfoActivity.class);
		Spinner school = (Spinner) info.findViewById(R.id.spinner_schoolid);
		waitFor(() -> school.getAdapter() != null);
		// Position 0 holds the prompt, so leaving it selected counts as no school; the test later
		// picks position 2 and keeps its name for the server check.
		assertEquals("请选择学校", school.getAdapter().getItem(0));
		String chosen = (String) school.getAdapter().getItem(2);

		// Empty fields are checked before the school, so this first click reports missing data;
		// only the second click, with name and mail filled, reaches the school check.
		info.findViewById(R.id.btn_sure).performClick();
		assertEquals("所填资料不能有空！", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.ed_username)).setText("张三");
		((EditText) info.findViewById(R.id.ed_mail)).setText("zs@example.com");
		info.findViewById(R.id.btn_sure).performClick();
		assertEquals("请选择学校！", ShadowToast.getTextOfLatestToast());
		school.setSelection(2);
		// Idling the main looper delivers the spinner's posted selection before the button reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		info.findViewById(R.id.btn_sure).performClick();
		waitFor(info::isFinishing);
		MainActivity main = next(info, MainActivity.class);
		assertTrue(!main.isFinishing());

		// The part of the login reply after the first '|' is parsed as the user object, which must
		// now hold the name, mail and chosen school.
		JSONObject user = new JSONObject(get(WebUrlFactory.GetUrlLogin(phone, "info12")).split("\\|")[1]);
		assertEquals("张三", user.getString("UserName"));
		assertEquals("zs@example.com", user.getString("Email"));
		assertEquals(chosen, user.getString("SchoolName"));

	}
}
