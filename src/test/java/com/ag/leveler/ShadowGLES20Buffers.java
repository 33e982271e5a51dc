package com.ag.leveler;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.IntBuffer;

/**
 * Stands in for the GPU behind GLES20 under Robolectric, which turns its natives into no-ops and
 * whose own shadow answers only the int[] forms: libGDX asks through IntBuffers. Buffers get
 * ids, shaders compile and link, strings are non-null and the texture-unit and size limits are non-zero.
 */
@Implements(GLES20.class)
public class ShadowGLES20Buffers extends ShadowGLES20 {

	private static int bufferCount;

	@Implementation
	protected static void glGenBuffers(int n, int[] buffers, int offset) {
		for (int i = 0; i < n; i++)
			buffers[offset + i] = ++bufferCount;
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
		if (pname == GLES20.GL_COMPILE_STATUS)
			params.put(0, GLES20.GL_TRUE);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
		if (pname == GLES20.GL_LINK_STATUS)
			params.put(0, GLES20.GL_TRUE);
	}

	@Implementation
	protected static void glGetIntegerv(int pname, IntBuffer params) {
		params.put(0, pname == GLES20.GL_MAX_TEXTURE_SIZE ? 4096 : 16);
	}

	@Implementation
	protected static String glGetString(int name) {
		return name == GLES20.GL_EXTENSIONS ? "" : "OpenGL ES 2.0 stand-in";
	}
}
