/*
 * Exercises the options menu and the settings through Robolectric's shadows. Menu clicks go
 * through the activity's shadow, and clickMenuItem returns the intent of the activity started as a
 * result. The settings are built as their own activity, from that intent or bare. Preferences are
 * read and written as strings in the default SharedPreferences, and dialogs and toasts are read
 * from their shadows. Tests that need the game running launch it through LevelerHost, and close()
 * ends it after each test.
 */
package com.ag.leveler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.Menu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The options menu, calibration, settings, stored preferences, Like it and Feedback. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndSettingsTest {

	/**
	 * The settings' preference keys, in the order the headers list them; the extra-large-screen
	 * test compares against this order.
	 */
	private static final String[] KEYS = {"x_correction", "y_correction", "sensitivity", "beep_model", "surface_length", "inch"};

	private LevelerHost host;

	@After
	public void close() throws InterruptedException {
		if (host != null)
			host.close();
	}

	/**
	 * The raw stored string, or null when the key was never stored.
	 */
	private static String stored(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Idles the main looper so work posted by the click runs, then takes the next started
	 * activity's intent, null when none was started.
	 */
	private Intent clickMenuItem(int id) {
		shadowOf(host.activity).clickMenuItem(id);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(host.activity).getNextStartedActivity();
	}

	@Test
	public void longPressOnBackOpensTheOptionsMenu() {
		host = new LevelerHost();
		assertNull(shadowOf(host.activity).getOptionsMenu());
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		host.activity.dispatchKeyEvent(down);
		// A repeat of the same key 500 ms later, flagged as a long press.
		host.activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 500, 1, KeyEvent.FLAG_LONG_PRESS));
		Menu menu = shadowOf(host.activity).getOptionsMenu();
		for (int id : new int[] {R.id.settings, R.id.likeit, R.id.feedback, R.id.calibrate})
			assertTrue(menu.findItem(id).isVisible());
	}

	@Test
	public void calibrateStoresShiftsAndCancelKeepsThem() {
		LevelerHost.store("lockXOn", "true");
		host = new LevelerHost();
		host.tilt(2, 1, false);
		host.frames(41);

		clickMenuItem(R.id.calibrate);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.strCalibXY), shadowOf(dialog).getTitle().toString());
		assertEquals(string(R.string.strLevelDevice), shadowOf(dialog).getMessage().toString());
		// Meanwhile the game has no locks and no sound.
		host.frames(41);
		assertTrue(host.shows(), host.shows().endsWith("sound off, X lock off, Y lock off"));

		// Confirming stores shifts that cancel the current tilt: −2 for 2° and −1 for 1°.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.frames(41);
		assertEquals(-2.0, Double.parseDouble(stored("x_correction")), 0.001);
		assertEquals(-1.0, Double.parseDouble(stored("y_correction")), 0.001);
		// 2 + (-2)·(1 - sin 2°) leaves about 0.07°.
		assertEquals("X =   0.07°", host.text("textX"));
		// After the dialog, the stored X lock and the sound come back.
		assertTrue(host.shows(), host.shows().endsWith("sound on, X lock on, Y lock off"));

		clickMenuItem(R.id.calibrate);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.frames(21);
		// Cancelling leaves the stored string exactly as the first calibration wrote it.
		assertEquals("-2", stored("x_correction"));
		assertTrue(host.shows(), host.shows().endsWith("sound on, X lock on, Y lock off"));
	}

	@Test
	public void aLockedAxisIsNotRecalibrated() {
		LevelerHost.store("lockYOn", "true");
		host = new LevelerHost();
		host.tilt(2, 1, false);
		host.frames(41);
		// Called directly, without the dialog. With the Y lock stored, only the Y shift is taken
		// (−1 from the 1° tilt), and the X shift stays at 0.
		host.screen().updateCalibration();
		LevelerPref pref = host.screen().LevelerPreferences();
		assertEquals(0.0, pref.shiftXdeg, 0);
		assertEquals(-1.0, pref.shiftYdeg, 0.001);
	}

	@Test
	public void settingsShowEveryPreferenceInOneListOnAPhone() {
		host = new LevelerHost();
		Intent intent = clickMenuItem(R.id.settings);
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the very intent the menu started, as Android would do.
		PreferenceScreen screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get().getPreferenceScreen();
		int categories = 0;
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			if (screen.getPreference(i) instanceof PreferenceCategory)
				categories++;
		// On a phone all three categories sit in one screen, and every key is found in it.
		assertEquals(3, categories);
		for (String key : KEYS)
			assertNotNull(key, screen.findPreference(key));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void settingsShowHeadersAndTheirFragmentsOnAnExtraLargeScreen() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The xlarge qualifier makes the activity report a multi-pane layout, so it shows headers.
		assertTrue(settings.onIsMultiPane());
		List<Header> headers = new ArrayList<>();
		settings.onBuildHeaders(headers);
		assertEquals(3, headers.size());
		List<String> keys = new ArrayList<>();
		for (Header header : headers) {
			settings.switchToHeader(header);
			// Idling lets the fragment transaction of switchToHeader commit; the last fragment is
			// then the one just shown.
			shadowOf(Looper.getMainLooper()).idle();
			List<Fragment> fragments = settings.getFragmentManager().getFragments();
			PreferenceScreen screen = ((PreferenceFragment) fragments.get(fragments.size() - 1)).getPreferenceScreen();
			for (String key : KEYS)
				if (screen.findPreference(key) != null)
					keys.add(key);
		}
		// Equal arrays mean each key shows under exactly one header, in KEYS order.
		assertArrayEquals(KEYS, keys.toArray());
	}

	@Test
	public void correctionsWithin90AndLengthsBelow100000() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Each case holds a key, a value and the toast text expected, or null when the value is
		// accepted without a toast. Both ends of ±90 are accepted, a comma counts as a point, and
		// 100000 is the first length refused.
		Object[][] cases = {
				{"x_correction", "90", null}, {"x_correction", "-90", null}, {"x_correction", "1,5", null},
				{"x_correction", "90.01", R.string.strWrongValue}, {"y_correction", "-90.01", R.string.strWrongValue},
				{"y_correction", "abc", R.string.strWrongValue},
				{"surface_length", "99999.9", null}, {"surface_length", "100000", R.string.strValueTooBig},
				{"surface_length", "x", R.string.strWrongValue}};
		for (Object[] c : cases) {
			Preference preference = settings.findPreference((String) c[0]);
			// Cleared for every case, so the latest toast belongs to this case alone.
			ShadowToast.reset();
			boolean accepted = preference.getOnPreferenceChangeListener().onPreferenceChange(preference, c[1]);
			assertEquals(c[0] + " " + c[1], c[2] == null, accepted);
			assertEquals(c[0] + " " + c[1], c[2] == null ? null : string((Integer) c[2]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void storedPreferencesReachTheGameOnResume() {
		host = new LevelerHost();
		host.tilt(Math.toDegrees(Math.atan(0.034)), 0, false);
		// The X lock and a 100 length with inch set show the rise of atan 0.034 as 3"3/8. The
		// sensitivity of 5 arrives as soundStart.
		host.storeAndResume("soundOn", "false", "lockXOn", "true", "sensitivity", "5", "surface_length", "100", "inch", "1");
		assertTrue(host.shows(), host.shows().endsWith("   Inclined    3\"3/8   sound off, X lock on, Y lock off"));
		assertEquals(5, host.screen().LevelerPreferences().soundStart);
	}

	@Test
	public void aCommaReadsAsAPointAndAValueThatDoesNotParseStopsTheReading() {
		host = new LevelerHost();
		// "1,5" reads as 1.5. "abc" fails, so y stays 0 and the sensitivity read after it keeps 3
		// instead of the stored 5.
		host.storeAndResume("x_correction", "1,5", "y_correction", "abc", "sensitivity", "5");
		LevelerPref pref = host.screen().LevelerPreferences();
		assertEquals(1.5, pref.shiftXdeg, 0);
		assertEquals(0.0, pref.shiftYdeg, 0);
		assertEquals(3, pref.soundStart);
	}

	@Test
	public void calibrationHintShowsOnTheFirstStartOnly() throws InterruptedException {
		host = new LevelerHost();
		assertTrue(ShadowToast.showedToast(string(R.string.strAskCalibration)));
		host.close();
		// Within one test the app's stored state carries over, so the second launch is no longer
		// the first. The reset means only the second launch's toasts are checked.
		ShadowToast.reset();
		host = new LevelerHost();
		assertFalse(ShadowToast.showedToast(string(R.string.strAskCalibration)));
	}

	@Test
	public void likeItOpensTheStoreOrElseTheWebPage() {
		host = new LevelerHost();
		Intent store = clickMenuItem(R.id.likeit);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ag.leveler", store.getDataString());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ag.leveler"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Makes a browser resolve the web page, while nothing resolves the store intent.
		shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With activity checking on, starting an intent that no activity resolves fails. The app
		// then falls back to the web page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(web.getDataString(), clickMenuItem(R.id.likeit).getDataString());
	}

	@Test
	public void feedbackOffersAnEmailOrSaysThereIsNoEmailApp() {
		host = new LevelerHost();
		Intent chooser = clickMenuItem(R.id.feedback);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"feedback@leveler.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback for Leveler Version 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Nothing resolves the mail chooser now, so the app shows a toast instead of starting it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickMenuItem(R.id.feedback);
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}
}
