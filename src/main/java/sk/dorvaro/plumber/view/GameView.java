/*
 * Draws a grid puzzle on a SurfaceView and turns touches into pipe paths between the two
 * same-colored ends of each color. A touch on an end starts a path in pathElements. Dragging adds
 * one cell per hovered cell. When the path reaches the other end, commitPath writes it into
 * level.pipes and level.solution. A DrawingThread, started from surfaceChanged, locks the canvas
 * in a loop, asks the level and GameActivity whether the level is solved, a life lost or the game
 * over, and draws the board and HUD. Outcomes are posted to messageHandler, which calls
 * GameActivity on the UI thread. resizeLevel must run before any drawing or touch handling,
 * because it sets cellSize, the grid offset and every scaled bitmap from the level set by setLevel
 * or startLevel. A strong enough shake clears every placed pipe.
 */
package sk.dorvaro.plumber.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import sk.dorvaro.plumber.AboutActivity;
import sk.dorvaro.plumber.GameActivity;
import sk.dorvaro.plumber.R;
import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumber.helper.elements.AnimatedSprite;
import sk.dorvaro.plumber.helper.elements.Element;
import sk.dorvaro.plumber.helper.level.Level;

public class GameView extends SurfaceView implements SensorEventListener, SurfaceHolder.Callback {
	/**
	 * Squared acceleration above which a shake clears the board.
	 */
	private static double shakeThreshold;

	/**
	 * One Notification shared by all instances and used only for vibration; onSensorChanged swaps
	 * its pattern for the shake pattern around a single notify and then restores it.
	 */
	private static Notification vibrationNotification = new Notification();
	/**
	 * Android vibration pattern: wait 10 ms, then vibrate 100 ms.
	 */
	private static final long[] vibratePattern = {10, 100};
	/**
	 * Wait 10 ms, vibrate 200 ms, pause 100 ms, vibrate 100 ms; used only when a shake clears the
	 * board.
	 */
	private static final long[] shakeVibratePattern = {10, 200, 100, 100};

	/**
	 * Color resource meaning that no piece is selected.
	 */
	private static final int NO_PIECE = R.color.none;
	/**
	 * Pipe colors are identified by color resource ids; Element.type, the cells of level.pipes and
	 * selectedPieceId all hold these same ids, and 0 in level.pipes means an empty cell.
	 */
	private static final int PIPE_TYPE_1 = R.color.red;
	private static final int PIPE_TYPE_2 = R.color.green;
	private static final int PIPE_TYPE_3 = R.color.blue;
	private static final int PIPE_TYPE_4 = R.color.black;
	private static final int PIPE_TYPE_5 = R.color.orange;
	private static final int PIPE_TYPE_6 = R.color.yellow;
	private static final int PIPE_TYPE_7 = R.color.purple;
	/**
	 * A string resource id reused as the notification id, so every vibration notify posts under
	 * the same id.
	 */
	private static final int VIBRATION_NOTIFICATION_ID = R.string.app_name;

	/**
	 * Per-color pipe bitmaps from the current design, all scaled square to cellSize by
	 * resizeLevel.
	 */
	private Bitmap pieceBitmap1;
	private Bitmap pieceBitmap2;
	private Bitmap pieceBitmap3;
	private Bitmap pieceBitmap4;
	private Bitmap pieceBitmap5;
	private Bitmap pieceBitmap6;
	private Bitmap pieceBitmap7;
	/**
	 * HUD icons: first decoded unscaled in initialize, then replaced by scaled copies at the end
	 * of each layoutHud.
	 */
	Bitmap clockBitmap;
	Bitmap livesBitmap;
	Bitmap scoreBitmap;
	Bitmap menuBitmap;
	Bitmap menuPressedBitmap;
	Bitmap movesBitmap;
	/**
	 * One animated sprite per color; drawSprite moves it to each end's cell just before drawing,
	 * so one instance draws every end of its color.
	 */
	AnimatedSprite spriteType1;
	AnimatedSprite spriteType2;
	AnimatedSprite spriteType3;
	AnimatedSprite spriteType4;
	AnimatedSprite spriteType5;
	AnimatedSprite spriteType6;
	AnimatedSprite spriteType7;
	/**
	 * Per-color connector bitmaps, drawn by drawPiece for the turn orientations 2 to 5.
	 */
	private Bitmap connectorBitmap1;
	private Bitmap connectorBitmap2;
	private Bitmap connectorBitmap3;
	private Bitmap connectorBitmap4;
	private Bitmap connectorBitmap5;
	private Bitmap connectorBitmap6;
	private Bitmap connectorBitmap7;
	/**
	 * Scratch picks made by drawPiece for the color it is drawing; they keep their last value when
	 * the id matches no color.
	 */
	private Bitmap currentPieceBitmap;
	private Bitmap currentConnectorBitmap;
	/**
	 * Shadow bitmaps drawn in the first (head) pass of drawPiece, beneath the colored pieces of
	 * the second pass.
	 */
	private Bitmap pathHeadBitmap;
	private Bitmap pathStraightBitmap;
	private Bitmap backgroundBitmap;
	/**
	 * Size of a grid cell in pixels.
	 */
	private int cellSize;
	Paint paint;
	/**
	 * Offset between the left edge of the surface and the left edge of the grid.
	 */
	private float gridOffsetX;
	/**
	 * Color id of the end being traced, or NO_PIECE when no trace is active.
	 */
	private int selectedPieceId;
	public Level level;
	private float touchX, touchY;
	boolean menuOpen = false;
	private static final int DIRECTION_UP = 0;
	private static final int DIRECTION_RIGHT = 1;
	private static final int DIRECTION_DOWN = 2;
	private static final int DIRECTION_LEFT = 3;
	/**
	 * The path being traced, holding Element entries. The first entry is the tapped end. onDraw
	 * reads the path while holding its monitor.
	 */
	private Vector pathElements;
	/**
	 * Cell under the finger during a drag, clamped into the grid.
	 */
	private int hoverRow;
	private int hoverCol;
	/**
	 * Row at index 0 and column at index 1 of the end where the current trace started. It is
	 * written only on ACTION_DOWN.
	 */
	private int[] lastTouchCell;
	/**
	 * Set once a drag has reached the other end; later MOVE events are ignored until the next DOWN
	 * resets it.
	 */
	private boolean dragging = false;
	/**
	 * Set when a drag may not continue (empty tap, another color's end or pipe); cleared on the
	 * next DOWN.
	 */
	private boolean dragRejected = false;
	private int surfaceWidth, surfaceHeight;
	/**
	 * Remaining time; -1 in both means not yet set, and resizeLevel replaces -1 with the level's
	 * starting time.
	 */
	public int minutes, seconds;
	public DrawingThread drawingThread;
	/**
	 * Indicating whether input is blocked.
	 */
	boolean inputBlocked = false;
	private SensorManager sensorManager;
	/**
	 * Backgrounds indexed by level.moves, so resizeLevel needs level.moves to be between 0 and 5.
	 */
	private static final int[] tileImageIds = {
		R.drawable.background0,
		R.drawable.background1,
		R.drawable.background2,
		R.drawable.background3,
		R.drawable.background4,
		R.drawable.background5
	};
	/**
	 * Shared by all instances and reset at the start of every drawPiece call, so drawing must stay
	 * on one thread at a time.
	 */
	private static Matrix transformMatrix = new Matrix();
	/**
	 * Y coordinate near the bottom of the surface; every HUD icon and text position is measured
	 * upward from it.
	 */
	private float controlAreaTop;
    Context context;
    public int lives;
    public int score;
	public int moves;
	/**
	 * Position of the timer, in pixels.
	 */
	float timerTextX;
	float timerTextY;
	float timerIconX;
	float timerIconY;
	/**
	 * Position of the lives, in pixels.
	 */
	float livesTextX;
	float livesTextY;
	float livesIconX;
	float livesIconY;
	/**
	 * Position of the score, in pixels.
	 */
	float scoreTextX;
	float scoreTextY;
	float scoreIconX;
	float scoreIconY;
	/**
	 * Position of the menu button, in pixels.
	 */
	float menuButtonX;
	float menuButtonY;

