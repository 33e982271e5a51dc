/*
 * Drives a bubble-level screen. On each frame, update reads the accelerometer and turns the
 * normalized axes into tilt angles with per-axis calibration shifts. It then clamps and axis-locks
 * them and smooths them through an AnglesFilter. The bubble moves by the gap between the raw and
 * filtered angles, while the renderer gets the filtered angles after face-down correction. Touches
 * toggle sound and lock flags in the shared LevelerPref, which initPreferences must supply before
 * the first update or resume. A click repeats at an interval that shrinks as the tilt radius nears
 * zero.
 */
package com.ag.leveler.screens;

import com.ag.leveler.AnglesFilter;
import com.ag.leveler.LevelerPref;
import com.ag.leveler.Renderer;
import com.ag.leveler.simulation.Simulation;
import com.ag.leveler.vector3D;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

public class LevelerLoop extends LevelerScreen {
	/**
	 * Limit for the x and y angles, both when clamping and when folding face-down readings.
	 */
	private final static double maxAngleDeg = 180;
	private final static int degInHalfCircle = 180;
	/**
	 * Window length handed to the AnglesFilter.
	 */
	private final static int winSize = 20;

	/*Sound is produced each minTimeBetweenBeeps seconds*/		
	private final static double minTimeBetweenBeeps = 50e-3f;
	
	/**
	 * Shared with the caller and changed in place by touches and calibration, so callers see the
	 * toggled flags.
	 */
	private LevelerPref preferences;
	
	/**
	 * Seconds since the last click, or since sound was switched off.
	 */
	private double soundDelta=0;
	
	private String inclinedString ="";
	
	/**
	 * Its history is cleared in resume, so stale readings don't pull on the new bubble.
	 */
	private AnglesFilter anglesFilterLocked = new AnglesFilter(winSize);
	private Simulation simulation;
	private Renderer renderer;
	
	private final Sound sound = Gdx.audio.newSound(Gdx.files.getFileHandle(
			"data/click.mp3", Files.FileType.Internal));
	/**
	 * Reused every frame and overwritten with the current accelerometer reading.
	 */
	private vector3D accel = new vector3D(0,0,0);
	
	public LevelerLoop () {
		simulation = new Simulation();
		renderer = new Renderer();		
	}
	
	@Override
	public void pause () {
		if (simulation != null)
			simulation.pause();
		if (renderer != null)
			renderer.pause();
	}

	@Override
	public void resume () {
		// A fresh Simulation is built on resume, so the bubble starts again at the origin. The old
		// one is disposed first.
		simulation.dispose();
		simulation = new Simulation();
		if (renderer != null)
			renderer.resume();
		else
			renderer = new Renderer();
		updateScreen();
		
		anglesFilterLocked.reset();
		
		soundDelta =0;
	}

	@Override
	public void dispose () {
		renderer.dispose();
		simulation.dispose();
		sound.dispose();
	}
	

	@Override
	public void draw (float delta) {
		renderer.render(simulation);
	}

