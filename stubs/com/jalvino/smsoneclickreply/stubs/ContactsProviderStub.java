// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks: it holds the contacts it is given and answers, from them, the four queries the app makes.
// The start and the tests register it; the app's manifest does not.
package com.jalvino.smsoneclickreply.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProviderStub extends ContentProvider {

	// One row per phone number: contact id, display name, number, photo id (null without photo).
	private final List<Object[]> phones = new ArrayList<Object[]>();
	private final Map<Long, byte[]> photos = new HashMap<Long, byte[]>();
	private long nextId = 1;

	/** Adds a contact with an optional photo and its numbers; returns its contact id. */
	public long addContact(String name, byte[] photo, String... numbers) {
		long contactId = nextId++;
		Long photoId = null;
		if (photo != null) {
			photoId = nextId++;
			photos.put(photoId, photo);
		}
		for (String number : numbers) {
			phones.add(new Object[] { contactId, name, number, photoId });
		}
		return contactId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String last = uri.getLastPathSegment();
		if (path.get(0).equals("phone_lookup")) {
			MatrixCursor cursor = new MatrixCursor(new String[] { PhoneLookup.DISPLAY_NAME });
			for (Object[] phone : phones) {
				if (PhoneNumberUtils.compare((String) phone[2], last)) {
					cursor.addRow(new Object[] { phone[1] });
				}
			}
			return cursor;
		}
		if (path.size() == 4) { // data/phones/filter/<name>: phones whose name starts with it
			List<Object[]> found = new ArrayList<Object[]>();
			for (Object[] phone : phones) {
				if (((String) phone[1]).toLowerCase().startsWith(last.toLowerCase())) {
					found.add(phone);
				}
			}
			found.sort((a, b) -> ((String) a[1]).compareToIgnoreCase((String) b[1]));
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.PHOTO_ID, Phone.DISPLAY_NAME });
			for (Object[] phone : found) {
				cursor.addRow(new Object[] { phone[3], phone[1] });
			}
			return cursor;
		}
		if (!last.equals("phones")) { // data/<id>: the photo row
			MatrixCursor cursor = new MatrixCursor(new String[] { Photo.PHOTO });
			byte[] photo = photos.get(Long.parseLong(last));
			if (photo != null) {
				cursor.addRow(new Object[] { photo });
			}
			return cursor;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER }); // data/phones for contact_id = ?
		for (Object[] phone : phones) {
			if (phone[0].toString().equals(selectionArgs[0])) {
				cursor.addRow(new Object[] { phone[2] });
			}
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
