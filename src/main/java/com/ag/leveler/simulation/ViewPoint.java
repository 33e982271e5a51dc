package com.ag.leveler.simulation;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

/* This is the external view of level */
public class ViewPoint extends ModelInstance{
	
	/**
	 * Instance of the view sphere, placed at the origin.
	 */
	public ViewPoint(Model viewModel) {
		super(viewModel);
	}

}
