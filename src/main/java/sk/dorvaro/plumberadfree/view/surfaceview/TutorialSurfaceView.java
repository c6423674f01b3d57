package sk.dorvaro.plumberadfree.view.surfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import sk.dorvaro.plumber.R;
import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumber.helper.elements.Element;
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
	private volatile boolean laidOut;
	private boolean touchLocked;
	private float touchX, touchY;
	private final Handler handler = new Handler();

	public TutorialSurfaceView(Context context) {
		super(context);
		// Added after the layout callback, so frames are drawn only once the layout is done.
		getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				laidOut = true;
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				laidOut = false;
			}
		});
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
		canvas.drawBitmap(backgroundBitmap, srcRect, dstRect, paint);
		drawGridLines(canvas, level.rows, level.columns);
		drawElementArray(level.elements, canvas, true);
		drawElementArray(level.elements, canvas, false);
		synchronized (moveHistory) {
			drawElements(moveHistory, canvas, true);
			drawElements(moveHistory, canvas, false);
		}
		drawBoard(level.pipes, level.solution, canvas, true);
		drawBoard(level.pipes, level.solution, canvas, false);
		drawTimer(canvas);
		drawLives(canvas);
		drawPoints(canvas);
		drawLevelsToGo(canvas);
		updateSprites(now);
		if (!isLevelDone && level.isSolved()) {
			isLevelDone = true;
			if (exitEnabled) {
				post(activity, 0);
			}
		}
		// A round lost with lives left, then a tutorial lost, else the clock goes on.
		if (activity.paused && !isGameOver) {
			isGameOver = true;
			pauseDrawing();
			post(activity, 1);
		} else if (activity.countdownFinished) {
			pauseDrawing();
			post(activity, 2);
		} else {
			activity.tick(now);
		}
	}

	private void post(final TutorialActivity activity, final int dialog) {
		handler.post(new Runnable() {
			public void run() {
				switch (dialog) {
				case 0:
					activity.showWinDialog();
					break;
				case 1:
					activity.showLoseDialog();
					break;
				default:
					activity.showGameOverDialog();
					break;
				}
			}
		});
	}

	/** Stops the board and shows a dialog of the tutorial. */
	private void stopFor(int dialog) {
		pauseDrawing();
		TutorialActivity activity = (TutorialActivity) context;
		if (dialog == 0) {
			activity.showConnectedDialog();
		} else if (dialog == 1) {
			activity.showDisconnectedDialog();
		} else {
			activity.showInconsistentDialog();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!laidOut) {
			return true;
		}
		boolean wrongDragStops = hintsEnabled && !halted;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			touchY = event.getY();
			pickedColor = findColorAt(touchX, touchY);
			isDragging = false;
			touchLocked = false;
			if (pickedColor == R.color.none) {
				touchLocked = !checkTouchedElement(touchX, touchY);
			} else {
				if (Prefs.isGameVibrate(context)) {
					vibrator.vibrate(VIBRATE_SHORT, -1);
				}
				if (Prefs.isGameSound(context)) {
					((TutorialActivity) context).playSound(level.isColorDone(pickedColor) ? 2 : 1);
				}
				selectedCell[0] = (int) touchY / cellSize;
				selectedCell[1] = (int) (touchX - gridOffsetX) / cellSize;
				removeColor(level.pipes, pickedColor);
				synchronized (moveHistory) {
					moveHistory.clear();
					moveHistory.add(new Element(selectedCell[0], selectedCell[1], pickedColor, -1));
				}
				// A joined colour tapped again: explain what happened to its pipe.
				if (!hintsEnabled && pickedColor == lastSolvedColor) {
					stopFor(1);
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (isDragging || touchLocked) {
				return true;
			}
			if (Math.abs(event.getX() - touchX) < 4 && Math.abs(event.getY() - touchY) < 4) {
				return true;
			}
			touchX = event.getX();
			touchY = event.getY();
			int row = Math.max(0, Math.min(level.rows - 1, (int) touchY / cellSize));
			int col = Math.max(0, Math.min(level.columns - 1, (int) (touchX - gridOffsetX) / cellSize));
			if (row == selectedCell[0] && col == selectedCell[1]) {
				return true;
			}
			synchronized (moveHistory) {
				if (addPath(pickedColor, row, col, selectedCell[0], selectedCell[1])) {
					isDragging = true;
					if (isContinuous(moveHistory)) {
						commitPath(moveHistory, pickedColor);
						if (Prefs.isGameVibrate(context)) {
							vibrator.vibrate(VIBRATE_SHORT, -1);
						}
						if (Prefs.isGameSound(context)) {
							((TutorialActivity) context).playSound(1);
						}
						// The first joined colour pauses the tutorial for its dialog.
						if (!solveEnabled) {
							lastSolvedColor = pickedColor;
							stopFor(0);
						}
					} else if (wrongDragStops) {
						stopFor(2);
					}
					moveHistory.clear();
					pickedColor = R.color.none;
				} else if (findColorAt(touchX, touchY) != R.color.none
						|| (level.pipes[row][col] != 0 && level.pipes[row][col] != pickedColor)) {
					pickedColor = R.color.none;
					touchLocked = true;
					if (wrongDragStops) {
						stopFor(2);
					}
				} else if (moveHistory.isEmpty()) {
					moveHistory.add(new Element(row, col, pickedColor, SHAPE_STRAIGHT));
				} else {
					Element last = (Element) moveHistory.lastElement();
					if (last.column != row || last.row != col) {
						moveHistory.add(new Element(row, col, pickedColor, SHAPE_STRAIGHT));
						computePathDirections(moveHistory);
					}
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Lifting the finger before the pipe reaches its twin is a wrong drag too.
			if (!isDragging && !touchLocked && wrongDragStops) {
				stopFor(2);
			}
			pickedColor = R.color.none;
			return true;
		default:
			return true;
		}
	}
}
