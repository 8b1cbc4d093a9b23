/*
 * Checks a group's invite card, opened from the info screen as a manager: the join link text, a QR
 * that decodes back to that link, the group name, the group code and the logo. It then copies the
 * link to the clipboard and saves the QR image, decoding the saved file to check it holds the same
 * link.
 */
package com.mirerio.moco.activity.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.organization.ActivityOrgInfo;
import com.mirerio.moco.activity.organization.GroupsBase;
import com.mirerio.moco.utils.Constant;
import com.mirerio.moco.utils.MOCOBasics;

import java.io.FileInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TwoDimensionalCodeActivityTest extends GroupsBase {

	/**
	 * Decodes a bitmap's QR with ZXing and returns its text; it throws if no code is found, which
	 * fails the test.
	 */
	private static String qr(Bitmap b) throws Exception {
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}

	@Test
	public void theInviteCardShowsTheJoinLinksCodeWhichCanBeCopiedAndSaved() throws Exception {
		String phone = user("社长");
		// A red logo lets the card's group image be recognised later by its colour.
		JSONObject org = group("话剧社" + phone, "", logo(Color.RED));
		// "1" is passed as the manager extra, the same way the info screen is opened for a manager
		// elsewhere.
		ActivityOrgInfo info = info(org.getString("TagID"), "1");
		info.findViewById(R.id.tv_quick_response_code).performClick();
		TwoDimensionalCodeActivity card = next(info, TwoDimensionalCodeActivity.class);

		String link = text(card, R.id.tv_url_join);
		assertEquals("http://join.example/client/joinOrg.aspx?orgID=" + org.getString("TagID") + "&userID="
				+ MOCOBasics.USER_InnerID, link);
		assertEquals(link, qr(((BitmapDrawable) ((ImageView) card.findViewById(R.id.qr_code)).getDrawable()).getBitmap()));
		assertEquals("话剧社" + phone, text(card, R.id.group_department));
		assertEquals(org.getString("OrgCode"), text(card, R.id.group_id));
		// The logo loads after the card opens, so the test waits for it to show red.
		waitFor(() -> shows((ImageView) card.findViewById(R.id.img_group_card), Color.RED));

		card.findViewById(R.id.btn_copy_join_url).performClick();
		ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clipboard.getText().toString());
		assertEquals("邀请链接已经复制到剪贴板", ShadowToast.getTextOfLatestToast());

		card.findViewById(R.id.btn_copy_join_image).performClick();
		// Removing the toast's fixed prefix leaves the saved file path, which must lie under the
		// QR image folder.
		String saved = ShadowToast.getTextOfLatestToast().replace("邀链链接的二维码图片已保存至", "");
		assertTrue(saved, saved.startsWith(Constant.SDCARD_IMAGE_QR_DIR));
		assertEquals(link, qr(BitmapFactory.decodeStream(new FileInputStream(saved))));
	}
}
