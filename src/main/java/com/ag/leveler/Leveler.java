/*
 * libGDX Game that shows a single LevelerLoop screen and passes the activity's calls on to it. The
 * activity can call before create() has run: initPreferences and setInclinedString check for a
 * screen and return false without one, and initPreferences keeps the object so create() applies
 * it. The other delegates assume a screen exists.
 */
package com.ag.leveler;

import com.ag.leveler.screens.LevelerLoop;
import com.ag.leveler.screens.LevelerScreen;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

public class Leveler extends Game {
	
	@Override
	public void render() {
		// Draws only the current screen, passing the last frame's duration in seconds.
		LevelerScreen cs = getScreen();
		if (cs != null) cs.render(Gdx.graphics.getDeltaTime());
	}

	@Override
	public void create() {
		setScreen(new LevelerLoop());
		getScreen().initPreferences(levelerPreferences);
		
		// The key-up handler reports every key as handled.
		Gdx.input.setInputProcessor(new InputAdapter(){
			@Override
			public boolean keyUp (int keycode){
				if (keycode == Input.Keys.ENTER) {
					Gdx.app.getType();
				}
				return true;
			}
		});
	}

	@Override
	public LevelerScreen getScreen() {
		return (LevelerScreen) super.getScreen();
	}

	public void updateCalibration () {
		getScreen().updateCalibration();
	}

	public boolean lockedOnX () {
		return getScreen().lockedOnX ();
	}

	public boolean lockedOnY () {
		return getScreen().lockedOnY ();
	}

	public boolean initPreferences(LevelerPref lp) {
		boolean success = false;
		LevelerScreen screen = getScreen();
		
		levelerPreferences = lp;
		
		if (screen != null) {
			screen.initPreferences(lp);
			success = true;
		}
		
		return success;
	}
	
	public LevelerPref LevelerPreferences() {
		return getScreen().LevelerPreferences();
	}
	
	public boolean setInclinedString(String str) {
		LevelerScreen screen=getScreen();
		boolean success=false;
		
		if (screen!=null) {
			screen.setInclinedString(str);
			success = true;	
		}
		return success;
	}

	LevelerPref levelerPreferences;

}
