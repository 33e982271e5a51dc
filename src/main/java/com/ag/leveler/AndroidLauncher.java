/*
 * Hosts the libGDX leveler game under a banner ad, forwarding lifecycle events, menu actions and
 * stored settings to the Leveler game object. onCreate builds a RelativeLayout with the ad pinned
 * to the top and the game view below it; the ad view must exist first because the game view's
 * BELOW rule uses its id. Settings move through the single levelerPref object: readPref fills it
 * from the default SharedPreferences and pushes it into Leveler, and writePref saves it back on
 * pause and stop. Each menu action first hands the game a copy with sound off, and the calibration
 * dialog later restores levelerPref.
 */
package com.ag.leveler;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;

// Main program class
public class AndroidLauncher extends AndroidApplication {


	/**
	 * Handler() binds to the looper of the thread that builds the activity, which is the main
	 * thread, so runnables posted from onStart run on the UI thread.
	 */
	private Handler handler = new Handler();

	protected AdView adView;
	protected View gameView;

	/**
	 * Created in onCreate and passed to initializeForView, so every lifecycle callback after
	 * onCreate can use it.
	 */
	private Leveler leveler;
	/**
	 * The activity's working set of settings: readPref overwrites it from storage, writePref saves
	 * it, and the calibration dialog pushes it back into the game when it closes.
	 */
	private LevelerPref levelerPref;

	private static final String LEVELER_AD_UNIT_ID	= "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Both objects are created before createGameView and before any callback that reads them,
		// such as readPref in onStart.
		leveler = new Leveler();
		levelerPref = new LevelerPref();

		// Forcing portrait orientation
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


		AndroidApplicationConfiguration config;
		config = new AndroidApplicationConfiguration();
		// The accelerometer supplies the tilt readings the game displays; the compass is not
		// requested.
		config.useGLSurfaceView20API18 = true;
		config.useAccelerometer = true;
		config.useCompass = false;

		// The no-title feature has to be requested before setContentView is called, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		RelativeLayout layout = new RelativeLayout(this);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);

		// Comment following two lines if no ads
		adView = createAdView();
		// Added before the game view so that its id and layout are in place when the game view is
		// placed below it.
		layout.addView(adView, adView.getLayoutParams());

		gameView = createGameView(config);
		layout.addView(gameView);

		setContentView(layout);

