package com.ag.leveler;

/**
 * Based on a simple moving average for pitch and roll values
 *
 */
public class AnglesFilter {
	
	/**
	 * Blocks creation without a window size.
	 */
	private AnglesFilter() {}
	
	// The only valid constructor
	public AnglesFilter (int winSize) {
		// Buffers are never smaller than the default window
		this.pitchWindow = new double [Math.max(winSize, this.winSize)];
		this.rollWindow = new double [Math.max(winSize, this.winSize)];
		// winSize must be at least 1; with 0 the modulo in filterAngles throws.
		this.winSize = winSize;
	}

	/**
	 * Empty slots count as zero until winSize samples have arrived: with winSize 4, a first pitch
	 * of 8 gives 2.
	 */
	public vector3D filterAngles (vector3D o) {
		
		// Exclude oldest pitch and roll values
		pitchSum -= pitchWindow[winIndex];
		pitchSum += o.x;
		pitchWindow[winIndex] = o.x;
		
		rollSum -= rollWindow[winIndex];
		rollSum += o.y;
		rollWindow[winIndex] = o.y;
		
		// Update current index
		winIndex++;
		winIndex = winIndex % winSize;
		
		// Return filtered point
		return new vector3D (pitchSum / winSize, rollSum / winSize, o.z);
	}

	public void reset () {
		
		for (int i=0; i<winSize; i++) {
			pitchWindow [i] = 0;
			rollWindow [i] = 0;
		}
		pitchSum = 0;
		rollSum = 0;
	}

	private int winSize = 20;
	private int winIndex = 0;
	private double pitchWindow[];
	private double rollWindow[];
	private double pitchSum = 0.;
	private double rollSum = 0.;
}