	float movesTextX;
	float movesTextY;
	float movesIconX;
	float movesIconY;

	/**
	 * Make the drawing thread post the solved or life-lost message only once per level;
	 * resizeLevel clears both.
	 */
	public boolean completionSent = false;
	public boolean failureSent = false;

	/**
	 * Draws the clock icon, then the time twice: in black 2 pixels down and right as a shadow,
	 * then in the text color on top. Leaves the paint in STROKE style with white color for the
	 * next HUD method.
	 */
	private void drawTimer(Canvas canvas) {
		canvas.drawBitmap(clockBitmap, timerIconX, timerIconY, paint);

		// Shadow
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawText(formatTime(), timerTextX + 2, timerTextY + 2, paint);

		// Under 30 seconds left, for example 00:12, the text switches to a different color from
		// the usual white.
		if (minutes == 0 && seconds < 30) {
			paint.setColor(0xffFF9F9F);
		} else {
			paint.setColor(Color.WHITE);
		}

		canvas.drawText(formatTime(), timerTextX, timerTextY, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
	}

	/**
	 * Draws the lives count with the same shadow technique as drawTimer and then the lives icon.
	 */
	private void drawLives(Canvas canvas) {

		// Shadow
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.BLACK);
		// Game type 6 shows "--" instead of a count.
		if (((GameActivity) context).getGameType() == 6) {
			canvas.drawText("--", livesTextX + 2, livesTextY + 2, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText("--", livesTextX, livesTextY, paint);
		} else {
			canvas.drawText("" + lives, livesTextX + 2, livesTextY + 2, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText("" + lives, livesTextX, livesTextY, paint);
		}
		canvas.drawBitmap(livesBitmap, livesIconX, livesIconY, paint);

		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Draws the score as shadow text, then the icon and the score in white.
	 */
	private void drawScore(Canvas canvas) {
		// Shadow
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawText("" + score, scoreTextX + 2, scoreTextY + 2, paint);

		paint.setColor(Color.WHITE);
		canvas.drawBitmap(scoreBitmap, scoreIconX, scoreIconY, paint);
		canvas.drawText("" + score, scoreTextX, scoreTextY, paint);

		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * The pressed bitmap is shown while the pause menu is open.
	 */
	private void drawMenuButton(Canvas canvas) {
		if (menuOpen) {
			canvas.drawBitmap(menuPressedBitmap, menuButtonX, menuButtonY, paint);
		} else {
			canvas.drawBitmap(menuBitmap, menuButtonX, menuButtonY, paint);
		}
	}

	/**
	 * Same shadow text layout as drawScore, for the moves count.
	 */
	private void drawMoves(Canvas canvas) {
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawText("" + moves, movesTextX + 2, movesTextY + 2, paint);
		paint.setColor(Color.WHITE);
		canvas.drawBitmap(movesBitmap, movesIconX, movesIconY, paint);
		canvas.drawText("" + moves, movesTextX, movesTextY, paint);
		paint.setStyle(Paint.Style.STROKE);
	}


	public GameView(Context context) {
		super(context);
		initialize(context);
	}

	public GameView(Context context, AttributeSet attributes) {
		super(context, attributes);
		initialize(context);
	}


	/**
	 * While true, onTouchEvent ignores every event and onDraw dims the board; the drawing thread
	 * also sets it on each frame.
	 */
	public final void setInputBlocked(boolean inputBlocked) {
		this.inputBlocked = inputBlocked;
	}

	/**
	 * Shared setup for both constructors. It loads only what does not depend on the surface size;
	 * resizeLevel supplies everything sized to cells.
	 */
	private void initialize(Context context) {
		this.context = context;
		// Register the view as a Callback for the surface events.
		this.getHolder().addCallback(this);

		paint = new Paint();
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeCap(Paint.Cap.SQUARE);

		// NO_PIECE must be a valid color resource, because onDraw passes selectedPieceId to
		// getColor on every frame.
		selectedPieceId = NO_PIECE;
		pathElements = new Vector();
		lastTouchCell = new int[2];
		completionSent = false;
		failureSent = false;
		vibrationNotification.vibrate = vibratePattern;

		// The -1 sentinels make the first resizeLevel start a fresh timer even when it is not a
		// new level; lives starts at 3.
		minutes = -1;
		seconds = -1;
		lives = 3;

		// Compared against the squared acceleration magnitude, so a preference value of 2 gives 2
		// * 50 + 200 = 300, about 17.3 m/s², well above gravity's squared magnitude of about 96.
		shakeThreshold = (double) (Prefs.getGameShakeValue(this.context) * 50 + 200);

		// layoutHud reads these sizes before it rescales the icons, so the first layout positions
		// the HUD from these unscaled bitmaps.
		movesBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.levels_to_go);
		livesBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lives);
		scoreBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.points);
		clockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.clock);
		menuBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pause);
		menuPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.play);
	}

	/**
	 * Records the new size and rebuilds the cell-sized bitmaps and HUD, then replaces the drawing
	 * thread. A resize failure, for example no level set, shows the activity's dialog and starts
	 * no thread.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		surfaceHeight = h;
		surfaceWidth = w;
		try {
			resizeLevel(h, w, false);
		} catch (Exception e) {
			((GameActivity) context).postShowDialog();
            return;
		}
		// A second layout pass; resizeLevel already called layoutHud, so this pass positions the
		// HUD from the icons that pass rescaled.
		layoutHud();

		// A new drawing thread is created on every surface change; the one before it, and at the
		// end the last one, is stopped and joined by surfaceDestroyed.
		if (drawingThread != null) {
			// Reuses surfaceDestroyed to stop and join the previous thread before a new one
			// starts, so two threads never lock the same surface.
			surfaceDestroyed(holder);
		}
		drawingThread = new DrawingThread(this, getHolder(), this);
		drawingThread.setRunning(true);
		// Both flags must be set before start: running keeps the thread alive and drawing lets its
		// inner frame loop run.
		drawingThread.drawing = true;
		drawingThread.start();
	}

	/**
	 * Lays the HUD out as two rows above controlAreaTop: lives and score on the upper row, moves
	 * and timer on the lower row. Lives and moves sit at x = 15, score and timer at two fifths of
	 * the width, and the pause button at the bottom-right corner.
	 */
	private void layoutHud() {
		// Text height scales with the surface: an 800-pixel-high surface gives 800 / 25 = 32
		// pixels.
		paint.setTextSize(surfaceHeight / 25);

		// Lives icon and count
		livesIconX = 15;
		// The upper row sits two icon heights above controlAreaTop, raised back by about a third
		// of an icon.
		livesIconY = controlAreaTop - livesBitmap.getHeight() * 2 + (livesBitmap.getHeight() / 2.9f);
		livesTextX = livesIconX + (int) (livesBitmap.getWidth() * 1.2);
		livesTextY = controlAreaTop - surfaceHeight / 19;

		// Score icon and count
		scoreIconX = 2 * (surfaceWidth / 5);
		scoreIconY = controlAreaTop - scoreBitmap.getHeight() * 2 + (scoreBitmap.getHeight() / 2.9f);
		scoreTextX = scoreIconX + (int) (clockBitmap.getWidth() * 1.2);
		scoreTextY = controlAreaTop - surfaceHeight / 19;

		// Moves icon and count
		movesIconX = 15;
		movesIconY = controlAreaTop - movesBitmap.getHeight() + (movesBitmap.getHeight() / 5.9f);
		movesTextX = movesIconX + (int) (movesBitmap.getWidth() * 1.2);
		movesTextY = controlAreaTop - movesBitmap.getHeight() / 5.9f;

		// Clock and Timer
		timerIconX = 2 * (surfaceWidth / 5);
		timerIconY = controlAreaTop - clockBitmap.getHeight() + (clockBitmap.getHeight() / 5.9f);
		timerTextX = timerIconX + (int) (scoreBitmap.getWidth() * 1.2);
		timerTextY = controlAreaTop - clockBitmap.getHeight() / 5.9f;

		// Menu Button
		menuButtonX = surfaceWidth - menuBitmap.getWidth() - 5;
		menuButtonY = surfaceHeight - menuBitmap.getHeight() - 1;

		// Icons are rescaled square to 1/18 of the height, for example 44 pixels at 800, and the
		// pause button to 1/6 of the width; the next layoutHud call positions from these sizes.
		clockBitmap = loadScaledBitmap(context, R.drawable.clock, surfaceHeight / 18);
		livesBitmap = loadScaledBitmap(context, R.drawable.lives, surfaceHeight / 18);
		scoreBitmap = loadScaledBitmap(context, R.drawable.points, surfaceHeight / 18);
		movesBitmap = loadScaledBitmap(context, R.drawable.levels_to_go, surfaceHeight / 18);
		menuBitmap = loadScaledBitmap(context, R.drawable.pause, surfaceWidth / 6);
		menuPressedBitmap = loadScaledBitmap(context, R.drawable.play, surfaceWidth / 6);
	}

	/**
	 * Computes the cell size and the horizontal grid offset, then rebuilds every cell-sized bitmap
	 * and sprite for the current design. It also resets the sent flags and sets the timer, and
	 * finally lays out the HUD. isNewLevel decides whether the timer restarts.
	 */
	private void resizeLevel(int h, int w, boolean isNewLevel) {
		int paddingTop;
		int paddingBottom;
		int paddingLeft;
		int paddingRight;
		int xHeight = h;
		int xWidth = w;

		paddingTop = 0;
		// The bottom eighth of the height is kept for the control area; the grid may use the rest.
		paddingBottom = (int)(0.125 * (double)xHeight);
		paddingLeft = 0;
		paddingRight = 0;

		xHeight = h - paddingTop - paddingBottom;
		xWidth = w - paddingLeft - paddingRight;

		// Picks the smaller of the two fits so the whole grid fits. With h 800, w 480, 8 rows and
		// 6 columns, xHeight 700 gives 87.5 per row, against 80 per column, so cellSize is 80.
		cellSize = (float) xHeight / (float) level.rows < (float) xWidth / level.columns
				? xHeight / level.rows : xWidth / level.columns;

		int currentDesignId = Prefs.getDesignId(context);

		// cellSize must be final before these calls, because every sprite and piece bitmap is
		// scaled to it.
		spriteType1 = createSprite(Prefs.getDesignAltValue(currentDesignId, 0), R.drawable.red_symbol);
		spriteType2 = createSprite(Prefs.getDesignAltValue(currentDesignId, 1), R.drawable.green_symbol);
		spriteType3 = createSprite(Prefs.getDesignAltValue(currentDesignId, 2), R.drawable.blue_symbol);
		spriteType4 = createSprite(Prefs.getDesignAltValue(currentDesignId, 3), R.drawable.black_symbol);
		spriteType5 = createSprite(Prefs.getDesignAltValue(currentDesignId, 4), R.drawable.orange_symbol);
		spriteType6 = createSprite(Prefs.getDesignAltValue(currentDesignId, 5), R.drawable.yellow_symbol);
		spriteType7 = createSprite(Prefs.getDesignAltValue(currentDesignId, 6), R.drawable.purple_symbol);

		pieceBitmap1 = scaledBitmap(Prefs.getDesignValue(currentDesignId, 0));
		pieceBitmap2 = scaledBitmap(Prefs.getDesignValue(currentDesignId, 1));
		pieceBitmap3 = scaledBitmap(Prefs.getDesignValue(currentDesignId, 2));
		pieceBitmap4 = scaledBitmap(Prefs.getDesignValue(currentDesignId, 3));
		pieceBitmap5 = scaledBitmap(Prefs.getDesignValue(currentDesignId, 4));
		pieceBitmap6 = scaledBitmap(Prefs.getDesignValue(currentDesignId, 5));
		pieceBitmap7 = scaledBitmap(Prefs.getDesignValue(currentDesignId, 6));
		connectorBitmap1 = scaledBitmap(R.drawable.red_round);
		connectorBitmap2 = scaledBitmap(R.drawable.green_round);
		connectorBitmap3 = scaledBitmap(R.drawable.blue_round);
		connectorBitmap4 = scaledBitmap(R.drawable.black_round);
		connectorBitmap5 = scaledBitmap(R.drawable.orange_round);
		connectorBitmap6 = scaledBitmap(R.drawable.yellow_round);
		connectorBitmap7 = scaledBitmap(R.drawable.purple_round);
		pathHeadBitmap = scaledBitmap(R.drawable.shadow_round);
		pathStraightBitmap = scaledBitmap(R.drawable.shadow_straight);
		// The background is scaled to the full surface, including the control area.
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), tileImageIds[level.moves]);
		backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, surfaceWidth, surfaceHeight,
				true);
		// Centers the grid horizontally in integer arithmetic. For example, w 480, 3 columns and
		// cellSize 87 give (480 - 261) / 2 = 109.
		gridOffsetX = (getWidth() - level.columns * cellSize) / 2;
		// An offset larger than one cell is capped at cellSize, so the example offset of 109
		// becomes 87 and the grid sits one cell from the left edge.
		gridOffsetX = cellSize - gridOffsetX < 0 ? cellSize : gridOffsetX;

		this.completionSent = false;
		this.failureSent = false;

		// A new level gets 2 to the power of level.moves minutes, for example 3 moves gives 08:00.
		// A resize keeps the running time unless it is still the -1 sentinel.
		if (isNewLevel) {
			minutes = (int) Math.pow(2, level.moves);
			seconds = 0;
		} else {
			minutes = minutes != -1 ? minutes : (int) Math.pow(2, level.moves);
			seconds = seconds != -1 ? seconds : 0;
		}
		// Load buttons
		controlAreaTop = surfaceHeight - surfaceHeight / 80;
		Log.i("plumber", "controlAreaStart: " + controlAreaTop);
		layoutHud();
	}

	/**
	 * Scales any drawable to one grid cell.
	 */
	private Bitmap scaledBitmap(int design) {
		return loadScaledBitmap(context, design, cellSize);
	}

	/**
	 * Scales to a square of side scale, so non-square drawables are stretched.
	 */
	public static Bitmap loadScaledBitmap(Context context, int design, int scale) {
		Bitmap raw = BitmapFactory.decodeResource(context.getResources(), design);
		return Bitmap.createScaledBitmap(raw, scale, scale, true);
	}

	/**
	 * Builds a color's end sprite from its design bitmap and its symbol bitmap, both scaled to one
	 * cell, with the cell size as both frame dimensions.
	 */
	private AnimatedSprite createSprite(int designAltValue, int drawable2) {
		AnimatedSprite sprite = new AnimatedSprite();
		sprite.init(context, scaledBitmap(designAltValue), cellSize, cellSize, scaledBitmap(drawable2));
		return sprite;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// do nothing on creation
	}

	/**
	 * Also called from surfaceChanged to retire the old thread. It clears both flags so both of
	 * the thread's loops end, then waits for the thread to finish.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// No thread was started when the level could not be sized.
		if (drawingThread == null) {
			return;
		}
		// we have to tell thread to shut down & wait for it to finish, or else it might touch the Surface after we return and explode
		drawingThread.drawing = false;
		drawingThread.setRunning(false);
		boolean retry = true;
		// join is retried after every interruption, so this returns only once the thread has
		// finished.
		while (retry) {
			try {
				drawingThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Draws one frame's board layers in order: background, grid lines, control area outline and
	 * fill, end sprites, the path being traced, committed pipes, and finally a dim overlay while
	 * the menu is open or input is blocked. The HUD is drawn afterwards by the drawing thread.
	 */
	protected void onDraw(Canvas canvas) {
		// Background
		paint.setColor(Color.LTGRAY);
		canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
		paint.setStrokeWidth(2);

		// Draw Grid
		int xRows = level.rows;
		int xColumns = level.columns;

		// Draw the board
		{
			// Grid
			int oldColor = paint.getColor();
			paint.setColor(Color.DKGRAY);
			// Vertical lines
			for (int i = 0; i <= xColumns; i++) {
				// Vertical lines run from the top of the surface down to rows * cellSize, shifted
				// right by gridOffsetX.
				float startX = (float) (gridOffsetX + cellSize * i);
				canvas.drawLine(startX, (float) 0, startX, (float) (cellSize * xRows), paint);
			}
			// Horizontal lines
			for (int j = 0; j <= xRows; j++) {
				float startX = (float) (0 + gridOffsetX);
				canvas.drawLine(startX, (float) (cellSize * j), startX + (float) (cellSize * xColumns), (float) (cellSize * j), paint);
			}
			paint.setColor(oldColor);
			// End of Grid

			// Control area
			paint.setStyle(Paint.Style.STROKE);

			paint.setColor(Color.LTGRAY);

			// The control area is the bottom ninth of the surface, slightly taller than the eighth
			// kept free by resizeLevel.
			canvas.drawRoundRect(new RectF(0, surfaceHeight - surfaceHeight / 9, surfaceWidth, surfaceHeight), 10, 10, paint);

			paint.setStyle(Paint.Style.FILL);

			paint.setColor(0x55FFFFFF);
			canvas.drawRoundRect
					(new RectF(3, surfaceHeight - 3 - surfaceHeight / 9, surfaceWidth - 3, surfaceHeight - 3),
							10, 10, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);

			drawElements(level.elements, canvas);
			// The path is drawn under its monitor, so the frame is not drawn from a half-updated
			// list.
			synchronized (pathElements) {
				drawPath(pathElements, canvas);
			}
			// Committed pipes are drawn after the path, so they cover any path cell on the same
			// square.
			drawBoard(level.pipes, level.solution, canvas);
		}

		if (menuOpen || inputBlocked) {
			paint.setColor(0x77000000);
			canvas.drawRoundRect(new RectF(0, 0, surfaceWidth, surfaceHeight - surfaceHeight / 9), 10, 10, paint);
			paint.setColor(Color.BLACK);
		}

		paint.setStrokeWidth(7);
		paint.setColor(getResources().getColor(selectedPieceId));

		paint.setColor(Color.LTGRAY);
	}

	/**
	 * Draws columns + 1 vertical and rows + 1 horizontal lines, so a 6 by 8 grid gets 7 and 9
	 * lines, and restores the previous paint color.
	 */
	private void drawGrid(Canvas canvas, int rows, int columns) {

		int oldColor = paint.getColor();
		paint.setColor(Color.DKGRAY);

		// Vertical lines
		for (int i = 0; i <= columns; i++) {
			float startX = (float) (gridOffsetX + cellSize * i);
			canvas.drawLine(startX, (float) 0, startX, (float) (cellSize * rows), paint);
		}
		// Horizontal lines
		for (int j = 0; j <= rows; j++) {
			canvas.drawLine((float) (0 + gridOffsetX), (float) (cellSize * j), (float) (cellSize * columns + gridOffsetX), (float) (cellSize * j), paint);
		}
		paint.setColor(oldColor);
	}

	/**
	 * Calls each end's sprite with true for every element before any call with false, so
	 * everything drawn in the first pass lies beneath everything drawn in the second.
	 */
	private void drawElements(Element[] elements, Canvas canvas) {

		for (Element element : elements) {
			drawSprite(element.column * cellSize + (int) gridOffsetX, element.row * cellSize, element.type, canvas, true);
		}
		for (Element element : elements) {
			drawSprite(element.column * cellSize + (int) gridOffsetX, element.row * cellSize, element.type, canvas, false);
		}
	}

	/**
	 * Draws the traced path in two passes like drawBoard: shadows first, then colored pieces. The
	 * first entry is the tapped end, which keeps target -1, so drawPiece draws nothing for it in
	 * either pass.
	 */
	private void drawPath(Vector path, Canvas canvas) {
		int i = 0;

		for (Element element : (Vector<Element>) path) {
			if (i != 0) {
				drawPiece(element.column * cellSize + (int) gridOffsetX, element.row * cellSize, element.type, element.target, canvas, true);
			}
			i++;
		}
		for (Element element : (Vector<Element>) path) {
			if (i != 0) {
				drawPiece(element.column * cellSize + (int) gridOffsetX, element.row * cellSize, element.type, element.target, canvas, false);
			}
			i++;
		}
	}

	/**
	 * Draws every non-empty cell of pipes with the orientation code stored at the same position in
	 * solution. All shadows are drawn first and all colored pieces second, so no shadow covers a
	 * neighbouring piece.
	 */
	private void drawBoard(int[][] pipes, int[][] solution, Canvas canvas) {

		for (int r = 0; r < pipes.length; r++) {
			for (int c = 0; c < pipes[0].length; c++) {
				if (pipes[r][c] != 0) {
					drawPiece((int) gridOffsetX + c * cellSize, r * cellSize, pipes[r][c], solution[r][c], canvas, true);
				}
			}
		}
		for (int r = 0; r < pipes.length; r++) {
			for (int c = 0; c < pipes[0].length; c++) {
				if (pipes[r][c] != 0) {
					drawPiece((int) gridOffsetX + c * cellSize, r * cellSize, pipes[r][c], solution[r][c], canvas, false);
				}
			}
		}
	}

	/**
	 * Places the sprite of the given color at the cell's pixel position and draws one of its two
	 * layers; an id that matches no color draws nothing.
	 */
	private void drawSprite(int x, int y, int id, Canvas canvas, boolean top) {
		switch (id) {
			case PIPE_TYPE_1:
				spriteType1.positionX = x;
				spriteType1.positionY = y;
				spriteType1.draw(canvas, top);
				break;
			case PIPE_TYPE_2:
				spriteType2.positionX = x;
				spriteType2.positionY = y;
				spriteType2.draw(canvas, top);
				break;
			case PIPE_TYPE_3:
				spriteType3.positionX = x;
				spriteType3.positionY = y;
				spriteType3.draw(canvas, top);
				break;
			case PIPE_TYPE_4:
				spriteType4.positionX = x;
				spriteType4.positionY = y;
				spriteType4.draw(canvas, top);
				break;
			case PIPE_TYPE_5:
				spriteType5.positionX = x;
				spriteType5.positionY = y;
				spriteType5.draw(canvas, top);
				break;
			case PIPE_TYPE_6:
				spriteType6.positionX = x;
				spriteType6.positionY = y;
				spriteType6.draw(canvas, top);
				break;
			case PIPE_TYPE_7:
				spriteType7.positionX = x;
				spriteType7.positionY = y;
				spriteType7.draw(canvas, top);
				break;
			default:
				break;
		}
	}

	/**
	 * Draws one path or pipe cell. direction selects the piece and its rotation: 0 is a straight
	 * rotated to vertical, 1 a horizontal straight, and 2 to 5 a connector unrotated or turned 90,
	 * 270 or 180 degrees. With head true it draws the shadow bitmap, otherwise the colored bitmap.
	 */
	private void drawPiece(int x, int y, int id, int direction, Canvas canvas, boolean head) {
		boolean drawConnector = false;

		// Cells past the grid and cells without an orientation, such as path ends marked -1, are
		// skipped.
		if (x > level.columns * cellSize || y > (level.rows - 1) * cellSize || direction == -1) {
			return;
		}

		transformMatrix.reset();

		switch (id) {
			case PIPE_TYPE_1:
				currentPieceBitmap = pieceBitmap1;
				currentConnectorBitmap = connectorBitmap1;
				break;
			case PIPE_TYPE_2:
				currentPieceBitmap = pieceBitmap2;
				currentConnectorBitmap = connectorBitmap2;
				break;
			case PIPE_TYPE_3:
				currentPieceBitmap = pieceBitmap3;
				currentConnectorBitmap = connectorBitmap3;
				break;
			case PIPE_TYPE_4:
				currentPieceBitmap = pieceBitmap4;
				currentConnectorBitmap = connectorBitmap4;
				break;
			case PIPE_TYPE_5:
				currentPieceBitmap = pieceBitmap5;
				currentConnectorBitmap = connectorBitmap5;
				break;
			case PIPE_TYPE_6:
				currentPieceBitmap = pieceBitmap6;
				currentConnectorBitmap = connectorBitmap6;
				break;
			case PIPE_TYPE_7:
				currentPieceBitmap = pieceBitmap7;
				currentConnectorBitmap = connectorBitmap7;
				break;
			default:
				break;
		}

		switch (direction) {
			case 0:
				// Rotations pivot on the center of pieceBitmap3; every piece bitmap is scaled to
				// cellSize, so this is the center of any piece.
				transformMatrix.setRotate(90, pieceBitmap3.getWidth() / 2, pieceBitmap3.getHeight() / 2);
				drawConnector = false;
				break;
			case 1:
				drawConnector = false;
				break;
			case 2:
				drawConnector = true;
				break;
			case 3:
				transformMatrix.setRotate(90, pieceBitmap3.getWidth() / 2, pieceBitmap3.getHeight() / 2);
				drawConnector = true;
				break;
			case 4:
				transformMatrix.setRotate(270, pieceBitmap3.getWidth() / 2, pieceBitmap3.getHeight() / 2);
				drawConnector = true;
				break;
			case 5:
				// Case 5 has no break and falls into default, which sets drawConnector; any
				// unknown code above 5 also draws an unrotated connector.
				transformMatrix.setRotate(180, pieceBitmap3.getWidth() / 2, pieceBitmap3.getHeight() / 2);
			default:
				drawConnector = true;
				break;
		}

		// Shifts the piece into its cell, plus width / 15 further right and down, for example 5
		// pixels for an 80-pixel cell, which gives the shadow its offset.
		transformMatrix.postTranslate(pieceBitmap3.getWidth() / 15 + x, pieceBitmap3.getWidth() / 15 + y);

		if (drawConnector) {
			if (head) {
				canvas.drawBitmap(pathHeadBitmap, transformMatrix, paint);
			} else {
				// The colored layer removes the shadow offset again, so it sits exactly on the
				// cell.
				transformMatrix.postTranslate(-pieceBitmap3.getWidth() / 15, -pieceBitmap3.getWidth() / 15);
				canvas.drawBitmap(currentConnectorBitmap, transformMatrix, paint);
			}
		} else {
			if (head) {
				canvas.drawBitmap(pathStraightBitmap, transformMatrix, paint);
			} else {
				transformMatrix.postTranslate(-pieceBitmap3.getWidth() / 15, -pieceBitmap3.getWidth() / 15);
				canvas.drawBitmap(currentPieceBitmap, transformMatrix, paint);
			}
		}
	}

	/**
	 * DOWN picks what the finger starts on: the pause button, a colored end (starts a new path) or
	 * the last cell of the current path (resumes it). Anything else rejects the drag. MOVE extends
	 * the path one hovered cell at a time until it reaches the matching end. UP only clears the
	 * selection, so the unfinished path stays for a later resume.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (inputBlocked) {
			return true;
		}
		switch (event.getAction()) {
			case (MotionEvent.ACTION_DOWN):
				touchX = event.getX();
				touchY = event.getY();

				// MENU
				if (touchX > menuButtonX &&
						touchY > menuButtonY) {
					// Only game type 5 toggles the pause panel; any other game type finishes the
					// activity.
					if (5 == ((GameActivity) context).getGameType()) {
						if (menuOpen) {
							((GameActivity) context).findViewById(R.id.al_pause).setVisibility(View
									.GONE);
                            ((RelativeLayout) ((GameActivity) context).findViewById(R.id
                                    .overlay)).setGravity(Gravity.TOP);
                            ((RelativeLayout) ((GameActivity) context).findViewById(R.id
                                    .overlay)).setPadding(0,0,0,0);
						} else {
							((GameActivity) context).findViewById(R.id.al_pause).setVisibility(View
									.VISIBLE);
							if (Prefs.isMenuAnimations(context)) {
								((GameActivity) context).findViewById(R.id.al_pause)
										.startAnimation(AnimationUtils.loadAnimation(context,
												R.anim.pause_panel_in));
							}
                            ((RelativeLayout) ((GameActivity) context).findViewById(R.id
                                    .overlay)).setGravity(Gravity.CENTER);
                            ((RelativeLayout) ((GameActivity) context).findViewById(R.id
                                    .overlay)).setPadding(0,
                                    (int) (100 * context.getResources().getDisplayMetrics().density + 0.5f), 0,0);
						}
						menuOpen = !menuOpen;
					} else {
						((GameActivity) context).finish();
					}

					return true;
				}

				// While the pause menu is open, no other touch reaches the board.
				if (menuOpen) {
					return true;
				}

				selectedPieceId = pieceAt(touchX, touchY);

				dragging = false;
				dragRejected = false;
				// If a piece was tapped, start a new path at that end.
				if (selectedPieceId != NO_PIECE) {

					if (Prefs.isGameVibrate(context)) {
						((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(VIBRATION_NOTIFICATION_ID, vibrationNotification);
					}
					if (Prefs.isGameSound(context)) {
						// Sound 2 marks re-tapping a color that is already connected, sound 1 a
						// fresh start.
						if (level.isColorDone(selectedPieceId)) {
							((GameActivity) context).playSound(2);
						} else {
							((GameActivity) context).playSound(1);
						}
					}

					// These are the row and column of the tapped end; tracing and the adjacency
					// test start from this cell.
					// They are clamped to the grid as pieceAt clamps the touch.
					lastTouchCell[0] = Math.max(0, Math.min(level.rows - 1, (int) touchY / cellSize));
					lastTouchCell[1] = Math.max(0, Math.min(level.columns - 1, (int) (touchX - gridOffsetX) / cellSize));
					// Starting from an end discards that color's placed pipes and done flag, so a
					// color is always traced again from scratch.
					removePiece(level.pipes, selectedPieceId);
					pathElements.clear();
					pathElements.add(new Element(lastTouchCell[0], lastTouchCell[1], selectedPieceId, -1));

					return true;
				}

				{
					// If the tap was on the previous end of a started path, resume tracing at that end.
					final int row = (int) touchY / cellSize;
					final int col = (int) (touchX - gridOffsetX) / cellSize;
					int r = row;
					int c = col;
					if (r >= level.rows) {
						r = level.rows - 1;
					}
					if (c >= level.columns) {
						c = level.columns - 1;
					}
					if (r < 0) {
						r = 0;
					}
					if (c < 0) {
						c = 0;
					}
					boolean tappedLastStraightDrawn = false;
					if (r <= level.rows && c <= level.columns) {
						if (pathElements.size() > 0) {
							final Element lastPathElement = (Element) pathElements.lastElement();
							if (r == lastPathElement.row && c == lastPathElement.column) {
								selectedPieceId = lastPathElement.type;
								tappedLastStraightDrawn = true;
							}
						}
					}
					if (!tappedLastStraightDrawn) {
						// Tap was not on any piece, reject any drag from now on.
						dragRejected = true;
						return true;
					}
				}
				return true;
			case (MotionEvent.ACTION_UP):
				// The path is kept, so a new DOWN on its last cell can resume the trace.
				selectedPieceId = NO_PIECE;
				return true;
			case (MotionEvent.ACTION_MOVE):
				if (dragging) {
					return true;
				}
				if (dragRejected) {
					return true;
				}

				// Moves smaller than 4 pixels on both axes since the last handled point are
				// ignored. From (100,100), a move to (103,102) is skipped, while (104,100) is
				// handled and becomes the new reference point.
				final float dX = Math.abs(event.getX() - touchX);
				final float dY = Math.abs(event.getY() - touchY);

				if (dX >= 4 || dY >= 4) {
					touchX = event.getX();
					touchY = event.getY();

					dragging:
					{
						hoverRow = (int) touchY / cellSize;
						hoverCol = (int) (touchX - gridOffsetX) / cellSize;

						if (hoverRow >= level.rows) {
							hoverRow = level.rows - 1;
						}
						if (hoverCol >= level.columns) {
							hoverCol = level.columns - 1;
						}
						if (hoverRow < 0) {
							hoverRow = 0;
						}
						if (hoverCol < 0) {
							hoverCol = 0;
						}

						// lastTouchCell changes only on DOWN, so nothing is added while the finger
						// is still on the starting end's cell.
						if (hoverCol != lastTouchCell[1] || hoverRow != lastTouchCell[0]) {
							boolean foundPreviousEnd = false;
							final int pieceId = selectedPieceId;
							final int prevEndRow = lastTouchCell[0];
							final int prevEndCol = lastTouchCell[1];

							// Check if the other end of the same color is next to the hovered
							// cell. If yes then add the hovered cell and that end to the path.
							if (level.pipes[hoverRow][hoverCol] == 0) {
								for (final Element element : level.elements) {

									if (element.type == pieceId) {
										if (Math.abs(element.column - hoverCol) + Math.abs(element.row - hoverRow) == 1
												&& (element.column != prevEndCol || element.row != prevEndRow)) {
											foundPreviousEnd = true;
											pathElements.add(new Element(hoverRow, hoverCol, pieceId, -1));
											pathElements.add(new Element(element.row, element.column, pieceId, -1));
										}

									} else if (element.column == hoverCol && element.row == hoverRow) {
										// An end of another color occupies the hovered cell
										foundPreviousEnd = false;
										break;
									}
								}
							}

							// Look what is at the new hover position, if any

							final int previousEndOrEmptyId = pieceAt(event.getX(), event.getY());
							if (foundPreviousEnd) {

								dragging = true;
								// A path is committed only if every step moves to an edge-adjacent
								// cell; otherwise the whole trace is dropped without placing
								// pipes.
								if (isPathContiguous(pathElements)) {
									// Path was contiguous, assign connector type for each inner part.
									commitPath(pathElements, selectedPieceId);
									pathElements.clear();
									if (Prefs.isGameVibrate(context)) {
										((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(VIBRATION_NOTIFICATION_ID, vibrationNotification);
									}
									if (Prefs.isGameSound(context)) {
										((GameActivity) context).playSound(1);
									}
								} else {
									pathElements.clear();
								}
								selectedPieceId = NO_PIECE;

								break dragging;
							} else if (previousEndOrEmptyId != NO_PIECE) {
								// The hovered cell holds a piece end, stop dragging.
								selectedPieceId = NO_PIECE;
								dragRejected = true;
								break dragging;
							} else {
								// A cell already holding this color's pipe can be crossed; only
								// another color's pipe blocks the trace.
								if (level.pipes[hoverRow][hoverCol] != 0 && level.pipes[hoverRow][hoverCol] != selectedPieceId) {
									// Stop if a pipe of another color is found.
									dragRejected = true;
									break dragging;
								}
							}

							// Extend the path with the hovered cell
							if (pathElements.size() == 0) {

								// Cells enter with a placeholder orientation; assignPieceRotations
								// later computes the real one from their neighbours.
								pathElements.add(new Element(hoverRow, hoverCol, selectedPieceId, DIRECTION_UP));

							} else {
        						final Element lastPathElement = (Element) pathElements.lastElement();
        						// Repeated MOVE events inside the same cell add nothing.
        						if (lastPathElement.column == hoverCol && lastPathElement.row == hoverRow) {
        							break dragging;
        						}

        						pathElements.add(new Element(hoverRow, hoverCol, selectedPieceId, DIRECTION_UP));
        						// Assign connector type to each inner element of the path

								assignPieceRotations(pathElements);

        					}
						}
					}
				}
			// MOVE falls through to the default case and returns true like every other event.
			default:
				break;
		}

		return true;
	}

	/**
	 * Runs the same closing test as the MOVE handler for one cell. It returns false at once when
	 * the cell holds a pipe or another color's end sits on it, and otherwise reports whether both
	 * the cell and the matching end were added to pathElements.
	 */
	private boolean extendPath(int pieceId, int row, int col, int prevEndRow, int prevEndCol) {
		boolean foundPreviousEnd = false;
		// Check if the other end of the same color is next to (row, col). If yes
		// then add this cell and that end to the path.

		if (level.pipes[row][col] != 0) {
			// Ignore cells already covered by a pipe
			return false;
		} else {
			for (final Element element : level.elements) {
				if (element.type == pieceId) {
					if (Math.abs(element.column - col) + Math.abs(element.row - row) == 1
							&& (element.column != prevEndCol || element.row != prevEndRow)) {
						pathElements.add(new Element(row, col, pieceId, -1));
						pathElements.add(new Element(element.row, element.column, pieceId, -1));
						foundPreviousEnd = true;
					}

				} else {
					if (element.column == col && element.row == row) {
						return false;
					}

				}
			}
		}
		return foundPreviousEnd;
	}

	/**
	 * Writes a finished path into the level. The two ends get solution -1, so drawBoard draws
	 * nothing for them over the end sprites. Each inner cell gets its color in pipes and its
	 * orientation in solution. The color is then marked done.
	 */
	private void commitPath(Vector path, int pieceId) {
		assignPieceRotations(path);

		// Assign the connector state to the pipe array
		int i = 0;
		for (final Element element : (Vector<Element>) path) {
			if (i == 0 || i == path.size() - 1) {
				// skip first and last elements, they are
				// already connected on the board
				try {
					// Failures writing an end's solution value are ignored, so the inner cells are
					// still committed.
					level.solution[element.row][element.column] = -1;
				} catch (Exception e) {
					// do nothing
				}
			} else {
				level.pipes[element.row][element.column] = element.type;
				level.solution[element.row][element.column] = element.target;
			}
			i++;
		}
		level.setColorDone(pieceId, true);

		selectedPieceId = NO_PIECE;
	}

	/**
	 * Empties every cell of the given color and clears its done flag. solution entries are left as
	 * they are, because drawBoard reads solution only where pipes is non-zero.
	 */
	private void removePiece(int[][] pipes, int id) {
		for (int i = 0; i < pipes.length; i++) {
			for (int j = 0; j < pipes[0].length; j++) {
				if (pipes[i][j] == id) {
					pipes[i][j] = 0;
				}
			}
		}
		level.setColorDone(id, false);
	}

	/**
	 * Each step must change the row by at most 1 and the column by at most 1, and not both. So
	 * (2,2) to (3,3) fails, while a repeated cell, which changes neither, passes.
	 */
	private static boolean isPathContiguous(Vector path) {
		// Check that all elements in the path are contiguous
		boolean contiguous = true;
		final int len = path.size();
		for (int i = 1; i < len; i++) {
			// Gaps and diagonal steps are not allowed
			if (Math.abs(((Element) path.get(i)).column - ((Element) path.get(i - 1)).column) > 1 || Math.abs(((Element) path.get(i)).row - ((Element) path.get(i - 1)).row) > 1 ||
					(Math.abs(((Element) path.get(i)).column - ((Element) path.get(i - 1)).column) == 1 && Math.abs(((Element) path.get(i)).row - ((Element) path.get(i - 1)).row) == 1)) {
				contiguous = false;
				break;
			}
		}
		return contiguous;
	}

	/**
	 * Find the element at (x,y) screen coordinate, and return its color ID, or NO_PIECE otherwise.<br>
	 * Used also to check if any piece exists at that position.
	 */
	private int pieceAt(float x, float y) {
       // Before resizeLevel has run, cellSize is 0 and the divisions below would fail, so the exit
       // dialog is shown instead.
       if(cellSize == 0){
            // The level has not been laid out
            AboutActivity.showExitDialog((GameActivity) context);
            return NO_PIECE;
        }
		final int row0 = (int) y / cellSize;
		final int column0 = (int) (x - gridOffsetX) / cellSize;
		int row1 = row0;
		int column1 = column0;
		// Clamping makes touches outside the grid count as the nearest edge cell. With cellSize 80
		// and 8 rows, a touch at y = 750 gives row 9 and is treated as row 7.
		if (row1 >= level.rows) {
			row1 = level.rows - 1;
		}
		if (column1 >= level.columns) {
			column1 = level.columns - 1;
		}
		if (row1 < 0) {
			row1 = 0;
		}
		if (column1 < 0) {
			column1 = 0;
		}
		if (row1 > level.rows || column1 > level.columns) {
			return NO_PIECE;
		}
		// Returns the type of the first element in level.elements on that cell.
		for (final Element element : level.elements) {

			if (row1 == element.row && column1 == element.column) {
              	return element.type;
            }
		}
		return NO_PIECE;
	}

	/**
	 * Only stores the level; nothing is sized until the next surfaceChanged or startLevel.
	 */
	public final void setLevel(Level level) {
		this.level = level;
	}

	/**
	 * Switches to a new level at the size recorded by the last surfaceChanged. It restarts the
	 * timer from the level's moves and resets the sent flags through resizeLevel. A resize failure
	 * shows the activity's dialog, but the score is stored either way.
	 */
	public final void startLevel(Level level, int score) {
		pathElements.clear();
		this.level = level;
        try {
            resizeLevel(surfaceHeight, surfaceWidth, true);
        } catch (Exception e) {
            ((GameActivity) context).postShowDialog();
        }
		this.score = score;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent e) {
		if (Prefs.isGameShake(context)) {
			if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Squared magnitude of the acceleration, compared with shakeThreshold, avoids a
				// square root; gravity alone gives about 96.
				if ((double) (e.values[0] * e.values[0]) + e.values[1] * e.values[1] + e.values[2] * e.values[2] > shakeThreshold) {
					removePiece(level.pipes, PIPE_TYPE_3);
					removePiece(level.pipes, PIPE_TYPE_6);
					removePiece(level.pipes, PIPE_TYPE_7);
					removePiece(level.pipes, PIPE_TYPE_1);
					removePiece(level.pipes, PIPE_TYPE_2);
					removePiece(level.pipes, PIPE_TYPE_4);
					removePiece(level.pipes, PIPE_TYPE_5);
					if (Prefs.isGameVibrate(context)) {
						// The longer shake pattern is set only for this one notify and then
						// restored for taps.
						vibrationNotification.vibrate = shakeVibratePattern;
						((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(VIBRATION_NOTIFICATION_ID, vibrationNotification);
						vibrationNotification.vibrate = vibratePattern;
					}
				}
			}
		}
	}

	/**
	 * Frame loop for the surface. running keeps the thread alive, and drawing gates the inner
	 * frame loop. When drawing is false the thread idles in 25 ms sleeps until running is cleared.
	 * Both flags are volatile because other threads set them.
	 */
	public static class DrawingThread extends Thread {
		private volatile boolean running = false;
		public volatile boolean drawing = false;

		private SurfaceHolder surfaceHolder;
		private GameView gameView;
		private long frameTime;

		/**
		 * view and gameView are both passed the same GameView by surfaceChanged; state checks go
		 * through view and drawing calls through gameView.
		 */
		final GameView view;

		public DrawingThread(GameView gameView, SurfaceHolder surfaceHolder, GameView o) {
			super();
			this.view = gameView;
			this.surfaceHolder = surfaceHolder;
			this.gameView = o;
		}


		/**
		 * Lock the screen, check the status, draw, unlock, if level solved pass
		 * message and break
		 */
		@Override
		public void run() {

			while (running) {
				while (drawing) {
					frameTime = System.currentTimeMillis();
					Canvas canvas = null;
					try {
						canvas = surfaceHolder.lockCanvas(null);
						synchronized (surfaceHolder) {
							// Checks run in a fixed priority order: solved, then life lost, then
							// game over; only a frame with none of these ticks the timer and
							// unblocks input. Each outcome blocks input and posts a message code
							// to messageHandler after 100 ms. It also stops the inner loop, but
							// the frame that found it is still drawn.
							if (!view.completionSent && view.level.isSolved()) {
								view.inputBlocked = true;

								// Level solved, stop drawing and pass messages
								// to game level
								view.completionSent = true;
								Message m = Message.obtain();
								m.arg1 = 0;
								view.messageHandler.sendMessageDelayed(m, 100);
								drawing = false;

							} else if (((GameActivity)view.context).lifeLost && !view.failureSent) {

                            view.failureSent = true;

								Message m = Message.obtain();
								m.arg1 = 1;
								view.messageHandler.sendMessageDelayed(m, 100);
								view.inputBlocked = true;
								drawing = false;
							} else if (((GameActivity)view.context).gameOver) {
								view.inputBlocked = true;

								Message m = Message.obtain();
								m.arg1 = 2;
								view.messageHandler.sendMessageDelayed(m, 100);
								drawing = false;
							} else {
								((GameActivity)view.context).onTimerTick(frameTime);

								view.inputBlocked = false;
							}

							// Any failure while drawing stops both loops, ending the thread after
							// the canvas is posted.
							try {
								gameView.onDraw(canvas);
								view.spriteType1.update(frameTime);
								view.spriteType2.update(frameTime);
								view.spriteType3.update(frameTime);
								view.spriteType4.update(frameTime);
								view.spriteType5.update(frameTime);
								view.spriteType6.update(frameTime);
								view.spriteType7.update(frameTime);

								// The HUD is drawn after onDraw, so it lies above the dim overlay.
								gameView.drawTimer(canvas);
								gameView.drawLives(canvas);
								gameView.drawScore(canvas);
								gameView.drawMenuButton(canvas);
								gameView.drawMoves(canvas);
							} catch (Exception e) {
								e.printStackTrace();
								drawing = false;
								running = false;
							}

							try {
								// Sleeping inside the lock limits the loop to at most one frame
								// per 25 ms, about 40 frames per second.
								Thread.sleep(25);
							} catch (InterruptedException e) {
								// do nothing
							}
						}
					} catch(Exception e) {
                        Message m = Message.obtain();
                        m.arg1 = 3;
                        view.messageHandler.sendMessageDelayed(m, 50);
                        return;
					} finally {
						if (canvas != null) {
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
				}
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					// do nothing
				}
			}
		}

		public final void setRunning(boolean b) {
			running = b;
		}
	}

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the view and runs activity calls there. Codes from the drawing thread: 0 level
     * complete, 1 life lost, 2 game over, 3 exit dialog.
     */
    Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 0: {
					((GameActivity) context).onLevelComplete();
					break;

				}
				case 1: {
					((GameActivity) context).showLifeLost();
					break;
				}
				case 2: {
					((GameActivity) context).showGameOver();
					break;
				}
                case 3: {
                    AboutActivity.showExitDialog((GameActivity) context);
                    break;
                }
				default: {
					break;
				}
			}//switch

		}//handleMessage
	};//Handler

	/**
	 * Pads each part below 10 with a leading zero: 5 minutes and 7 seconds give 05:07, while 12
	 * minutes stay 12.
	 */
	final String formatTime() {
		String xMinutes = "" + (minutes < 10 ? ("0" + minutes) : minutes);
		String xSeconds = "" + (seconds < 10 ? ("0" + seconds) : seconds);
		return xMinutes + ":" + xSeconds;
	}




	public final String getLevelCode() {
		return this.level.toSaveString();
	}

	/**
	 * Clears both loop flags without waiting for the thread, then recycles the piece, HUD,
	 * background and connector bitmaps and drops the sprites. A recycled bitmap cannot be drawn,
	 * so no frame may be drawn with them afterwards.
	 */
	public final void release() {
		drawingThread.drawing = false;
		drawingThread.setRunning(false);
		this.pieceBitmap1.recycle();
		this.pieceBitmap2.recycle();
		this.pieceBitmap3.recycle();
		this.pieceBitmap4.recycle();
		this.pieceBitmap5.recycle();
		this.pieceBitmap6.recycle();
		this.pieceBitmap7.recycle();
		this.clockBitmap.recycle();
		this.livesBitmap.recycle();
		this.scoreBitmap.recycle();
		this.menuBitmap.recycle();
		this.menuPressedBitmap.recycle();
		this.backgroundBitmap.recycle();
		spriteType1 = null;
		spriteType2 = null;
		spriteType3 = null;
		spriteType6 = null;
		spriteType7 = null;
		spriteType4 = null;
		spriteType5 = null;
		this.connectorBitmap1.recycle();
		this.connectorBitmap2.recycle();
		this.connectorBitmap3.recycle();
		this.connectorBitmap4.recycle();
		this.connectorBitmap5.recycle();
		this.connectorBitmap6.recycle();
		this.connectorBitmap7.recycle();
	}

	/**
	 * Listens to the default accelerometer at the UI rate; unregisterSensors undoes this.
	 */
	public final void registerSensors() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	public final void unregisterSensors() {
		// registerSensors creates sensorManager; a game that finished at its start never ran it.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}


	/**
	 * Prints the cells of the path for each color for debugging
	 *
	 * @param path
	 */
	private static void logPath(Vector path) {
		// Prints one log line per color, listing that color's path cells as [row,column] pairs.
		for (int rgb : Level.colorResIds) {
			String row = Element.colorName(rgb);

			for (final Element element : (Vector<Element>) path) {
				row = rgb == element.type ? row + "[" + element.row + "," + element.column + "], " : row;
			}

			Log.i("plumber", row);
		} // enum color

		Log.i("plumber", "-------------------------------");
	}

	/**
	 * Assigns the straight or turn orientation of each element of the path from its
	 * neighbours in the path.
	 *
	 * @param path
	 */
	private static void assignPieceRotations(Vector path) {
		// Sets each path cell's orientation code from the direction it was entered and where the
		// next cell lies. Vertical entry gives 0 and horizontal entry gives 1, replaced by a
		// connector code 2 to 5 when the next cell turns. The first cell and repeated cells keep
		// -1. Example: for (0,0), (1,0), (1,1), cell (1,0) is entered downward with the next
		// column larger, so it gets 3. Cell (1,1) is last and stays 1.
		int i = 0;
		for (final Element element : (Vector<Element>) path) {
			element.target = -1;
			if (i == 0) {
				i++;
				continue;
			}
			// A repeated cell keeps no orientation
			if (element.row == ((Element) path.get(i - 1)).row && element.column == ((Element) path.get(i - 1)).column) {
				i++;
				continue;
			}

			final int deltaRow = element.row - ((Element) path.get(i - 1)).row;
			final int deltaColumn = element.column - ((Element) path.get(i - 1)).column;

			if (deltaRow > 0) {
				// Moving down
				element.target = 0;

				if (i + 1 < path.size()) {
					int r = element.row;
					int nr = ((Element) path.get(i + 1)).row;
					// A negative nc means the next cell is to the right.
					int nc = element.column - ((Element) path.get(i + 1)).column;
					if (nc < 0) {
						element.target = 3;

					} else if (nc > 0) {

						element.target = 2;

					}
				}

			} else if (deltaRow < 0) {
				// Moving up
				element.target = 0;
				if (i + 1 < path.size()) {
					int r = element.row;
					int nr = ((Element) path.get(i + 1)).row;
					int nc = element.column - ((Element) path.get(i + 1)).column;
					if (nc < 0) {
						element.target = 5;

					} else if (nc > 0) {

						element.target = 4;
					}
				}
			} else {
				// The direction is either RIGHT or LEFT
				element.target = DIRECTION_RIGHT;

				if (deltaColumn > 0) {
					// The direction is RIGHT, now get the type of the turn
					if (i + 1 < path.size()) {
						// A negative nr means the next cell is below.
						int nr = element.row - ((Element) path.get(i + 1)).row;
						if (nr < 0) {
							element.target = 4;

						} else if (nr > 0) {
							element.target = 2;
						}

					}
				} else if (deltaColumn < 0) {
					// The direction is LEFT
					if (i + 1 < path.size()) {
						int nr = element.row - ((Element) path.get(i + 1)).row;
						if (nr < 0) {
							element.target = 5;

						} else if (nr > 0) {
							element.target = 3;
						}

					}
				}
			}
			i++;
		}
	}

	/**
	 * Removes the pipes of every color from the board.
	 */
	private void clearSpriteTypes() {
		// Clears the pipes and done flags of all seven colors, as a shake does.
		removePiece(level.pipes, PIPE_TYPE_3);
		removePiece(level.pipes, PIPE_TYPE_6);
		removePiece(level.pipes, PIPE_TYPE_7);
		removePiece(level.pipes, PIPE_TYPE_1);
		removePiece(level.pipes, PIPE_TYPE_2);
		removePiece(level.pipes, PIPE_TYPE_4);
		removePiece(level.pipes, PIPE_TYPE_5);
	}

	@SuppressWarnings("unused")
	private boolean isTouchingLastPiece(float x, float y) {
		// Same resume test as in ACTION_DOWN: a touch, clamped into the grid, on the path's last
		// cell selects that cell's color and returns true.
		boolean tappedLastStraightDrawn = false;
		int r = (int) y / cellSize;
		int c = (int) (x - gridOffsetX) / cellSize;
		if (r >= level.rows) {
			r = level.rows - 1;
		}
		if (c >= level.columns) {
			c = level.columns - 1;
		}
		if (r < 0) {
			r = 0;
		}
		if (c < 0) {
			c = 0;
		}
		if (r <= level.rows && c <= level.columns) {
			if (pathElements.size() > 0) {
				Element lastPathElement = (Element) pathElements.lastElement();
				if (r == lastPathElement.row && c == lastPathElement.column) {
					selectedPieceId = lastPathElement.type;
					tappedLastStraightDrawn = true;
				}
			}
		}
		return tappedLastStraightDrawn;
	}

	/**
	 * Saves the level to the public directory,
	 * under the .plumberreloaded directory in .sol files.
	 */
	private void saveLevel () {
		// Builds the .plumberreloaded directory under external storage; a failure to create it is
		// only printed.
		File root = new File (Environment.getExternalStorageDirectory().getAbsoluteFile() +
				"/.plumberreloaded");
		try {
			if (!root.exists()) {
				root.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The file is named after level.moves, so levels with the same moves value share one file.
		File solutionFile = new File (root, level.moves + ".sol");
		try {
			solutionFile.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();

		}

		try{
			// Opened in append mode, so each save adds another level string to the end of the file
			// instead of replacing it.
			FileWriter fw = new FileWriter(solutionFile, true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(level.toLevelString());
			bw.close();
			fw.close();
			Log.d("plumber", level.toLevelString());
			Toast.makeText(context, "Saved", Toast.LENGTH_LONG).show();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
		  e.printStackTrace();
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}

	}


}//class
