/*
 * Base class for the app's Robolectric tests. Before each test it registers a contacts provider
 * that the tests fill, and clears the database singleton and the record of the last sent text.
 * Tests then open the popup activity with launch or launchFrom, which keep the controller and
 * activity in fields. They read or press views in the latest popup window through popup, text,
 * replies and tapReply. smsReceived builds the broadcast a phone sends for incoming texts, with
 * deliverPdu and semiOctets turning each sender and text into raw PDU bytes.
 */
package com.jalvino.smsoneclickreply;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvino.smsoneclickreply.stubs.ContactsProviderStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the contacts stand-in, a fresh database, launching the popup and SMS PDUs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;
	protected ContactsProviderStub contacts;
	protected ActivityController<AndroidPopupWindowActivity> controller;
	protected AndroidPopupWindowActivity activity;

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Registered under the contacts authority, so the app's contact lookups are answered from
		// whatever contacts a test adds to this provider.
		contacts = Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		// The helper is a process-wide singleton; each test has a new application and data folder.
		Field instance = DatabaseHelper.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		// The first argument is null because the field is static. Clearing it makes the next
		// getInstance build a helper on this test's application.
		instance.set(null, null);
		// Lets sent() return null unless the current test sends a text.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	protected AndroidPopupWindowActivity launch(Intent intent) {
		// setup drives create, start and resume, and idle then runs main-looper work queued
		// meanwhile, before any test reads the popup. Each launch replaces the controller and
		// activity fields.
		controller = Robolectric.buildActivity(AndroidPopupWindowActivity.class, intent).setup();
		idle();
		return activity = controller.get();
	}

	/** Launches the popup as the receiver does, for one text from this sender. */
	protected AndroidPopupWindowActivity launchFrom(String number) {
		Intent intent = new Intent(app, AndroidPopupWindowActivity.class);
		intent.putStringArrayListExtra(AndroidPopupWindowActivity.CONTACT, new ArrayList<String>(Arrays.asList(number)));
		intent.putStringArrayListExtra(AndroidPopupWindowActivity.MESSAGE, new ArrayList<String>(Arrays.asList("Hi")));
		intent.putStringArrayListExtra(AndroidPopupWindowActivity.DATE, new ArrayList<String>(Arrays.asList("now")));
		return launch(intent);
	}

	protected TextSmsParams sent() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected View popup(int id) {
		// Looks up views in the most recently shown popup, so after a second launch in one test it
		// reads the new popup.
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) popup(id)).getText().toString().trim();
	}

	protected ListView replies() {
		return (ListView) popup(R.id.mainListView);
	}

	protected void tapReply(int position) {
		// Clicks with a null view and the position as the item id, which reaches the list's
		// item-click listener.
		replies().performItemClick(null, position, position);
	}

	/** The phone's SMS_RECEIVED broadcast, one GSM SMS-DELIVER PDU per sender and text pair. */
	protected static Intent smsReceived(String... senderAndText) {
		// One PDU per pair, and an odd trailing argument is ignored. Format 3gpp makes the
		// receiver parse the bytes as GSM.
		Object[] pdus = new Object[senderAndText.length / 2];
		for (int i = 0; i < pdus.length; i++) {
			pdus[i] = deliverPdu(senderAndText[2 * i], senderAndText[2 * i + 1]);
		}
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp");
	}

	// No SMSC, SMS-DELIVER, international sender, GSM 7-bit text sent 2026-12-18 13:05:09 UTC.
	private static byte[] deliverPdu(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// Drops the leading plus, so senders must be written in international form. The length
		// byte after it counts digits, not bytes: 11 for 15551230001.
		String digits = sender.substring(1);
		pdu.write(0);
		pdu.write(0x04);
		pdu.write(digits.length());
		pdu.write(0x91);
		semiOctets(pdu, digits);
		pdu.write(0); // protocol id
		pdu.write(0); // 7-bit default alphabet
		semiOctets(pdu, "26121813050900");
		pdu.write(text.length());
		// Packs each 7-bit code into the bit stream low bits first, writing a byte whenever eight
		// bits are ready. For Hi: H (72) fills seven bits, and i (105) is shifted in by seven,
		// giving 0x34C8. Then 0xC8 is written and 0x34 stays with six bits, flushed after the
		// loop. Codes go in unchanged, so only characters whose default-alphabet code equals their
		// ASCII code, such as letters, digits and space, decode as typed.
		int bits = 0, value = 0;
		for (char c : text.toCharArray()) {
			value |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, value >>= 8) {
				pdu.write(value & 0xff);
			}
		}
		if (bits > 0) {
			pdu.write(value);
		}
		return pdu.toByteArray();
	}

	private static void semiOctets(ByteArrayOutputStream out, String digits) {
		// Digits are written two per byte with each pair swapped, padding an odd count with F:
		// 15551230001 becomes 51 55 21 03 00 F1.
		if (digits.length() % 2 == 1) {
			digits += "F";
		}
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
	}
}
