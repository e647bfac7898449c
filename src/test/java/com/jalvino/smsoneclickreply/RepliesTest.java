/*
 * Checks the reply list. A tap texts the shown reply to the sender and closes, and a long press
 * edits a reply in a dialog that can save, discard or send it. Add and sort change both the list
 * and the stored replies. The last test checks DatabaseHelper directly: storing replaces the whole
 * list, ids are positions, adding an existing id changes nothing, and lookups outside the range
 * give null.
 */
package com.jalvino.smsoneclickreply;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RepliesTest extends AppTest {

	/** Types into the open edit dialog and presses one of its buttons. */
	private void answer(String typed, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(typed);
		dialog.getButton(button).performClick();
		// Runs work the button click queued on the main looper before the caller asserts.
		idle();
	}

	private void edit(int position, String typed, int button) {
		// Calls the long-click listener directly, with a null view and the position as the id.
		replies().getOnItemLongClickListener().onItemLongClick(replies(), null, position, position);
		answer(typed, button);
	}

	@Test
	public void tapTextsReplyToSenderAndCloses() {
		launchFrom("+15551230001");
		tapReply(1);
		assertEquals("+15551230001", sent().getDestinationAddress());
		assertEquals(app.getString(R.string.macro2), sent().getText());
		// The toast is the sending prefix joined to the reply text.
		assertEquals(app.getString(R.string.sending) + app.getString(R.string.macro2), ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void placeholderOnlyHintsAndEmptyReplyStays() {
		launch(new Intent());
		// With no sender, the placeholder popup only shows a hint and stays open.
		tapReply(0);
		assertEquals(app.getString(R.string.hint1), ShadowToast.getTextOfLatestToast());
		assertNull(sent());
		assertFalse(activity.isFinishing());

		// An empty reply to a real sender is refused with an error, and the popup stays.
		DatabaseHelper.getInstance(app).storeMacros(Arrays.asList(""));
		launchFrom("+15551230001");
		tapReply(0);
		assertEquals(app.getString(R.string.error_badnum), ShadowToast.getTextOfLatestToast());
		assertNull(sent());
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void editDialogSavesCancelsAndSends() {
		launchFrom("+15551230001");
		replies().getOnItemLongClickListener().onItemLongClick(replies(), null, 2, 2);
		EditText input = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput);
		// The dialog opens filled with the reply's current text, and cancel closes it unchanged.
		assertEquals(app.getString(R.string.macro3), input.getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		edit(2, "Saved words", DialogInterface.BUTTON_POSITIVE);
		edit(2, "Dropped words", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Saved words", replies().getItemAtPosition(2));
		assertEquals("Saved words", DatabaseHelper.getInstance(app).getMacro(2));

		// The neutral button sends the typed text to the sender but keeps the stored reply, and
		// unlike a tap the activity does not finish.
		edit(2, "Typed words", DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Typed words", sent().getText());
		assertEquals("+15551230001", sent().getDestinationAddress());
		assertEquals("Saved words", DatabaseHelper.getInstance(app).getMacro(2));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void addAppendsBlankReplyAndEditsIt() {
		launchFrom("+15551230001");
		popup(R.id.add).performClick();
		replies().layout(0, 0, 480, 800); // throws if the list was not told of the new row
		// The blank row is appended after the nine defaults at position 9 and stored at once, and
		// the edit dialog opens on it.
		assertEquals(10, replies().getAdapter().getCount());
		assertEquals("", DatabaseHelper.getInstance(app).getMacro(9));
		answer("Added", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Added", replies().getItemAtPosition(9));
		assertEquals("Added", DatabaseHelper.getInstance(app).getMacro(9));
	}

	@Test
	public void sortOrdersIgnoringCaseAndTapSendsTheShownReply() {
		DatabaseHelper.getInstance(app).storeMacros(Arrays.asList("beta", "Gamma", "alpha"));
		launchFrom("+15551230001");
		// Sorting ignores case and rewrites the stored order, and a tap sends the reply at the
		// shown position.
		popup(R.id.sort).performClick();
		for (int i = 0; i < 3; i++) {
			assertEquals(Arrays.asList("alpha", "beta", "Gamma").get(i), replies().getItemAtPosition(i));
			assertEquals(replies().getItemAtPosition(i), DatabaseHelper.getInstance(app).getMacro(i));
		}
		tapReply(2);
		assertEquals("Gamma", sent().getText());
	}

	@Test
	public void storeMacrosRenumbersAndIdsRuleAddUpdateAndGet() {
		DatabaseHelper dataBase = DatabaseHelper.getInstance(app);
		dataBase.storeMacros(Arrays.asList("a", "b", "c"));
		// The second call replaces all three rows, leaving ids 0 and 1.
		dataBase.storeMacros(Arrays.asList("x", "y"));
		assertEquals(2, dataBase.count());
		assertEquals("y", dataBase.getMacro(1));

		// An id already in use is left as it is, and the count stays at two.
		dataBase.addMacro(1, "duplicate");
		assertEquals(2, dataBase.getMacrosCount());
		assertEquals("y", dataBase.getMacro(1));

		// updateMacro returns the number of rows changed: none for an unknown id, one for id 0.
		// After it the list comes back as y then z, not in id order.
		assertEquals(0, dataBase.updateMacro(5, "absent"));
		assertEquals(1, dataBase.updateMacro(0, "z"));
		assertEquals(Arrays.asList("y", "z"), dataBase.getMacroDBase());

		assertNull(dataBase.getMacro(2));
		assertNull(dataBase.getMacro(-1));
	}
}
