/*
 * Model instance for the bubble. setTexture replaces the diffuse texture on the first material of
 * the model, which any other instance of that model shares.
 */
package com.ag.leveler.simulation;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

public class Bubble extends ModelInstance {

	public Bubble (Model model, float x, float y, float z) {
		super(model, x, y, z);
	}
	
	public void setTexture(Texture texture) {	
		model.materials.first().set(TextureAttribute.createDiffuse(texture));		
	}
}
