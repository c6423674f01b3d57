package sk.dorvaro.plumberadfree.view.surfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumber.helper.level.Level;
import sk.dorvaro.plumberadfree.GameActivity;

/**
 * The game board of the ad-free version: draws the board on the drawing thread, turns drags into
 * pipes and tells the activity when a level is won, a life is lost or the game is over.
 */
public class GameSurfaceView extends CommonSurfaceView {
	/** timeOverHandled is set once the activity is told of a lost life; resetTimer clears both. */
	public boolean timeOver, timeOverHandled;
	private final Handler handler = new Handler();

	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
		drawScene(canvas, now);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isTouchActive || !laidOut) {
			return true;
		}
		boolean sound = Prefs.isGameSound(context);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int picked = touchDown(event.getX(), event.getY());
			if (picked > 0 && sound) {
				((GameActivity) context).playSound(picked);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragTo(event.getX(), event.getY()) == DRAG_JOINED && sound) {
				((GameActivity) context).playSound(1);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
