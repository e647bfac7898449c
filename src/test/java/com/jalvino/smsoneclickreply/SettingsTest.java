/*
 * Opens the settings screen from the popup's button and checks its two preferences. One is the
 * checkbox that turns the text receiver on and off, and the other is the list that sets the theme
 * of popups opened afterwards.
 */
package com.jalvino.smsoneclickreply;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("deprecation")
public class SettingsTest extends AppTest {

	private prefs openSettings() {
		popup(R.id.settings).performClick();
		// The button starts the prefs activity, which this builds and shows directly from the
		// started intent.
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(prefs.class.getName(), settings.getComponent().getClassName());
		return Robolectric.buildActivity(prefs.class, settings).setup().get();
	}

	@Test
	public void settingsButtonOpensCheckboxAndThemeList() {
		launch(new Intent());
		prefs settings = openSettings();
		// Defaults are the receiver enabled and the Blue theme, with five theme values in this
		// order.
		assertEquals(true, ((CheckBoxPreference) settings.findPreference("receiverEnable")).isChecked());
		ListPreference themes = (ListPreference) settings.findPreference("listPref");
		assertEquals("Blue", themes.getValue());
		assertArrayEquals(new String[] { "Blue", "Black", "White", "Transparent", "Pink" }, themes.getEntryValues());
	}

	@Test
	public void checkboxDisablesAndEnablesTheReceiver() {
		launch(new Intent());
		CheckBoxPreference enabled = (CheckBoxPreference) openSettings().findPreference("receiverEnable");
		ComponentName receiver = new ComponentName(app, TextMessageReceiver.class);

		// Unchecking disables the receiver component in the package manager and shows a toast. A
		// popup opened then shows the disabled notice where the listening text would be.
		enabled.setChecked(false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		assertEquals(app.getString(R.string.disable), ShadowToast.getTextOfLatestToast());
		launch(new Intent());
		assertEquals(app.getString(R.string.disable), text(R.id.date));

		// Checking again re-enables the receiver.
		enabled.setChecked(true);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
	}

	@Test
	public void chosenThemeStylesTheNextPopup() {
		launch(new Intent());
		ListPreference themes = (ListPreference) openSettings().findPreference("listPref");
		String[] names = { "Blue", "Black", "White", "Transparent", "Pink" };
		int[] styles = { R.style.myBlue, R.style.myDark, R.style.myWhite, R.style.myTrans, R.style.myPink };
		// The theme is read when a popup is launched, so each value is set before a fresh launch,
		// and names and styles pair up by index.
		for (int i = 0; i < names.length; i++) {
			themes.setValue(names[i]);
			assertEquals(styles[i], launch(new Intent()).getThemeResId());
		}
	}
}
