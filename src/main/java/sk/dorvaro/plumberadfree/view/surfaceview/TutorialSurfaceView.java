package sk.dorvaro.plumberadfree.view.surfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;

import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumberadfree.TutorialActivity;

/**
 * The tutorial board of the ad-free version: the game board with the tutorial's stages. The
 * first joined colour, a re-tapped joined colour and a wrong drag each pause it for a dialog.
 */
public class TutorialSurfaceView extends CommonSurfaceView {
	/** Set by the welcome dialog: the clock runs from then on. */
	public boolean started;
	/** Set after a lost round: wrong drags no longer stop the tutorial. */
	public boolean halted;
	/** Stages the dialogs turn on: the win dialog, free solving, and the wrong-drag dialog. */
	public boolean exitEnabled, solveEnabled, hintsEnabled;
	private int lastSolvedColor = -1;
	private final Handler handler = new Handler();

	public TutorialSurfaceView(Context context) {
		super(context);
		timeMinutes = 10;
		timeSeconds = 0;
	}

	@Override
	public synchronized void drawFrame(Canvas canvas) {
		if (!laidOut) {
			return;
		}
		long now = System.currentTimeMillis();
		final TutorialActivity activity = (TutorialActivity) context;
		drawScene(canvas, now);
		if (!isLevelDone && level.isSolved()) {
			isLevelDone = true;
			if (exitEnabled) {
				show(activity, 0);
			}
		}
		// A round lost with lives left, then the tutorial lost, else the clock goes on.
		if (activity.paused && !isGameOver) {
			isGameOver = true;
			pauseDrawing();
			show(activity, 1);
		} else if (activity.countdownFinished) {
			pauseDrawing();
			show(activity, 2);
		} else {
			activity.tick(now);
		}
	}

	/** Shows a dialog on the activity's thread: 0 won, 1 round lost, 2 game over. */
	private void show(final TutorialActivity activity, final int dialog) {
		handler.post(new Runnable() {
			public void run() {
				if (dialog == 0) {
					activity.showWinDialog();
				} else if (dialog == 1) {
					activity.showLoseDialog();
				} else {
					activity.showGameOverDialog();
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!laidOut) {
			return true;
		}
		TutorialActivity activity = (TutorialActivity) context;
		boolean wrongDragStops = hintsEnabled && !halted;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int picked = touchDown(event.getX(), event.getY());
			if (picked > 0 && Prefs.isGameSound(context)) {
				activity.playSound(picked);
			}
			// A joined colour tapped again: explain what happened to its pipe.
			if (picked == 2 && !hintsEnabled && pickedColor == lastSolvedColor) {
				pauseDrawing();
				activity.showDisconnectedDialog();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int color = pickedColor;
			int step = dragTo(event.getX(), event.getY());
			if (step == DRAG_JOINED) {
				if (Prefs.isGameSound(context)) {
					activity.playSound(1);
				}
				// The first joined colour pauses the tutorial for its dialog.
				if (!solveEnabled) {
					lastSolvedColor = color;
					pauseDrawing();
					activity.showConnectedDialog();
				}
			} else if (step == DRAG_FAILED && wrongDragStops) {
				pauseDrawing();
				activity.showInconsistentDialog();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