	@Override
	public void update(float delta) {
		accel.x = Gdx.input.getAccelerometerX();
		accel.y = Gdx.input.getAccelerometerY();
		accel.z = Gdx.input.getAccelerometerZ();
		// Length of the gravity vector, used to turn each axis into a sine or cosine of its tilt.
		double accelR = accel.getR();
		/* Normalize bounds sin,cos not exceeding 1 */
		double temp_ax = boundTrigFunc(accel.x / accelR);
		double temp_ay = boundTrigFunc(accel.y / accelR);
		double temp_az = boundTrigFunc(accel.z / accelR);

		vector3D angles = new vector3D(0, 0, 0);

		// The calibration shift is weighted by 1 - |component|, so it fades out near vertical;
		// with ax = 0.5 and shiftXdeg = 2 this gives 30 + 1 = 31 degrees.
		angles.x = Math.toDegrees(Math.asin(temp_ax))
				+ preferences.shiftXdeg * (1 - Math.abs(temp_ax));
		angles.y = Math.toDegrees(Math.asin(temp_ay))
				+ preferences.shiftYdeg * (1 - Math.abs(temp_ay));
		// Uses acos, so a device lying flat (az = 1) reads 0 degrees and the z shift has no
		// effect.
		angles.z = Math.toDegrees(Math.acos(temp_az))
				+ preferences.shiftZdeg * (1 - Math.abs(temp_az));

		angles = setBoundsXY(angles, maxAngleDeg);
		angles = getAnglesLocked(angles);
		vector3D anglesFiltered = anglesFilterLocked.filterAngles(angles);
		// Radius of the locked but unfiltered x,y angles; only playSound uses it.
		double radiusAnglesFiltered = Math.sqrt(angles.x * angles.x + angles.y * angles.y);
		
		/* Bubble position set according to the raw angles values*/
		simulation.moveBubble((angles.x - anglesFiltered.x) / degInHalfCircle,
				(angles.y - anglesFiltered.y) / degInHalfCircle);

		/* Filtered angles values*/
		vector3D anglesCorrected = CorrectAngles180(accel, anglesFiltered);
		// CorrectAngles180 leaves z at 0, so the filtered z is copied back.
		anglesCorrected.z = anglesFiltered.z;
		
		// Locking again is needed because folding can set a locked axis to ±180; for example, y =
		// 0 with accel.z and accel.y both below 0 gives -180.
		renderer.setAnglesFiltered(getAnglesLocked(anglesCorrected));
		renderer.setInclinationString(inclinedString);
		/* Update screen on touch */
		if(Gdx.input.justTouched()) {
			// Touches change the preferences first, and then updateScreen passes them to the
			// renderer.
			updateTouch();
			updateScreen();
		}
		playSound(delta,radiusAnglesFiltered);
	}

	
	/* Bounds all angle component magnitude up to 180 */
	protected vector3D CorrectAngles180 (vector3D accel, vector3D angles)	{	
		// When accel.z < 0 the device faces down, and the asin angle is folded into the far
		// half-circle: x = 30 with accel.x > 0 becomes 180 - 30 = 150.
		vector3D anglesOut = new vector3D(0,0,0);
	/*Angle represents a sum of accelerometers pitch and roll relative to local origin (gravity vector normalized to XZ plane)	*/
	/*For angle -180 represents 180 in terms of 360 circle.*/
		if ((accel.z<0) && (accel.x<0))
			anglesOut.x = bound180(- maxAngleDeg - angles.x);
		else if((accel.z<0) && (accel.x>0))
			anglesOut.x = bound180( maxAngleDeg - angles.x);
		else 
			anglesOut.x = bound180(angles.x);
		
		// Same folding for y; a zero accel.y keeps the plain value.
		if ((accel.z<0) && (accel.y<0))
			anglesOut.y = bound180(-maxAngleDeg - angles.y); 
		else if((accel.z<0) && (accel.y>0))
			anglesOut.y = bound180( maxAngleDeg - angles.y);
		else 
			anglesOut.y = bound180(angles.y);			
		

		
		return anglesOut;
	}
	
	
	/**
	 * Works on a copy and leaves z unbounded.
	 */
	private vector3D setBoundsXY(vector3D angles, double bnd) {
		vector3D angleBounded = new vector3D(angles);

		if (angleBounded.x > bnd)
			angleBounded.x = bnd;
		if (angleBounded.x < -bnd)
			angleBounded.x = -bnd;
		if (angleBounded.y > bnd)
			angleBounded.y = bnd;
		if (angleBounded.y < -bnd)
			angleBounded.y = -bnd;

		return angleBounded;
	}

	
	/**
	 * Locking on X zeroes y, and locking on Y zeroes x; the argument itself is not modified.
	 */
	private vector3D getAnglesLocked(vector3D angles) {
		vector3D anglesLocked = new vector3D(angles);
		if (renderer.lockedOnX())
			anglesLocked.y = 0;
		if (renderer.lockedOnY())
			anglesLocked.x = 0;
		return anglesLocked;
	}

