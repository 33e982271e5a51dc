/*
 * Base screen whose render runs update and then draw on every frame. The remaining Screen
 * callbacks do nothing here, and subclasses supply the frame logic plus the hooks for preferences,
 * calibration and axis locks.
 */
package com.ag.leveler.screens;

import com.ag.leveler.LevelerPref;
import com.badlogic.gdx.Screen;

public abstract class LevelerScreen  implements Screen {

	@Override
	public void render (float delta) {
		update(delta);
		draw(delta);
	}

	@Override public void resize (int width, int height) {
	}

	@Override
	public void show () {
	}

	@Override
	public void hide () {
	}

	@Override
	public void pause () {
	}
	
	@Override
	public void resume () {
	}

	@Override
	public void dispose () {
	}
	
	public abstract void draw (float delta);	
	public abstract void update(float delta);
	public abstract void setInclinedString(String s);
	public abstract void updateCalibration();
	public abstract boolean lockedOnX();
	public abstract boolean lockedOnY();
	public abstract void initPreferences(LevelerPref p) ;
	public abstract LevelerPref LevelerPreferences();
}
