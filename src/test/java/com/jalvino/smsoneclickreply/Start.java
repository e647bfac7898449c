/*
 * Starts the app as the host launcher does: it finds the launcher activity from the package
 * manager, builds it and lets queued main-looper work run. It then prints whether the popup shows,
 * its sender, time and text, and each reply numbered from 1. It registers the contacts provider
 * itself because it does not extend AppTest.
 */
package com.jalvino.smsoneclickreply;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvino.smsoneclickreply.stubs.ContactsProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the host does: the launcher activity opens, its popup shows and is printed. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// The app's contact lookups need this provider even when it holds no contacts.
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by name from the manifest's launcher entry, hence the unchecked
		// cast.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Robolectric.buildActivity(launcher, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();

		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View view = popup.getContentView();
		System.out.println("Popup showing: " + popup.isShowing());
		for (int id : new int[] { R.id.contact, R.id.date, R.id.textmsg }) {
			System.out.println(((TextView) view.findViewById(id)).getText().toString().trim());
		}
		ListView replies = view.findViewById(R.id.mainListView);
		for (int i = 0; i < replies.getCount(); i++) {
			System.out.println("  " + (i + 1) + ". " + replies.getItemAtPosition(i));
		}
	}
}
