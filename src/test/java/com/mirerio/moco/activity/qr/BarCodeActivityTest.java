/*
 * Checks that a ticket for a topic the user joined opens the QR page with the group name, ticket
 * time and topic text, and that the shown QR image decodes to the bar code the server returned.
 * The ticket and bar code are fetched first, then the list of joined topics is opened and its
 * first row tapped.
 */
package com.mirerio.moco.activity.qr;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.me.TopicListAboutMeActivity;
import com.mirerio.moco.activity.school.TopicsBase;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics give bitmaps real pixels, which the QR decoding below needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarCodeActivityTest extends TopicsBase {

	@Test
	public void aTicketFromMyListShowsItsTextAndItsCodeAsAQr() throws Exception {
		user("小张");
		String topic = server.addTicketedTopic(group("书法社"), "作品展", 1);
		// The bar code is the second "|" field of the reply.
		String barCode = ok(WebUrlFactory.GetUrlTicketByAdmire(topic)).split("\\|")[1];
		JSONObject ticket = new JSONArray(ok(WebUrlFactory.GetUrlTicketDownload("2")).split("\\|")[1]).getJSONObject(0);

		TopicListAboutMeActivity list = Robolectric.buildActivity(TopicListAboutMeActivity.class,
				new Intent().putExtra("key", "参与")).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listview_my_concern);
		// The list's adapter is set only after its background request returns.
		waitFor(() -> rows.getAdapter() != null);
		// The row view comes straight from the adapter at position 0, not from a laid-out child.
		View row = rows.getAdapter().getView(0, null, rows);
		rows.performItemClick(row, 0, 0);
		BarCodeActivity bar = next(list, BarCodeActivity.class);

		assertEquals("门票二维码", text(bar, R.id.title_head));
		assertEquals("书法社", text(bar, R.id.bar_code_name));
		assertEquals(ticket.getString("OccurTime"), text(bar, R.id.bar_code_time));
		assertEquals("作品展", text(bar, R.id.bar_code_content));
		Bitmap qr = ((BitmapDrawable) ((ImageView) bar.findViewById(R.id.bar_code)).getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] pixels = new int[w * h];
		// Copies ARGB pixels row by row, the layout RGBLuminanceSource reads.
		qr.getPixels(pixels, 0, w, 0, 0, w, h);
		// PURE_BARCODE tells the reader the image holds only an unrotated code, as the page draws
		// it.
		assertEquals(barCode, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
	}
}
