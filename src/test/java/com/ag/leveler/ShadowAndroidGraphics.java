package com.ag.leveler;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the EGL calls of libGDX's AndroidGraphics under Robolectric, which never
 * instruments javax.microedition.khronos.egl, so they throw: there is no EGL display to check or
 * to log, and no current context to keep.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

	@RealObject
	private AndroidGraphics graphics;

	@Implementation
	protected boolean checkGL20() {
		return true;
	}

	@Implementation
	protected void logConfig(EGLConfig config) {
	}

	/**
	 * onSurfaceCreated less its EGL line. The size and viewport that it also sets come from
	 * onSurfaceChanged, which follows at once, and on a first surface there is nothing to reload.
	 */
	@Implementation
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		ReflectionHelpers.callInstanceMethod(graphics, "setupGL", ClassParameter.from(GL10.class, gl));
	}
}
