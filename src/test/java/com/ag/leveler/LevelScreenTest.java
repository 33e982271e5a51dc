/*
 * Drives the running app through LevelerHost. Each test launches the activity with a flat
 * accelerometer reading, delivers tilts and taps, and waits for frames drawn by GLThread. It then
 * reads the Renderer's texts and textures by reflection. Preferences stored before the host is
 * built are read at launch, and storeAndResume changes them later. Tests that call the screen's
 * update directly pause the controller first, so the GL thread rests and draws nothing in between.
 */
package com.ag.leveler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.ag.leveler.screens.LevelerLoop;
import com.ag.leveler.screens.LevelerScreen;
import com.ag.leveler.simulation.Simulation;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The level screen through the running app: reading, touch, beep, inclination, pause. */
@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {

	/**
	 * Stays null in movingAverageOverTheWindow, which launches nothing, and close() then skips it.
	 */
	private LevelerHost host;

	/**
	 * Runs after every test, so the GL thread has ended before the next test launches another
	 * activity.
	 */
	@After
	public void close() throws InterruptedException {
		if (host != null)
			host.close();
	}

	/** The angle or length that a text of the screen shows. */
	private double reading(String name) {
		// Keeps only digits, points and minus signs, so a text such as "X =  10.00°" gives 10.00.
		return Double.parseDouble(host.text(name).replaceAll("[^0-9.-]", ""));
	}

	/**
	 * Counts the sounds played so far. The activity's audio field holds the SoundPool, and its
	 * Robolectric shadow records each play in playedSounds. Tests compare counts taken before and
	 * after some frames.
	 */
	private int plays() {
		SoundPool pool = (SoundPool) LevelerHost.field(host.activity, "audio", "soundPool");
		return ((List<?>) LevelerHost.field(shadowOf(pool), "playedSounds")).size();
	}

	@Test
	public void levelReading() {
		host = new LevelerHost();
		host.frames(21);
		assertEquals("X =   0.00°", host.text("textX"));
		assertEquals("Y =   0.00°", host.text("textY"));

		host.tilt(10, -5, false);
		// 41 frames are enough for the shown angles to reach the new tilt within the 0.005
		// tolerance.
		host.frames(41);
		assertEquals(10.0, reading("textX"), 0.005);
		assertEquals(-5.0, reading("textY"), 0.005);

		// Face down the angle is mirrored past 90°.
		host.tilt(10, 0, true);
		host.frames(41);
		assertEquals(170.0, reading("textX"), 0.005);
	}

	@Test
	public void storedShiftsAreWeightedByOneLessSine() {
		// Stored before the launch so the game reads them at start; the values are strings, as the
		// app stores them.
		LevelerHost.store("x_correction", "2", "y_correction", "-1");
		host = new LevelerHost();
		host.frames(41);
		assertEquals(2.0, reading("textX"), 0.005);
		assertEquals(-1.0, reading("textY"), 0.005);

		host.tilt(30, 0, false);
		host.frames(41);
		// The shift counts with weight 1 − sin 30° = 0.5, so 30 + 2·0.5 gives 31.
		assertEquals(31.0, reading("textX"), 0.005);
	}

	@Test
	public void movingAverageOverTheWindow() {
		AnglesFilter filter = new AnglesFilter(4);
		// Empty slots count as zero until the window has filled.
		assertEquals(2.0, filter.filterAngles(new vector3D(8, -4, 7)).x, 1e-9);
		filter.filterAngles(new vector3D(8, -4, 7));
		filter.filterAngles(new vector3D(8, -4, 7));
		vector3D full = filter.filterAngles(new vector3D(8, -4, 7));
		assertEquals(8.0, full.x, 1e-9);
		assertEquals(-4.0, full.y, 1e-9);
		assertEquals(7.0, full.z, 1e-9);
		// The oldest sample drops out.
		assertEquals(6.0, filter.filterAngles(new vector3D(0, 0, 0)).x, 1e-9);
		filter.reset();
		// reset empties the window, so a single 8 again averages to 2.
		assertEquals(2.0, filter.filterAngles(new vector3D(8, 0, 0)).x, 1e-9);
	}

	@Test
	public void anglesFoldOncePast180() {
		host = new LevelerHost();
		LevelerLoop screen = (LevelerLoop) host.screen();
		// A value past ±180 comes back by its excess: 190 gives 170 and −190 gives −170. 180
		// itself and values inside the range stay as they are.
		assertEquals(170.0, screen.bound180(190), 0);
		assertEquals(-170.0, screen.bound180(-190), 0);
		assertEquals(180.0, screen.bound180(180), 0);
		assertEquals(-45.0, screen.bound180(-45), 0);
	}

	@Test
	public void touchTogglesSoundAndLocks() {
		host = new LevelerHost();
		host.tilt(5, 5, false);
		host.frames(41);

		host.tap(0.1f, 0.1f);
		host.frames(21);
		assertTrue(host.shows(), host.shows().endsWith("sound off, X lock off, Y lock off"));
		host.tap(0.1f, 0.1f);
		host.frames(21);
		assertTrue(host.shows(), host.shows().endsWith("sound on, X lock off, Y lock off"));

		// Locking X keeps the X reading at its 5°, and the Y reading drops to exactly 0.
		host.tap(0.1f, 0.5f);
		host.frames(21);
		assertTrue(host.shows(), host.shows().endsWith("X lock on, Y lock off"));
		assertEquals(5.0, reading("textX"), 0.005);
		assertEquals(0.0, reading("textY"), 0);

		// The Y lock clears the X lock.
		host.tap(0.5f, 0.8f);
		host.frames(41);
		assertTrue(host.shows(), host.shows().endsWith("X lock off, Y lock on"));
		assertEquals(0.0, reading("textX"), 0);
		assertEquals(5.0, reading("textY"), 0.005);
	}

	@Test
	public void beepsBelowTheSensitivityWithSoundOn() {
		host = new LevelerHost();
		// Flat and with sound on from the start, 30 frames (480 ms of Robolectric's clock) bring
		// at least three beeps.
		int before = plays();
		host.frames(30);
		assertTrue(plays() - before >= 3);

		host.tilt(5, 0, false);
		// Two frames let the 5° reading reach the screen before counting starts.
		host.frames(2);
		before = plays();
		host.frames(30);
		assertEquals(before, plays());

		host.tilt(0, 0, false);
		host.tap(0.1f, 0.1f);
		host.frames(2);
		before = plays();
		host.frames(30);
		assertEquals(before, plays());
	}

	@Test
	public void beepPeriodFollowsTheModel() {
		host = new LevelerHost();
		host.tilt(1, 0, false);
		host.frames(2);
		// Pausing the activity rests the GL thread, so only the direct update calls below advance
		// the beep timing.
		host.controller.pause();
		LevelerScreen screen = host.screen();
		LevelerPref pref = screen.LevelerPreferences();
		// Sound off clears the time since the last beep.
		pref.soundOn = false;
		screen.update(0);
		pref.soundOn = true;

		// Periods at 1°: model 1 r²·100 + 0.05 s, 3 r/10 + 0.05 s, 2 and others r + 0.05 s.
		double[][] periods = {{1, 100.05}, {2, 1.05}, {3, 0.15}, {7, 1.05}};
		// For each model, an update 0.02 s short of the period gives no beep, and a further 0.04 s
		// passes the period for exactly one beep. With model 2 that is 1.03 s, then 1.07 s in all.
		// The next model starting silent shows that a beep starts the time over.
		for (double[] model : periods) {
			pref.beepAccuracyModel = (int) model[0];
			int before = plays();
			screen.update((float) model[1] - 0.02f);
			assertEquals("model " + model[0], before, plays());
			screen.update(0.04f);
			assertEquals("model " + model[0], before + 1, plays());
		}
	}

	@Test
	public void inclinationWithALockedAxisAndASurfaceLength() {
		LevelerHost.store("surface_length", "100", "lockYOn", "true");
		host = new LevelerHost();
		// tan = 0.034, so 100 cm gives 3.4 cm.
		host.tilt(0, Math.toDegrees(Math.atan(0.034)), false);
		host.frames(80);
		assertTrue(host.renderer().showInclination);
		assertEquals("Inclined", host.text("textIncTitle"));
		assertEquals("  3.40cm", host.text("textInc"));

		// No title or value without a lock, nor at length 0 after they have shown.
		host.tap(0.5f, 0.8f);
		host.frames(21);
		assertFalse(host.renderer().showInclination);
		host.tap(0.5f, 0.8f);
		host.frames(21);
		assertTrue(host.renderer().showInclination);
		host.storeAndResume("surface_length", "0");
		assertFalse(host.renderer().showInclination);
	}

	@Test
	public void inchesInWholeEighths() {
		LevelerHost.store("inch", "1", "lockYOn", "true");
		host = new LevelerHost();
		host.tilt(0, Math.toDegrees(Math.atan(0.034)), false);
		// With inch set, the rise is cut down to whole eighths. 100·0.034 = 3.4 gives 3"3/8.
		// 60.5·0.034 ≈ 2.06 gives 2" with no fraction. 29·0.034 ≈ 0.99 gives 7/8, not 1".
		String[][] cases = {{"100", "   3\"3/8"}, {"60.5", "   2\""}, {"29", "   0\"7/8"}};
		for (String[] c : cases) {
			host.storeAndResume("surface_length", c[0]);
			assertEquals(c[0], c[1], host.text("textInc"));
		}
	}

	@Test
	public void pauseAndResumeStartAFreshBubble() {
		host = new LevelerHost();
		host.tilt(10, 0, false);
		host.frames(30);
		Simulation before = (Simulation) LevelerHost.field(host.screen(), "simulation");
		assertTrue(before.bubble.transform.getTranslation(new Vector3()).x > 0.4f);

		host.tilt(0, 0, false);
		// The GL thread keeps drawing until onActivityPostPaused, so libGDX's pause has run by the
		// time this returns.
		host.controller.pause();
		// The game has paused: its bubble texture is released.
		assertEquals(0, ((Texture) LevelerHost.field(before, "bubbleTexture")).getTextureObjectHandle());
		int drawn = (Integer) LevelerHost.field(host.renderer(), "count");

		host.controller.resume();
		host.frames(5);
		assertTrue((Integer) LevelerHost.field(host.renderer(), "count") > drawn);
		Simulation after = (Simulation) LevelerHost.field(host.screen(), "simulation");
		assertNotSame(before, after);
		// A new Simulation, with its bubble at x = 0 even though the old one had moved.
		assertEquals(0f, after.bubble.transform.getTranslation(new Vector3()).x, 0);
	}
}
