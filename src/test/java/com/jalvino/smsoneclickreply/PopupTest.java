/*
 * Checks the popup when no text has been received: the placeholder texts and default replies,
 * first-run set-up of stored replies, closing on back or rotation, and the ad banner's lifecycle.
 */
package com.jalvino.smsoneclickreply;

import android.content.Intent;
import android.content.res.Configuration;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PopupTest extends AppTest {

	@Test
	public void launcherShowsPlaceholderAndTheNineDefaultReplies() {
		// The same intent the home screen uses, so this checks that the manifest's launcher entry
		// opens the popup.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		launch(launch);

		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals("SMS One Click Reply", text(R.id.contact));
		assertEquals(app.getString(R.string.firstmsg), text(R.id.textmsg));
		assertEquals(app.getString(R.string.listening), text(R.id.date));
		assertEquals(9, replies().getCount());
		for (int i = 0; i < 9; i++) {
			// Assumes macro1 to macro9 have consecutive string ids.
			assertEquals(app.getString(R.string.macro1 + i), replies().getItemAtPosition(i));
		}
	}

	@Test
	public void firstRunCreatesDefaultsLaterRunsKeepStoredReplies() {
		launch(new Intent());
		// The database singleton carries over between the two launches, so the replies stored here
		// are what the second launch reads. Resetting toasts means the zero count covers only the
		// second launch.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("First time running"));
		DatabaseHelper.getInstance(app).storeMacros(Arrays.asList("Kept"));
		ShadowToast.reset();

		launch(new Intent());
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(1, replies().getCount());
		assertEquals("Kept", replies().getItemAtPosition(0));
	}

	@Test
	public void backAndConfigurationChangeClosePopupAndActivity() {
		launch(new Intent()).onBackPressed();
		assertTrue(activity.isFinishing());

		launch(new Intent());
		Configuration turned = new Configuration(app.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotating the open popup closes it and finishes the activity rather than keeping it.
		controller.configurationChange(turned);
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adFollowsTheActivityLifecycle() {
		launch(new Intent());
		AdView ad = (AdView) popup(R.id.adView);
		// Setup ends with resume, so the banner shows the text of its last lifecycle call, which
		// overwrites any load text.
		assertEquals("Ad resumed", ad.getText().toString());
		controller.pause();
		assertEquals("Ad paused", ad.getText().toString());
		controller.destroy();
		assertEquals("Ad destroyed", ad.getText().toString());
	}
}
