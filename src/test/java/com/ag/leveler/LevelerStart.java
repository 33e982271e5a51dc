package com.ag.leveler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches Leveler as Android does, delivers the accelerometer reading given as
 * -Daccel=x,y,z in m/s² (a flat phone when none is given), lets about two seconds of frames pass
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelerStart {

	@Test
	public void start() throws InterruptedException {
		LevelerHost host = new LevelerHost();
		String[] a = System.getProperty("accel", "0,0,9.81").split(",");
		host.accelerate(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]));
		host.frames(120);
		String screen = host.shows();
		System.out.println(screen);
		assertTrue(screen, screen.startsWith("X ="));
		// Full screen and portrait, the ad banner on top and the game view below it.
		assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
		assertEquals(0, host.activity.adView.getTop());
		assertEquals(host.activity.adView.getBottom(), host.activity.gameView.getTop());
		assertTrue(host.activity.gameView.getHeight() > host.activity.adView.getHeight());
		host.close();
	}
}
