package com.ag.leveler;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.ag.leveler.screens.LevelerScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

/**
 * Plays the Android host's part around AndroidLauncher under Robolectric: an accelerometer in the
 * SensorManager, the activity's lifecycle, libGDX's GL thread (GLThread) and taps on the game view,
 * and reads what the level screen shows.
 */
public class LevelerHost {

	public final ActivityController<AndroidLauncher> controller;
	public final AndroidLauncher activity;
	private final GLThread glThread;
	private final SensorManager sensorManager;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** Launches the app and lets its first frames pass with the phone flat. */
	public LevelerHost() {
		sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer libGDX registers no listener.
		shadowOf(sensorManager).addSensor(accelerometer);
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
		glThread = new GLThread(activity);
		glThread.start();
		accelerate(0, 0, 9.81f);
		frames(2);
	}

	/** Delivers an accelerometer reading in m/s². */
	public void accelerate(float x, float y, float z) {
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setTimestamp(SystemClock.elapsedRealtimeNanos())
				.setValues(new float[] {x, y, z}).build());
	}

	/** Delivers the reading of a phone tilted by x and y degrees, face up or face down. */
	public void tilt(double xDeg, double yDeg, boolean faceDown) {
		double ax = 9.81 * Math.sin(Math.toRadians(xDeg)), ay = 9.81 * Math.sin(Math.toRadians(yDeg));
		double az = Math.sqrt(9.81 * 9.81 - ax * ax - ay * ay);
		accelerate((float) ax, (float) ay, (float) (faceDown ? -az : az));
	}

	/** Waits for n more frames, running what falls due on the main looper meanwhile. */
	public void frames(int n) {
		long target = glThread.frames() + n;
		while (glThread.frames() < target) {
			if (!glThread.isAlive())
				throw new AssertionError("the GL thread has stopped");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the game view at the given fractions of its width and height, from its top left. */
	public void tap(float fx, float fy) {
		View view = activity.gameView;
		float x = fx * view.getWidth(), y = fy * view.getHeight();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Pauses, stops and destroys the activity, which ends the GL thread. */
	public void close() throws InterruptedException {
		controller.pause().stop().destroy();
		glThread.join();
	}

	/** Stores preferences as the app does, as strings: key, value, key, value... */
	public static void store(String... keyValues) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < keyValues.length; i += 2)
			editor.putString(keyValues[i], keyValues[i + 1]);
		editor.commit();
	}

	/** Stores preferences while the activity is paused, so that its resume reads them. */
	public void storeAndResume(String... keyValues) {
		controller.pause();
		store(keyValues);
		controller.resume();
		frames(41);
	}

	public LevelerScreen screen() {
		return ((Leveler) field(activity, "leveler")).getScreen();
	}

	public Renderer renderer() {
		return (Renderer) field(screen(), "renderer");
	}

	/** The text that the screen shows under the given Renderer field name, such as textX. */
	public String text(String name) {
		return (String) field(renderer(), name);
	}

	/** What the screen shows, one line. */
	public String shows() {
		Renderer r = renderer();
		String s = text("textX") + "   " + text("textY");
		if (r.showInclination)
			s += "   " + text("textIncTitle") + " " + text("textInc");
		return s + "   sound " + (r.volumeTexture == r.volumeOnTexture ? "on" : "off")
				+ ", X lock " + (r.lockXTexture == r.lockedTexture ? "on" : "off")
				+ ", Y lock " + (r.lockYTexture == r.lockedTexture ? "on" : "off");
	}

	/** Follows the named fields from o, each declared in its class or a superclass. */
	static Object field(Object o, String... names) {
		try {
			for (String name : names) {
				Class<?> c = o.getClass();
				while (!hasField(c, name))
					c = c.getSuperclass();
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				o = f.get(o);
			}
			return o;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean hasField(Class<?> c, String name) {
		for (Field f : c.getDeclaredFields())
			if (f.getName().equals(name))
				return true;
		return false;
	}
}
