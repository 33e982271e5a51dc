package com.ag.leveler;

import android.app.Activity;
import android.app.Application;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for GLSurfaceView's GL thread, which never draws under Robolectric: it creates the
 * surface (libGDX runs create() there), then draws frames, each advancing Robolectric's clock,
 * which libGDX's frame times follow, by 16 ms. It draws while the activity is resumed and while it
 * pauses, so that AndroidGraphics.pause() gets its answer, and rests from then until onResume has
 * returned.
 */
public class GLThread extends Thread implements Application.ActivityLifecycleCallbacks {

	/** The renderer callbacks' GL10: it answers glGetString as GLES20 does and ignores the rest. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> method.getName().equals("glGetString") ? GLES20.glGetString((Integer) args[0]) : null);

	private final AndroidApplication activity;
	private boolean active = true;
	private boolean stopped;
	private long frames;

	public GLThread(AndroidApplication activity) {
		super("GLThread stand-in");
		this.activity = activity;
		setDaemon(true);
		activity.getApplication().registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void run() {
		AndroidGraphics graphics = (AndroidGraphics) activity.getGraphics();
		View view = graphics.getView();
		try {
			awaitActive();
			graphics.onSurfaceCreated(GL, null);
			graphics.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
			while (awaitActive()) {
				graphics.onDrawFrame(GL);
				synchronized (this) {
					frames++;
				}
				SystemClock.sleep(16);
				Thread.sleep(2);
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	/** Frames drawn so far. */
	public synchronized long frames() {
		return frames;
	}

	private synchronized boolean awaitActive() throws InterruptedException {
		while (!active && !stopped)
			wait();
		return !stopped;
	}

	private synchronized void setActive(Activity a, boolean active) {
		if (a == activity) {
			this.active = active;
			notifyAll();
		}
	}

	@Override
	public void onActivityPostResumed(Activity a) {
		setActive(a, true);
	}

	@Override
	public void onActivityPostPaused(Activity a) {
		setActive(a, false);
	}

	@Override
	public synchronized void onActivityDestroyed(Activity a) {
		if (a == activity) {
			stopped = true;
			notifyAll();
		}
	}

	@Override public void onActivityCreated(Activity a, Bundle b) {}
	@Override public void onActivityStarted(Activity a) {}
	@Override public void onActivityResumed(Activity a) {}
	@Override public void onActivityPaused(Activity a) {}
	@Override public void onActivityStopped(Activity a) {}
	@Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
}
