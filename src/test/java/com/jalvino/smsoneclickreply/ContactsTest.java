/*
 * Checks the quick badge, which picks a recipient through the system contact picker, and the
 * button that hands the conversation to the messaging app.
 */
package com.jalvino.smsoneclickreply;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppTest {

	/** Taps the badge and answers the contact picker with this contact. */
	private void pick(long contactId) {
		popup(R.id.quickbadge).performClick();
		// Asserts the badge started a pick on the contacts list, then returns that request with
		// RESULT_OK and the contact's URI, as the picker would.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(Contacts.CONTENT_URI, picker.getData());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
	}

	@Test
	public void badgePicksRecipientByItsNumbers() {
		long none = contacts.addContact("Nobody", null);
		long carol = contacts.addContact("Carol", null, "+15551230004");
		long dan = contacts.addContact("Dan", null, "+15551230005", "+15551230006");
		launch(new Intent());

		// A contact with no numbers gives an error toast, and one with a single number is taken at
		// once. One with two numbers asks in a list dialog, where item 1 chooses the second
		// number.
		pick(none);
		assertEquals(app.getString(R.string.error_nonum), ShadowToast.getTextOfLatestToast());
		pick(carol);
		assertEquals("Carol", text(R.id.contact));
		pick(dan);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Dan", text(R.id.contact));

		// The reply goes to the number chosen last, so each pick replaces the recipient.
		tapReply(0);
		assertEquals("+15551230006", sent().getDestinationAddress());
	}

	@Test
	public void launchSmsOpensMessagingAppForSender() {
		launchFrom("+15551230001");
		popup(R.id.launchsms).performClick();
		// Expects a view of the SMS conversation addressed to the sender, after which the popup
		// activity finishes.
		Intent messaging = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, messaging.getAction());
		assertEquals("vnd.android-dir/mms-sms", messaging.getType());
		assertEquals("+15551230001", messaging.getStringExtra("address"));
		assertTrue(activity.isFinishing());
	}
}
