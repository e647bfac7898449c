/*
 * Sets the image on a QuickContactBadge from the photo the contacts provider holds for a contact.
 * addThumbnail first asks fetchThumbnailId for a photo row id, found by filtering phone entries on
 * the stored contact name. It then passes that id to fetchThumbnail, which reads and decodes the
 * photo blob. Each step falls back to the launcher icon when it finds nothing. The badge, name,
 * number and resolver are fixed at construction, so one instance serves one contact.
 */
package com.jalvino.smsoneclickreply;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.QuickContactBadge;

public class QuickContactHelper {

	private final static String BRIAN = "OneClick";

	private final static String[] PHOTO_ID_PROJECTION = new String[] { ContactsContract.Contacts.PHOTO_ID };
	private final static String[] PHOTO_BITMAP_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO };
	private final QuickContactBadge badge;
	private final String phoneNumber;
	private final String contactName;
	private final ContentResolver contentResolver;

	public QuickContactHelper(Context context,
			QuickContactBadge quickContactBadge, String contactNumber,
			String contactName) {
		this.badge = quickContactBadge;
		this.phoneNumber = contactNumber;
		this.contactName = contactName;
		this.contentResolver = context.getContentResolver();
	}

	/**
	 * Either lookup can come back empty: no matching contact gives a null id, and a row without a
	 * stored blob gives a null bitmap, and both cases show the launcher icon instead.
	 */
	public void addThumbnail() {
		Integer thumbnailId = fetchThumbnailId();
		Log.d(BRIAN, "thumbnailID=" + thumbnailId);
		if (thumbnailId != null) {
			final Bitmap thumbnail = fetchThumbnail(thumbnailId);
			if (thumbnail != null) {
				badge.setImageBitmap(thumbnail);
			} else {
				badge.setImageResource(R.drawable.ic_launcher);
			}
		} else
			badge.setImageResource(R.drawable.ic_launcher);

	}

	/**
	 * The first row in display-name order wins, so if two contacts match the same filter text, the
	 * one whose name sorts first supplies the photo.
	 */
	private Integer fetchThumbnailId() {
		Integer thumbnailId = null;

		Uri uri = Uri.withAppendedPath(
				ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
				Uri.encode(this.contactName));

		final Cursor cursor = contentResolver.query(uri, PHOTO_ID_PROJECTION,
				null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		Log.d(BRIAN, "uri=" + uri);
		Log.d(BRIAN, "PHOTO_ID_PROJECTION=" + PHOTO_ID_PROJECTION);
		Log.d(BRIAN, "phoneNumber=" + phoneNumber);

		try {
			if (cursor.moveToFirst()) {
				final int thumbnailIdIndex = cursor
						.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
				thumbnailId = cursor.getInt(thumbnailIdIndex);
			}
		} finally {
			// Closing in finally releases the cursor even if reading the column throws.
			cursor.close();
		}
		return thumbnailId;
	}

	/**
	 * The photo id is a row id in the Data table, so it is appended to that table's URI and only
	 * the PHOTO column is read.
	 */
	final Bitmap fetchThumbnail(final int thumbnailId) {

		Bitmap thumbnail = null;
		final Uri uri = ContentUris.withAppendedId(
				ContactsContract.Data.CONTENT_URI, thumbnailId);
		final Cursor cursor = contentResolver.query(uri,
				PHOTO_BITMAP_PROJECTION, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				final byte[] thumbnailBytes = cursor.getBlob(0);

				if (thumbnailBytes != null) {
					thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0,
							thumbnailBytes.length);
				}
			}
		} finally {
			cursor.close();

		}
		return thumbnail;
	}

} // finish QuickContactHelper Class
