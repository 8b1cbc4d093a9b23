/*
 * Checks ticket validation by scanning: the capture screen is started in ticket mode for a topic,
 * and the camera delivers a QR of the ticket's bar code. The first scan must report the ticket as
 * valid, and a second scan must show exactly what the server's validate call returns for a ticket
 * that is already used.
 */
package com.mirerio.moco.activity.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mirerio.moco.CameraApp;
import com.mirerio.moco.activity.school.TopicsBase;
import com.mirerio.moco.webservice.WebUrlFactory;
import com.zxing.encoding.EncodingHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketValidationTest extends TopicsBase {

	/** TopicDetailActivity 的验票按钮打开扫描; 相机拍下门票的二维码 */
	private static String scan(String topic, String barCode) throws Exception {
		// Resetting first means the toast read at the end comes from this scan and not an earlier
		// one.
		ShadowToast.reset();
		CameraApp.install();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
				new Intent().putExtra("type", "门票").putExtra("topicId", topic)).setup().get();
		CameraApp.takePicture(capture, EncodingHandler.createQRCode(barCode, 350));
		waitFor(capture::isFinishing);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aTicketsCodeIsAcceptedOnceThenRefusedWithTheServersMessage() throws Exception {
		String manager = user("检票员");
		String topic = server.addTicketedTopic(group("话剧社"), "首演", 5);
		user("观众");
		String barCode = ok(WebUrlFactory.GetUrlTicketByAdmire(topic)).split("\\|")[1];
		// Validation runs as the manager, while the ticket was taken as the viewer.
		as(manager);

		assertEquals("验证成功，观众的门票有效", scan(topic, barCode));
		String again = scan(topic, barCode);
		// The second scan's toast must equal the text after "|" in the server's reply to the same
		// validate call.
		assertEquals(get(WebUrlFactory.GetUrlTicketValidate(topic, barCode)).split("\\|")[1], again);
		assertTrue(again, again.startsWith("门票已于"));
	}
}
