/*
 * Sends SMS broadcasts through the app's receiver and checks the popup it starts: the sender's
 * name, text, time and photo. It also checks the dismiss button, which steps through queued texts
 * and takes in texts that arrive while the popup is open.
 */
package com.jalvino.smsoneclickreply;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IncomingTest extends AppTest {

	@Before
	public void utc() {
		// The PDU timestamp is in UTC and the popup formats it in the default time zone, so this
		// pins the expected time string.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	/** Delivers the broadcast through the manifest's receiver and returns the popup it starts. */
	private Intent receive(String... senderAndText) {
		// idle runs the receiver on the main looper, so the activity it started is then the next
		// started one.
		app.sendBroadcast(smsReceived(senderAndText));
		idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static byte[] photo() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 3 by 3 PNG, so the app has a decodable photo to show.
		Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** The drawable resource the badge shows; a decoded photo has none. */
	private int badgeResource() {
		return shadowOf(((ImageView) popup(R.id.quickbadge)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void textOpensPopupWithSenderTextAndTime() {
		contacts.addContact("Alice", photo(), "+15551230001");
		// Two texts from two senders arrive in one broadcast and start one popup that carries both
		// in its lists. The first is shown, and Alice's photo replaces the launcher icon.
		Intent popupIntent = receive("+15551230001", "Are you coming", "+15551230002", "Second part");
		assertEquals(AndroidPopupWindowActivity.class.getName(), popupIntent.getComponent().getClassName());
		assertEquals(2, popupIntent.getStringArrayListExtra(AndroidPopupWindowActivity.CONTACT).size());

		launch(popupIntent);
		assertEquals("Alice", text(R.id.contact));
		assertEquals("Are you coming", text(R.id.textmsg));
		assertEquals("12/18/2026 13:05:09", text(R.id.date));
		assertNotEquals(R.drawable.ic_launcher, badgeResource());
	}

	@Test
	public void dismissStepsThroughQueueAndAppendsNewTexts() {
		contacts.addContact("Bob", photo(), "+15551230002");
		launch(receive("+15551230001", "First", "+15551230002", "Second"));
		Button dismiss = (Button) popup(R.id.dismiss);
		// The counter reads shown position over queue size. The first sender is unknown and has no
		// photo, so the launcher icon shows.
		assertEquals("1/2", dismiss.getText().toString());
		assertEquals(R.drawable.ic_launcher, badgeResource());

		// A new intent to the open activity appends its text without moving off the current one.
		controller.newIntent(receive("+15551230003", "Third"));
		assertEquals("1/3", dismiss.getText().toString());

		dismiss.performClick();
		assertEquals("2/3", dismiss.getText().toString());
		assertEquals("Bob", text(R.id.contact));
		assertEquals("Second", text(R.id.textmsg));
		assertNotEquals(R.drawable.ic_launcher, badgeResource());

		dismiss.performClick();
		// An unknown sender is shown by number. On the last text the counter is blank and a
		// right-hand drawable appears, and a further dismiss closes the popup and finishes.
		assertEquals("+15551230003", text(R.id.contact));
		assertEquals("", dismiss.getText().toString());
		assertNotNull(dismiss.getCompoundDrawables()[2]);
		assertEquals(R.drawable.ic_launcher, badgeResource());

		dismiss.performClick();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertTrue(activity.isFinishing());
	}
}
