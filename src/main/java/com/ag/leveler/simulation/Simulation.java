/*
 * Owns the 3D scene for the level: a sphere view model, plus a bubble loaded from an OBJ file and
 * given a solid red texture. moveBubble adds offsets to the bubble's translation, so its position
 * builds up across calls. dispose frees both models and the current texture.
 */
package com.ag.leveler.simulation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.utils.Disposable;

public class Simulation implements Disposable {

	protected Model viewModel;
	protected Model bubbleModel;
	protected Texture bubbleTexture;
	protected Color bubbleColor = new Color(1.f, 0.f, 0f, 1.f);

	public Bubble bubble;
	public ViewPoint viewPoint;

	public Simulation() {
		populate();
	}

	private void populate() {
		// Sphere 5 units across with 25 divisions each way, with normals and texture coordinates.
		viewModel = new ModelBuilder().createSphere(5, 5, 5, 25, 25,
				new Material(), Usage.Position | Usage.Normal | Usage.TextureCoordinates);
		viewPoint = new ViewPoint(viewModel);
		ObjLoader loaderBub = new ObjLoader();
		bubbleModel = loaderBub.loadModel(Gdx.files.internal("data/bubble.obj"));
		CreateBubble(bubbleModel);		
		
	}

	private void CreateBubble(Model model) {
		bubbleTexture = createBubbleTexture(bubbleColor);
		// The texture is set on the model's material, not the instance, so every bubble built from
		// this model shows it.
		model.materials.get(0).set(
				TextureAttribute.createDiffuse(bubbleTexture));
		bubble = new Bubble(model, 0, 0, 0);
	}

	public Texture createBubbleTexture(Color c) {
		// A 256x256 solid fill, used only for its color.
		Pixmap pixmap = new Pixmap(256, 256, Pixmap.Format.RGB565);
		pixmap.setColor(c);
		pixmap.fill();

		Texture texture = new Texture(pixmap);
		// The texture keeps its own copy of the pixels, so the pixmap can be freed here.
		pixmap.dispose();
		return texture;
	}

	/* Moving bubble in XY plane*/
	public void moveBubble(double dx, double dy) {
		// trn adds to the current translation, so moves build up from the origin.
		bubble.transform.trn((float) dx, (float) dy, 0);
	}
	
	@Override
	public void dispose() {
		viewModel.dispose();
		bubbleModel.dispose();
		bubbleTexture.dispose();
	}
	public void resume () {
		// Builds a fresh texture and a new Bubble at the origin.
		CreateBubble(bubbleModel);
	}
	public void pause () {
	bubbleTexture.dispose();
}

}
