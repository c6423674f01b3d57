/*
 * Loops on its own thread: while active, it locks the view's surface canvas, has the view draw one
 * frame, posts it, then sleeps 25 ms. setRunning(false) ends the loop; setActive(false) skips
 * drawing but keeps looping.
 */
package sk.dorvaro.plumberadfree.view.thread;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import sk.dorvaro.plumberadfree.view.surfaceview.CommonSurfaceView;

/**
 * Draws the view's frames, about 40 a second, while it runs and is active.
 */
public class DrawingThread extends Thread {
	private final CommonSurfaceView view;
	private volatile boolean running = false;
	private volatile boolean active = true;

	public DrawingThread(CommonSurfaceView view) {
		this.view = view;
	}

	public final void setRunning(boolean running) {
		this.running = running;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public void run() {
		SurfaceHolder holder = view.getHolder();
		while (running) {
			if (active) {
				Canvas canvas = holder.lockCanvas();
				// lockCanvas gives null while the surface is not ready, and that pass draws
				// nothing.
				if (canvas != null) {
					try {
						view.drawFrame(canvas);
					} finally {
						// In finally, so an exception from drawFrame still releases the surface.
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
			}
		}
	}
}