		// Comment following line if no ads
		startAdvertising(adView);
	}

	/**
	 * Long press on back opens the options menu
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		
		// Returning true consumes the long press so the back action does not also run; other keys
		// keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openOptionsMenu();
			return true;
		}
		return super.onKeyLongPress(keyCode, event); 
	}

	/**
	 * Menu items creation
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu (menu);

		// All four items are made visible each time the menu is about to be shown.
		menu.findItem(R.id.settings).setVisible(true);
		menu.findItem(R.id.feedback).setVisible(true);
		menu.findItem(R.id.calibrate).setVisible(true);
		menu.findItem(R.id.likeit).setVisible(true);

		super.onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// A copy is muted so the saved levelerPref keeps its sound setting; the game stays silent
		// until levelerPref is pushed again, for example by readPref in onResume when the user
		// comes back.
		LevelerPref lp = new LevelerPref(levelerPref);
		lp.soundOn = false;
		leveler.initPreferences(lp);

		switch (item.getItemId()) {

			case R.id.settings: 
				// Show preferences
				Intent i = new Intent(this, SettingsActivity.class);
				startActivity(i);
				
				break;
			case R.id.likeit:

				// The market scheme opens the store app at this package; when no app handles it,
				// the catch opens the same page as a web address.
				final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
				Uri uri = Uri.parse("market://details?id=" + appPackageName);

				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}

				break;
			case R.id.feedback:
				// Send email with feedback
				String versionName = "Unknown";
				try {
					// Reads the version name from the installed package; if the lookup fails the
					// subject shows "Unknown".
					versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					// If this happens, let it be "Unknown"
				}

				Intent submit_intent = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type asks for apps that handle mail, and the chooser lets the
				// user pick one.
				submit_intent.setType("message/rfc822");

				String to[] = {"feedback@leveler.example"};
				submit_intent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
				submit_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for " + this.getString(R.string.leveler) + " Version " + versionName);
				submit_intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi,");
				try {
					// When no app can take the intent, the catch shows a short toast instead of
					// letting the exception escape.
					startActivity(Intent.createChooser(submit_intent, "Send mail..."));        

				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.calibrate:

				// Both locks are cleared in the muted copy and pushed to the game before the
				// dialog opens, so calibration runs unlocked and silent.
				lp.lockXOn = false;
				lp.lockYOn = false;
				leveler.initPreferences(lp);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(this.getString(R.string.strLevelDevice))
				.setTitle(this.getString(R.string.strCalibXY))
				.setCancelable(true)
				.setInverseBackgroundForced(true)

				.setPositiveButton(this.getString(R.string.strCalibrate), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						// The screen computes new shift values from the current tilt; its
						// preferences are saved, then only the three shifts are copied into
						// levelerPref, so pushing levelerPref back restores the user's own sound
						// and lock settings.
						leveler.updateCalibration();
						writePref(leveler.LevelerPreferences());
						dialog.dismiss();

						levelerPref.shiftXdeg = leveler.LevelerPreferences().shiftXdeg;
						levelerPref.shiftYdeg = leveler.LevelerPreferences().shiftYdeg;
						levelerPref.shiftZdeg = leveler.LevelerPreferences().shiftZdeg;

						leveler.initPreferences(levelerPref);
					}
				})

				.setNegativeButton(this.getString(R.string.strCancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						// Cancel leaves the shifts unchanged and pushes levelerPref back, which
						// undoes the mute and the cleared locks.
						dialog.dismiss();

						leveler.initPreferences(levelerPref);
					}
				})

				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						// Back or a touch outside closes the dialog as Cancel does.
						leveler.initPreferences(levelerPref);
					}
				});

				AlertDialog alert = builder.create();
				alert.show();

				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {

		super.onStart();

		// Resumes the game and applies stored settings before the inclined label is set.
		leveler.resume();

		readPref();
		
		// setInclinedString returns false while the game has no screen, which is the case until
		// libGDX calls create(); the runnable first runs after one second and then reposts itself
		// every 50 ms until the label is set.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				boolean success = leveler.setInclinedString(getString(R.string.strInclined));

				if (!success) {
					handler.postDelayed(this, 50);
				}
			}
		}, 1000);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		
		super.onPause();
		leveler.pause();
		// Saves after pausing the game, which also stores askedForCalibration once onResume has
		// set it.
		writePref(levelerPref);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		
		leveler.resume();
		readPref();

		// The calibration hint shows only while the flag is false; setting it here and saving it
		// in onPause or onStop keeps it from showing on later resumes.
		if (levelerPref.askedForCalibration == false) {
			Toast.makeText(this, this.getString(R.string.strAskCalibration), Toast.LENGTH_LONG).show();
			levelerPref.askedForCalibration = true;
		}
		
		
		// Sets the inclined label text
		leveler.setInclinedString(getString(R.string.strInclined)); 
	}

	@Override
	protected void onStop() {

		super.onStop();
		leveler.pause();
		writePref(levelerPref);
	}
	
	@Override
	public void onDestroy() {
		// The ad is destroyed before the activity itself is torn down.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/** Read preference for the game.
	 */
	private void readPref() {
		// Read preferences to this class out of preference settings activity
		Context context = getApplicationContext();
		if (context != null) {
			// Each getString default is the current field value written as text, so a missing key
			// leaves the field as it was; for example, with no "inch" key and inch 0 the lookup
			// yields "0" and inch stays 0.
			SharedPreferences levelerPreferences;
			try {
				levelerPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				if (levelerPreferences != null) {
					// A decimal comma, which the settings accept and some locales write, reads as a
					// point. A value that fails to parse stops the reading. Earlier fields keep the
					// stored values; that field and the later ones keep their current values.
					levelerPref.shiftXdeg = Double.parseDouble(levelerPreferences.getString("x_correction", 
							formatFloatPref(levelerPref.shiftXdeg)).replace(',', '.'));
					// Every setting is stored as a string, so each value is parsed back to its
					// field type here.
					levelerPref.shiftYdeg = Double.parseDouble(levelerPreferences.getString("y_correction", 
							formatFloatPref(levelerPref.shiftYdeg)).replace(',', '.'));
					levelerPref.soundStart = Integer.parseInt(levelerPreferences.getString("sensitivity", 
							Integer.toString(levelerPref.soundStart)));
					levelerPref.soundOn = Boolean.parseBoolean(levelerPreferences.getString("soundOn", 
							Boolean.toString(levelerPref.soundOn)));
					levelerPref.lockXOn = Boolean.parseBoolean(levelerPreferences.getString("lockXOn", 
							Boolean.toString(levelerPref.lockXOn)));
					levelerPref.lockYOn = Boolean.parseBoolean(levelerPreferences.getString("lockYOn", 
							Boolean.toString(levelerPref.lockYOn)));
					levelerPref.askedForCalibration = Boolean.parseBoolean(levelerPreferences.getString("requestCalibrate", 
							Boolean.toString(levelerPref.askedForCalibration)));
					levelerPref.beepAccuracyModel = Integer.parseInt(levelerPreferences.getString("beep_model", 
							Integer.toString(levelerPref.beepAccuracyModel)));
					levelerPref.surfaceLength = Double.parseDouble(levelerPreferences.getString("surface_length", 
							formatFloatPref(levelerPref.surfaceLength)).replace(',', '.'));
					levelerPref.inch = Integer.parseInt(levelerPreferences.getString("inch", 
							Integer.toString(levelerPref.inch)));
				}
			}
			catch (Exception e) {
				// DO NOTHING ; PREFERENCES RETAIN THE SAVED VALUE
			}
		}

		// The game receives levelerPref after every read, even one that stopped part way; Leveler
		// keeps the object even before its screen exists.
		if (leveler != null) {
			leveler.initPreferences(levelerPref);
		}
	}

	/**
	 * Writes every field except shiftZdeg under the same keys and in the same string forms that
	 * readPref parses.
	 */
	private void writePref(LevelerPref lp) {

		Context context = getApplicationContext();
		if (context != null) {

			SharedPreferences levelerPreferences = PreferenceManager.getDefaultSharedPreferences(context); 

			if (levelerPreferences != null) {

				Editor spe = levelerPreferences.edit();

				spe.putString("x_correction", formatFloatPref(lp.shiftXdeg));
				spe.putString("y_correction", formatFloatPref(lp.shiftYdeg));
				spe.putString("sensitivity", Integer.toString(lp.soundStart));
				spe.putString("soundOn", Boolean.toString(lp.soundOn));
				spe.putString("lockXOn", Boolean.toString(lp.lockXOn));
				spe.putString("lockYOn", Boolean.toString(lp.lockYOn));
				spe.putString("requestCalibrate", Boolean.toString(lp.askedForCalibration));
				spe.putString("beep_model", Integer.toString(lp.beepAccuracyModel));
				spe.putString("surface_length", formatFloatPref(lp.surfaceLength));
				spe.putString("inch", Integer.toString(lp.inch));

				// commit writes the values synchronously before returning.
				spe.commit();
			}
		}
	}

	/**
	 * Keeps at most four fraction digits with no trailing zeros, in the default locale's
	 * separator: 1.23456 becomes "1.2346", 2.0 becomes "2", and in a locale that writes a decimal
	 * comma 1.5 becomes "1,5".
	 */
	private String formatFloatPref(double value) {
		DecimalFormat df = new DecimalFormat("##.####");
		return df.format(value);
	}

	/**
	 * Builds a banner pinned to the top and centred horizontally on a black background; it stores
	 * the view in adView and also returns it.
	 */
	private AdView createAdView() {
		adView = new AdView (this);
		adView.setAdSize(AdSize.BANNER);
		
		adView.setAdUnitId(LEVELER_AD_UNIT_ID);
		
		adView.setId(12345); // this is an arbitrary id, allows for relative positioning in createGameView()
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		adView.setLayoutParams(params);
		adView.setBackgroundColor(Color.BLACK);
		return adView;
	}

	/**
	 * initializeForView creates the libGDX view that drives leveler; pinned to the bottom and
	 * placed below the ad, it fills the space under the banner, so adView must already be set.
	 */
	private View createGameView(AndroidApplicationConfiguration cfg) {
		gameView = initializeForView(leveler, cfg);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.BELOW, adView.getId());
		gameView.setLayoutParams(params);

		return gameView;
	}

		/**
		 * Requests an ad with a default request; it runs only after the layout is set as the
		 * content view.
		 */
		private void startAdvertising(AdView adView) {
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
		
}
