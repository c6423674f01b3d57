package sk.dorvaro.plumberadfree.view.surfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import sk.dorvaro.plumber.R;
import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumber.helper.elements.Element;
import sk.dorvaro.plumber.helper.level.Level;
import sk.dorvaro.plumberadfree.GameActivity;

/**
 * The game board of the ad-free version: draws the board, ends, pipes and HUD on the drawing
 * thread, turns drags into pipes and tells the activity when a level is won, a life is lost or
 * the game is over.
 */
public class GameSurfaceView extends CommonSurfaceView {
	/** Set when the clock ran out, and when the activity was told; resetTimer clears both. */
	public boolean timeOver, timeOverHandled;
	private volatile boolean laidOut;
	private boolean dragRejected;
	private float touchX, touchY;
	private final Handler handler = new Handler();

	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
	}

	@Override
	public void onSetup() {
		isTouchActive = true;
	}

	/** Shows a new level with a full clock, keeping the given score. */
	public synchronized void loadLevel(Level newLevel, int score) {
		moveHistory.clear();
		level = newLevel;
		timeMinutes = -1;
		timeSeconds = -1;
		isLevelDone = false;
		timeOver = false;
		timeOverHandled = false;
		try {
			setupLayout(getWidth(), getHeight());
		} catch (Exception e) {
			((GameActivity) context).showOutOfMemory();
		}
		pointsCount = score;
	}

	/** Paused, the board takes no touches. */
	public final void setPaused(boolean paused) {
		isTouchActive = !paused;
	}

	@Override
	public synchronized void drawFrame(Canvas canvas) {
		if (!laidOut) {
			return;
		}
		long now = System.currentTimeMillis();
		final GameActivity activity = (GameActivity) context;
		// A won level comes first, then a lost life, then the end of the game.
		if (!isLevelDone && level.isSolved()) {
			isLevelDone = true;
			pauseDrawing();
			handler.post(new Runnable() {
				public void run() {
					activity.onLevelWon();
				}
			});
		} else if (activity.lifeUsed && !timeOverHandled) {
			timeOver = true;
			timeOverHandled = true;
			handler.post(new Runnable() {
				public void run() {
					activity.onLifeLost();
				}
			});
		} else if (activity.gameOver && !isGameOver) {
			isGameOver = true;
			pauseDrawing();
			handler.post(new Runnable() {
				public void run() {
					activity.onGameOver();
				}
			});
		} else {
			activity.onTimerTick(now);
		}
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
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isTouchActive || !laidOut) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			touchY = event.getY();
			pickedColor = findColorAt(touchX, touchY);
			isDragging = false;
			dragRejected = false;
			if (pickedColor != R.color.none) {
				// A tapped end clears its colour's pipe and starts a new path there.
				if (Prefs.isGameVibrate(context)) {
					vibrator.vibrate(VIBRATE_SHORT, -1);
				}
				if (Prefs.isGameSound(context)) {
					((GameActivity) context).playSound(level.isColorDone(pickedColor) ? 2 : 1);
				}
				selectedCell[0] = (int) touchY / cellSize;
				selectedCell[1] = (int) (touchX - gridOffsetX) / cellSize;
				removeColor(level.pipes, pickedColor);
				synchronized (moveHistory) {
					moveHistory.clear();
					moveHistory.add(new Element(selectedCell[0], selectedCell[1], pickedColor, -1));
				}
			} else if (!checkTouchedElement(touchX, touchY)) {
				// Neither an end nor the last cell of the path: this drag draws nothing.
				dragRejected = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			pickedColor = R.color.none;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (isDragging || dragRejected) {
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
					// The twin end is next to this cell: the pipe is done.
					isDragging = true;
					if (isContinuous(moveHistory)) {
						commitPath(moveHistory, pickedColor);
						if (Prefs.isGameVibrate(context)) {
							vibrator.vibrate(VIBRATE_SHORT, -1);
						}
						if (Prefs.isGameSound(context)) {
							((GameActivity) context).playSound(1);
						}
					}
					moveHistory.clear();
					pickedColor = R.color.none;
				} else if (findColorAt(touchX, touchY) != R.color.none
						|| (level.pipes[row][col] != 0 && level.pipes[row][col] != pickedColor)) {
					// Another end or another colour's pipe blocks the way.
					pickedColor = R.color.none;
					dragRejected = true;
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
		default:
			return true;
		}
	}
}
