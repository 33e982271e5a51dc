/*
 * Draws one frame of a bubble level: first a 2D overlay (crosshair, angle readouts, optional
 * inclination height, logo, lock and speaker icons) in a portrait coordinate space 480 units tall,
 * then the simulation's bubble model through a perspective camera above the viewpoint. The
 * constructor creates the batches, textures, font and camera. If any step throws, initComplte
 * stays false and render only logs an error. setAnglesFiltered must be called before the first
 * render, because the first call refreshes text from displayAngles. Preference values from
 * setRenderPref are read on each text refresh.
 */
package com.ag.leveler;

import com.ag.leveler.simulation.Simulation;
import com.ag.leveler.simulation.ViewPoint;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import java.util.Locale;

public class Renderer {
	final Vector3 tmpV = new Vector3();
	/**
	 * Set true only after every constructor step succeeds; render checks it.
	 */
	private boolean initComplte = false;

	private SpriteBatch spriteBatch;
	ModelBatch modelBatch;
	private PerspectiveCamera camera;
	private final Matrix4 viewMatrix = new Matrix4();
	/**
	 * Overlay height in overlay units; the width is derived from the screen aspect ratio.
	 */
	private int SCREEN_SIZE_Y = 480;
	private int SCREEN_SIZE_X;
	/**
	 * Long side over short side, so at least 1.
	 */
	private float yxRatio;
	/**
	 * 320/480, about 0.667; used only to scale the camera height.
	 */
	private float standartXYRatio;
 	Environment lights;
 	
	protected float lockWidth;
	protected float lockHeight;
	

	private Texture backgroundTexture;
	private Texture patchTexture;
	protected Texture logoTexture;
	protected Texture volumeOnTexture;
	protected Texture volumeOffTexture;
	protected Texture volumeTexture;
	protected Texture lockedTexture;
	protected Texture unlockedTexture;
	protected Texture lockXTexture;
	protected Texture lockYTexture;
	

	private BitmapFont font;
	private vector3D accelVec=new vector3D(0.,0.,0.);
	private vector3D accVec;
	private vector3D displayAngles;
	
	private final float textXPosX;
	private float textXPosY;
	private float textYPosX;
	private float textYPosY;
	private final float textIncPosX;
	private float textIncPosY;
	private final float textIncTitlePosX;
	private float textIncTitlePosY;
	private String textIncTitle="";
	private String textInc;
	private String textX;
	private String textY;
	private boolean soundStatusON;
	private float surfaceLength;
	private int inInches;
	private boolean lockOnX;
	private boolean lockOnY;
	/**
	 * Size of the background pixmap and of the source region sampled when drawing it.
	 */
	protected static final int pixmapSize=512;
	protected static final int halfPixmapSize=pixmapSize/2;
	protected static final int radius=102;
	private static final int speakerIconSize = 64;
	/**
	 * Frame counter; the overlay text and icons are rebuilt only when it is a multiple of 20.
	 */
	private int count;
	boolean showInclination = false;
	private GlyphLayout layout = new GlyphLayout();
	
	
	
    public Renderer (){
    	textXPosX=2;
    	textIncPosX=2;
    	textIncTitlePosX=2;
    	soundStatusON = true;
    	surfaceLength = 0;
    	inInches = 0;
    	lockOnX = false;
    	lockOnY = false;
    	
        	initComplte=false;
        
    		try{
    	    	lights = new Environment();
    			lights.add(new DirectionalLight().set(Color.WHITE, new Vector3(0.0f, 0.0f, -1.0f).nor()));
    	  	
            	spriteBatch = new SpriteBatch();
    	    	modelBatch = new ModelBatch();
//UI
    	    	// portrait orientation: height is the longer side
            	float height = Gdx.graphics.getHeight();
            	float width = Gdx.graphics.getWidth();
        		if (width > height){
        			float swap = width;
        			width = height;
        			height = swap;
        		}
        		yxRatio = height / width;
    	    	// Example: a 1080x1920 screen gives yxRatio 1.778 and SCREEN_SIZE_X
    	    	// (int)(480/1.778) = 270.
    	    	SCREEN_SIZE_X = (int) (SCREEN_SIZE_Y / yxRatio);
            	standartXYRatio = 320f / SCREEN_SIZE_Y;
    	    		
    	    	// Integer division, so 270 gives 27 units.
    	    	lockWidth = SCREEN_SIZE_X/10;
    	    	lockHeight= SCREEN_SIZE_X/10;

        		backgroundTexture = CreateBackground();
        		patchTexture = CreatePatch();
        		logoTexture = new Texture(Gdx.files.internal("data/bubbleLogo.png"),Pixmap.Format.RGB565,true);
        		volumeOnTexture  = new Texture(Gdx.files.internal("data/volumeOn.png"),Pixmap.Format.RGB565,true);
        		volumeOffTexture  = new Texture(Gdx.files.internal("data/volumeOff.png"),Pixmap.Format.RGB565,true);
        		volumeTexture = volumeOnTexture;
        		
        		lockedTexture = new Texture(Gdx.files.internal("data/locked.png"),Pixmap.Format.RGB565,true);
        		unlockedTexture = new Texture(Gdx.files.internal("data/unlocked.png"),Pixmap.Format.RGB565,true);
        		lockXTexture = unlockedTexture;
        		lockYTexture = unlockedTexture;
        		
        		font = new BitmapFont(Gdx.files.internal("data/thoma24.fnt"),Gdx.files.internal("data/thoma24.png"), false);
        		// Text rows are placed at multiples of the measured height of one line of this
        		// font.
        		layout.setText(font, "Ag");
        		textIncTitlePosY = layout.height*6.5f;
        		textIncPosY = layout.height*5f;
        		textXPosY = layout.height*1.5f;
        		textYPosY = textXPosY;
        		
//3D    		
    	        camera = new PerspectiveCamera(67, width, height); 
      	  		
    			initComplte=true;
	    	}
    		catch(Exception e)
			{
		    	e.printStackTrace();
			}
			
		}  
    