	private void updateScreen() {
		renderer.setRenderPref(preferences);
	}
	/**
	 * Gdx touch y starts at the top edge. Top-left 30% toggles sound, the middle band on the left
	 * toggles lock X, and the lower middle band toggles lock Y. Turning one lock on clears the
	 * other, so at most one is on after a touch.
	 */
	private void updateTouch() {
		int touchY = Gdx.input.getY();
		int touchX = Gdx.input.getX();

		/* If lock part of screen touched */
		if (touchY < 0.3f * Gdx.graphics.getHeight()
				&& touchX < 0.5f * Gdx.graphics.getWidth()) {
			preferences.soundOn = !preferences.soundOn;
		}

		else if (touchY < 0.6f * Gdx.graphics.getHeight()
				&& touchY > 0.4f * Gdx.graphics.getHeight()
				&& touchX < 0.5f * Gdx.graphics.getWidth()) {
			preferences.lockXOn = !preferences.lockXOn;
			if (preferences.lockXOn)
				preferences.lockYOn = false;
		} else if (touchY < 0.9f * Gdx.graphics.getHeight()
				&& touchY > 0.7f * Gdx.graphics.getHeight()
				&& touchX < 0.75f * Gdx.graphics.getWidth()
				&& touchX > 0.25f * Gdx.graphics.getWidth()) {
			preferences.lockYOn = !preferences.lockYOn;
			if (preferences.lockYOn)
				preferences.lockXOn = false;
		}
	}
	
	
	/**
	 * Time keeps adding up while the radius is at or above soundStart, so a click can play on the
	 * first frame back inside it.
	 */
	private void playSound (float delta, double radiusAnglesFiltered) {		
		if (preferences.soundOn) {
			soundDelta = soundDelta + delta;
			if ( radiusAnglesFiltered < preferences.soundStart) {
				/* Try different beepaccuracymodels*/
				double nextBeepTime;
				switch (preferences.beepAccuracyModel) {
					case (1): 
						/* Frequency depends on sqare of radiusAnglesFiltered*/
						nextBeepTime = (radiusAnglesFiltered * radiusAnglesFiltered) *100 + minTimeBetweenBeeps;
						if (soundDelta > nextBeepTime) {
							sound.play();
								soundDelta = 0;
						}					
					break;
					case (3): 
						/* Frequency nearly depends on  radiusAnglesFiltered*/						
						nextBeepTime = (radiusAnglesFiltered/10) + minTimeBetweenBeeps;
						if (soundDelta > nextBeepTime) {
							sound.play();
								soundDelta = 0;
						}
						break;
					// Any model number other than 1 or 3 uses this linear period; radius 1 gives
					// about 1.05 s.
					case (2):
					default:
						/* Period grows linearly with radiusAnglesFiltered*/
						nextBeepTime = radiusAnglesFiltered + minTimeBetweenBeeps;
						if (soundDelta > nextBeepTime) {
							sound.play();
								soundDelta = 0;
						}
						break;
				}
			}
		} else
			soundDelta = 0;
	}

	/**
	 * Subtracting the displayed angles from the shifts makes the current pose read zero. The z
	 * shift changes on every call, because only the y line sits under the second if.
	 */
	@Override
	public void updateCalibration() {
		if (!renderer.lockedOnY())
			preferences.shiftXdeg -= renderer.displayAngles().x;
		if (!renderer.lockedOnX())				
			preferences.shiftYdeg -= renderer.displayAngles().y;
			preferences.shiftZdeg -= renderer.displayAngles().z;					
	}

	@Override
	public boolean lockedOnX() {
		return renderer.lockedOnX();
	}

	@Override
	public boolean lockedOnY() {		
		return renderer.lockedOnY();
	}


	@Override
	public void initPreferences(LevelerPref p) {
		// Must run before update, resume or playSound, since they all read preferences.
		preferences = p;
		updateScreen();	
	}
	@Override
	public void setInclinedString(String s) {	
		inclinedString = s;
	}

	@Override
	public LevelerPref LevelerPreferences() {
		return preferences;
	}
	
	/**
	 * Rounding can push a ratio just past ±1, where asin and acos return NaN; 1.0000001 becomes 1,
	 * which gives 90 degrees.
	 */
	private double boundTrigFunc(double x){
		if(x> 1.0) x= 1.0;
		if(x<-1.0) x=-1.0;
		return x;
	}
	
	/*This function wraps angle up to [0;180] and [0;-180] segments*/
	public double bound180(double alpha){		
		// Mirrors across ±180 instead of wrapping: 200 becomes 160 and -200 becomes -160.
		if (alpha > maxAngleDeg)
			return 360 - alpha;
		else if (alpha < -maxAngleDeg)
			return -360 - alpha; 

		return alpha;
	}
}
