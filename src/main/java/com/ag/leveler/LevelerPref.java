/*
 * Mutable settings record shared between the activity and the game screen: one constructor sets
 * the defaults, the other copies another record.
 */
package com.ag.leveler;

/*
 * Class to hold preferences between exit an entry
 */
public class LevelerPref {
	
	public double shiftXdeg;
	public double shiftYdeg;
	public double shiftZdeg;

	public int soundStart;
	public boolean soundOn;
	
	public boolean lockXOn;
	public boolean lockYOn;
	
	public boolean askedForCalibration;
	public int beepAccuracyModel;
	public double surfaceLength;
	public int inch;
	
	public LevelerPref() {
		shiftXdeg = 0.;
		shiftYdeg = 0.;
		shiftZdeg = 0.;
		// These defaults stay in effect while no stored value exists, because readPref falls back
		// to the current field values.
		soundStart = 3;
		soundOn = true;
		lockXOn = false;
		lockYOn = false;
		askedForCalibration = false;
		beepAccuracyModel = 3;
		surfaceLength = 0;
		inch = 0;
	}

	/**
	 * Copies all eleven fields; a new field has to be added here as well as in readPref and
	 * writePref.
	 */
	public LevelerPref(LevelerPref lp) {
		shiftXdeg = lp.shiftXdeg;
		shiftYdeg = lp.shiftYdeg;
		shiftZdeg = lp.shiftZdeg;
		
		soundStart = lp.soundStart;
		soundOn = lp.soundOn;
		
		lockXOn = lp.lockXOn;
		lockYOn = lp.lockYOn;
		
		askedForCalibration = lp.askedForCalibration;
		beepAccuracyModel = lp.beepAccuracyModel;
		surfaceLength = lp.surfaceLength;
		inch = lp.inch;
	}

}
