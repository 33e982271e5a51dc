package com.ag.leveler;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {
	/**
	 * The codes only choose which warning toast is shown.
	 */
	private static final int RESULT_WRONG = 99;
	private static final int RESULT_TOO_BIG = 98;
	
	/**
	 * Determines whether to always show the simplified settings UI, where
	 * settings are presented in a single list. When false, settings are shown
	 * as a master/detail two-pane view on tablets. When true, a single pane is
	 * shown on tablets.
	 */
	private static final boolean ALWAYS_SIMPLE_PREFS = false;
	/**
	 * Correction angles are accepted within ±90° inclusive.
	 */
	private static final double maxShiftAngleDeg = 90.;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		setupSimplePreferencesScreen();
	}

	/**
	 * Shows the simplified settings UI if the device configuration dictates
	 * that a simplified, single-pane UI should be shown.
	 */
	@SuppressWarnings("deprecation")
	private void setupSimplePreferencesScreen() {
		// In two-pane mode the headers and fragments below build the UI instead.
		if (!isSimplePreferences(this)) {
			return;
		}

		// In the simplified UI, fragments are not used at all and we instead
		// use the older PreferenceActivity APIs.

		// Add 'general' preferences.
		addPreferencesFromResource(R.xml.pref_general);
		// In the single list, a category stands in for each header of the two-pane layout.
		PreferenceCategory fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle(R.string.pref_header_calibration);
		getPreferenceScreen().addPreference(fakeHeader);
		addPreferencesFromResource(R.xml.pref_leveler);

		// Add 'sound' preferences, and a corresponding header.
		fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle(R.string.pref_header_sound);
		getPreferenceScreen().addPreference(fakeHeader);
		addPreferencesFromResource(R.xml.pref_sensitvity_display);
		addPreferencesFromResource(R.xml.pref_beep_model_display);
		
		// Add 'inclination' preferences, and a corresponding header.
		fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle(R.string.pref_header_inclination);
		getPreferenceScreen().addPreference(fakeHeader);
		addPreferencesFromResource(R.xml.pref_inclination);
		addPreferencesFromResource(R.xml.pref_inch_display);

		bindValueValidation(findPreference("x_correction"));
		bindValueValidation(findPreference("y_correction"));
		bindValueValidation(findPreference("sensitivity"));
		bindValueValidation(findPreference("beep_model"));
		bindValueValidation(findPreference("surface_length"));
		bindValueValidation(findPreference("inch"));
	}

	/** {@inheritDoc} */
	@Override
	public boolean onIsMultiPane() {
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context) {
		// Compares only the masked screen-size bits.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Determines whether the simplified settings UI should be shown. This is
	 * true if device doesn't have newer APIs like {@link PreferenceFragment},
	 * or if forced via {@link #ALWAYS_SIMPLE_PREFS}, or the device doesn't have
	 * an extra-large screen. In these cases, a single-pane "simplified"
	 * settings UI should be shown.
	 */
	private static boolean isSimplePreferences(Context context) {
		// The single list is used when forced, before Honeycomb, or on anything smaller than
		// extra-large.
		return ALWAYS_SIMPLE_PREFS || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isXLargeTablet(context);
	}

	/** {@inheritDoc} */
	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	@Override
	public void onBuildHeaders(List<Header> target) {
		// Headers are loaded only for two-pane mode, matching onIsMultiPane.
		if (!isSimplePreferences(this)) {
			loadHeadersFromResource(R.xml.pref_headers, target);
		}
	}

	/** Only this activity's own fragments are shown. */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		return fragmentName.startsWith(SettingsActivity.class.getName());
	}

	/**
	 * A preference value change listener that validates correction angles and
	 * the surface length, warning about rejected values.
	 */
	private static Preference.OnPreferenceChangeListener sValidateValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			boolean result = true;
			int resultCode = -1;
			// A comma is turned into a dot, so "1,5" parses as 1.5.
			String stringValue = value.toString();
			double dVal;
			if (preference.getKey().equals("x_correction") || preference.getKey().equals("y_correction")) {
				try {
					dVal = Double.parseDouble(stringValue.replace(',', '.'));
					// NaN fails both bound checks and is rejected.
					if (checkAngleBound(dVal)) {
						result = true;
						resultCode = -1;
					} else {
						result = false;
						resultCode = RESULT_WRONG;
					}
				} catch (Exception e) {
					result = false;
					resultCode = RESULT_WRONG;
				}

			} else if (preference.getKey().equals("surface_length")) {
				try {
					dVal = Double.parseDouble(stringValue.replace(',', '.'));
					// Only an upper limit is checked. Zero or negative lengths are stored, and the
					// renderer then shows no inclination.
					if (dVal < 100000.) {
						result = true;
						resultCode = -1;
					} else {
						result = false;
						resultCode = RESULT_TOO_BIG;
					}
				} catch (Exception e) {
					result = false;
					resultCode = RESULT_WRONG;
				}
			}

			// Other keys (sensitivity, beep_model, inch) are always accepted and never show a
			// toast.
			if (resultCode != -1)
				if (resultCode == RESULT_TOO_BIG)
					Toast.makeText(preference.getContext(), R.string.strValueTooBig, Toast.LENGTH_SHORT).show();
				else if (resultCode == RESULT_WRONG)
					Toast.makeText(preference.getContext(), R.string.strWrongValue, Toast.LENGTH_SHORT).show();

			// Returning false stops the new value from being stored.
			return result;
		}
	};


	/**
	 * The initial call's return value is ignored, so an invalid stored value only shows a toast
	 * when the screen opens.
	 */
	private static void bindValueValidation(Preference preference) {
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(sValidateValueListener);

		// Trigger the listener immediately with the preference's
		// current value.
		sValidateValueListener.onPreferenceChange(
				preference,
				PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
	}

	private static boolean checkAngleBound(double correction) {
		return correction <= maxShiftAngleDeg && correction >= -maxShiftAngleDeg;
	}

	/**
	 * This fragment shows general preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class GeneralPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_general);
			addPreferencesFromResource(R.xml.pref_leveler);

			bindValueValidation(findPreference("x_correction"));
			bindValueValidation(findPreference("y_correction"));
		}
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class SoundPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_sensitvity_display);
			addPreferencesFromResource(R.xml.pref_beep_model_display);
			
			bindValueValidation(findPreference("sensitivity"));
			bindValueValidation(findPreference("beep_model"));
			
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class InclinationPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_inclination);
			addPreferencesFromResource(R.xml.pref_inch_display);
			
			bindValueValidation(findPreference("surface_length"));
			bindValueValidation(findPreference("inch"));
		}
	}

}