  public Texture CreateBackground(){
	  Pixmap pixmap = new Pixmap(pixmapSize, pixmapSize, Pixmap.Format.RGB565);
	  pixmap.setColor(Color.MAGENTA);
	  final int band=2;
	  // Two 4-pixel-wide magenta bars cross at the pixmap centre.
	  pixmap.fillRectangle(halfPixmapSize-band, 0, 2*band, pixmapSize);
	  pixmap.fillRectangle(0, halfPixmapSize-band, pixmapSize, 2*band);
	  
	  final int centerX=halfPixmapSize;
	  final int centerY=halfPixmapSize;
	
	  // Two concentric circles give a ring 2 pixels thick.
	  pixmap.drawCircle(centerX, centerY, radius); 
	  pixmap.drawCircle(centerX, centerY, radius-1); 
	  
          Texture texture = new Texture(pixmap, Pixmap.Format.RGB565, true); 
	  texture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
	  pixmap.dispose(); 
      return texture;
  }
  
  public Texture CreatePatch(){
      // The strip is 85 rows high with a 4-pixel vertical bar centred like the background
      // crosshair.
      Pixmap pixmap = new Pixmap(pixmapSize, 85, Pixmap.Format.RGB565); 
      pixmap.setColor(Color.MAGENTA);
        
      pixmap.fillRectangle(halfPixmapSize-2, 0, 4, 85);
        

        
      Texture texture = new Texture(pixmap, Pixmap.Format.RGB565, true); 
      texture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
      pixmap.dispose(); 
      return texture;
  }

  public void render(Simulation sim){   
      
	if (initComplte){
		GL20 gl = Gdx.gl20;
		gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		
		
		// An inInches of 1 selects inches; any other value selects centimetres.
		renderBackground(soundStatusON, inInches == 1 ? true:false, surfaceLength, textIncTitle);
    	
		
        setProjectionAndCamera(sim.viewPoint);
        
        modelBatch.begin(camera);
		modelBatch.render(sim.bubble, lights);
		modelBatch.end();
	}else{
		Gdx.app
		.error("render",
				": not initialized");
	}
  }	
  
  private void renderBackground(boolean soundOn, boolean inchUnits, float surfaceLen, String textIncTitle){
	
	
	// count starts at 0, so the first call always builds the strings.
	if ((count % 20) == 0) {//to not update text very often
		textX = String.format("X =%7.2f", displayAngles.x) + "°";
		textY = String.format("Y =%7.2f", displayAngles.y )+ "°";
		this.textIncTitle = "";
		textInc = "";
		this.textYPosX = SCREEN_SIZE_X * 0.5f;
		showInclination = false;

		// A surface length of zero or less hides the inclination text.
		if (surfaceLen > 0) {
			double inclinationLen = 0;
			// The Y lock is checked first, so when both axes are locked the Y angle is used.
			if (lockedOnY()) {
				this.showInclination = true;
				// Height = length * |tan(angle)|; for example 100 and 2 degrees give about 3.49.
				inclinationLen = surfaceLen * Math.abs(Math.tan(displayAngles.y * Math.PI / 180.0));
			} else if (lockedOnX()) {
				this.showInclination = true;
				inclinationLen = surfaceLen * Math.abs(Math.tan(displayAngles.x * Math.PI / 180.0));
			}
			if (showInclination) {
				this.textIncTitle = textIncTitle;
				if (inchUnits) {
					// Inches are split into whole inches and truncated eighths: 3.49 gives 3 and
					// (int)3.92 = 3, printed as `   3"3/8`.
					final int wholeInches = (int) inclinationLen;
					final int eighths = (int) ((inclinationLen - wholeInches) * 8);
					if (eighths != 0)
						textInc = String.format(Locale.US,"%4d\"%1d/8", wholeInches, eighths);
					else
						textInc = String.format(Locale.US, "%4d\"", wholeInches);

				} else {
					// Locale.US keeps a dot as the decimal separator, for example "  3.49cm".
					textInc = String.format(Locale.US, "%6.2fcm", inclinationLen);
				}
			}
		}

		if (soundOn)
			this.volumeTexture = volumeOnTexture;
		else
			this.volumeTexture = volumeOffTexture;
		if (lockedOnX())
			this.lockXTexture = lockedTexture;
		else
			this.lockXTexture = unlockedTexture;
		if (lockedOnY())
			this.lockYTexture = lockedTexture;
		else
			this.lockYTexture = unlockedTexture;
	}
	count++;
	
	// Projection in overlay units, so every position below is independent of the physical
	// resolution.
	viewMatrix.setToOrtho2D(0, 0, SCREEN_SIZE_X, SCREEN_SIZE_Y);
	spriteBatch.setProjectionMatrix(viewMatrix);
	spriteBatch.begin();
    Gdx.gl.glDisable(GL20.GL_BLEND);
    spriteBatch.disableBlending();
	spriteBatch.setColor(Color.WHITE);
	// The square background spans the overlay width and is centred vertically: (480-270)*5/10 =
	// 105 in integer math.
	spriteBatch.draw(backgroundTexture, 0, (SCREEN_SIZE_Y-SCREEN_SIZE_X)*5/10, SCREEN_SIZE_X, SCREEN_SIZE_X, 0, 0, pixmapSize, pixmapSize , false, false);

	font.draw(spriteBatch, textX, textXPosX, textXPosY);
	font.draw(spriteBatch, textY, textYPosX, textYPosY);
	if (showInclination) {
		font.draw(spriteBatch, textInc, textIncPosX, textIncPosY);
		font.draw(spriteBatch, this.textIncTitle, textIncTitlePosX, textIncTitlePosY);
	}
	
	// Logo in the upper right, 40% of the width wide and a quarter of the height tall.
	spriteBatch.draw(logoTexture, SCREEN_SIZE_X*55/100, SCREEN_SIZE_Y*75/100, SCREEN_SIZE_X*40/100,SCREEN_SIZE_Y/4 );
	
    // The X lock icon is at the left edge just above mid-height.
    spriteBatch.draw(lockXTexture, 0, (float)(SCREEN_SIZE_Y*1./2.)+2, lockWidth, lockHeight);
    // The Y lock icon is centred horizontally below the background square: (480-270)*0.55-27 =
    // 88.5.
    spriteBatch.draw(lockYTexture, (SCREEN_SIZE_X-lockWidth)*0.5f, (SCREEN_SIZE_Y-SCREEN_SIZE_X)*0.55f-lockHeight, lockWidth, lockHeight);
    
    // Speaker icon 60 units square for a 480-unit height, sampled from a 64x64 source region.
    spriteBatch.draw(volumeTexture, textXPosX, SCREEN_SIZE_Y*82/100, SCREEN_SIZE_Y/8,SCREEN_SIZE_Y/8, 0, 0, speakerIconSize, speakerIconSize , false, false);

	spriteBatch.end();
	return;
  }
  private void setProjectionAndCamera(ViewPoint vp) {
      // The camera follows the viewpoint's x and y; its height is 15*yxRatio*standartXYRatio,
      // about 17.8 for a 16:9 screen.
      vp.transform.getTranslation(tmpV);
      camera.position.
      set(	tmpV.x,
		  	tmpV.y,
		  	15*yxRatio*standartXYRatio);
    // Target (x, y, 0) minus position (x, y, h) normalises to (0, 0, -1), so the camera always
    // looks straight down the z axis.
    camera.direction.
      set(	tmpV.x, 
		  	tmpV.y, 
		  	0).sub(camera.position).nor();
    camera.update();
  	return;
  }
  public void dispose(){
	  spriteBatch.dispose();
	  modelBatch.dispose();
	  backgroundTexture.dispose();
      patchTexture.dispose();
      logoTexture.dispose();
      volumeOnTexture.dispose();
      volumeOffTexture.dispose();
      volumeTexture.dispose();
      
      lockXTexture.dispose();
      lockYTexture.dispose();
      lockedTexture.dispose();
      unlockedTexture.dispose();
      
      font.dispose();
      	return;
  }
  public void setAnglesFiltered(vector3D outAnglesFiltered) {
	  // Keeps the caller's object, not a copy, so later changes to it show up at the next text
	  // refresh.
	  displayAngles = outAnglesFiltered;
  }
  public vector3D displayAngles() {
	  return displayAngles;
  }
  public void setRenderPref(LevelerPref levelerPref) {
	  // These values take effect at the next refresh, up to 20 frames later, because
	  // renderBackground reads them only then.
	  soundStatusON = levelerPref.soundOn;
	  lockOnX = levelerPref.lockXOn;
	  lockOnY = levelerPref.lockYOn;
	  surfaceLength = (float)levelerPref.surfaceLength;
	  inInches = levelerPref.inch;
  }
  public boolean lockedOnX() {
	  return lockOnX;
  }
  public boolean lockedOnY() {
	  return lockOnY;
  }
	public void resume() {
		// Ends a batch only if one was begun.
		if (modelBatch.getCamera() != null)
			modelBatch.end();
	}
	public void pause() {
		
	}
	public void setInclinationString(String title) {
		// The title is shown above the inclination value only while a lock and a positive surface
		// length are set.
		textIncTitle = title;
	}
  
}
