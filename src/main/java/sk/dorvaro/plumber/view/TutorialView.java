/*
 * Draws a tutorial puzzle board on a SurfaceView and turns finger drags into colored paths that
 * join two elements of the same type. A DrawingThread is started from surfaceChanged. On each
 * frame it calls onDraw and the HUD drawing methods, advances the sprites and posts win, retry or
 * game-over events to the handler, which opens dialogs on the owning TutorialActivity. Touches
 * build a Vector of Element cells. When a drag reaches a cell next to a matching element and every
 * step moves one row or column, commitPath writes the path into level.pipes and level.solution.
 * The UI thread and the drawing thread share level, path, the flags and drawing, and the tutorial
 * pauses itself by clearing drawing while a dialog is shown.
 */
package sk.dorvaro.plumber.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Vector;

import sk.dorvaro.plumber.AboutActivity;
import sk.dorvaro.plumber.TutorialActivity;
import sk.dorvaro.plumber.R;
import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumber.helper.elements.AnimatedSprite;
import sk.dorvaro.plumber.helper.elements.Element;
import sk.dorvaro.plumber.helper.level.Level;

/**
 * Provides tutorial level drawing and touch handling.
 */
public class TutorialView extends SurfaceView implements
		SensorEventListener, SurfaceHolder.Callback {

	/**
	 * Android vibration patterns alternate off and on times in milliseconds, so the short one
	 * waits 10 ms and vibrates 100 ms. The short one is used for selections and completed paths,
	 * the alarm one for a shake.
	 */
	private static final long[] shortVibratePattern = new long[] { 10, 100 };
	private static final long[] alarmVibratePattern = new long[] { 10, 200,
			100, 100 };

	private static final int STATE_NONE = 0;
	private static final int STATE_PRIMARY = 1;
	private static final int STATE_SECONDARY = 2;
	private static final int STATE_TERTIARY = 3;

	/**
	 * Indexed by level.moves in updateLayout, so with this single entry only a moves value of 0 is
	 * in range.
	 */
	private static final int[] backgroundIds = { R.drawable.background0 };

	/**
	 * Compared against the sum of squared accelerometer axes, not the magnitude. The constructor
	 * overwrites it with 200 + 50 times the shake preference, so a preference of 2 gives 300. It
	 * is static, so the last view constructed sets it for all.
	 */
	private static double shakeThreshold = 250.0;
	/**
	 * Static and shared, so onSensorChanged swaps its pattern only around a single notify call and
	 * then restores the short one.
	 */
	private static Notification vibrateNotification = new Notification();

	/**
	 * Cast to TutorialActivity throughout, so the view must be created by that activity.
	 */
	Context context;
	/**
	 * Must be set through setLevel before the surface is first sized, because updateLayout reads
	 * its rows, columns and moves.
	 */
	public Level level;

	/* Stopwatch */
	public int minutes;
	/**
	 * Countdown shown by drawTimer. When updateLayout runs without a new level, a value of -1 in
	 * either field is replaced by a fresh start of 2^moves minutes or 0 seconds.
	 */
	public int seconds;
	/**
	 * The icon and text positions of each HUD group are computed in layoutHud from controlAreaTop
	 * and the icon sizes.
	 */
	Bitmap timerIcon;
	float timerIconX;
	float timerIconY;
	float timerTextX;
	float timerTextY;

	/* Retries */
	public int retries;
	Bitmap retriesIcon;
	float retriesIconX;
	float retriesIconY;
	float retriesTextX;
	float retriesTextY;
	/* Score */
	public int score;
	Bitmap scoreIcon;
	float scoreIconX;
	float scoreIconY;
	float scoreTextX;
	float scoreTextY;
	/* Level */
	public int levelNumber;
	Bitmap levelIcon;
	float levelIconX;
	float levelIconY;
	float levelTextX;
	float levelTextY;
	/* Exit */
	float exitButtonX;
	float exitButtonY;
	Bitmap exitBitmap;

	private SensorManager sensorManager;

	private Bitmap spriteBitmap4;
	private Bitmap spriteBitmap1;
	private Bitmap spriteBitmap6;

	private Bitmap connectorBitmap4;
	private Bitmap connectorBitmap1;
	private Bitmap connectorBitmap6;
	/**
	 * Chosen per call in drawPiece by color. An unknown color keeps whatever bitmap the previous
	 * call left here.
	 */
	private Bitmap currentConnectorBitmap;
	private Bitmap currentPieceBitmap;
	private Bitmap pipeFlowOverlay;
	private Bitmap pipeEmptyOverlay;

	AnimatedSprite sprite4;
	AnimatedSprite sprite1;
	AnimatedSprite sprite6;

	/**
	 * Static matrix reset at the start of every drawPiece, then rotated about the bitmap centre
	 * and translated onto the cell.
	 */
	private static Matrix spriteMatrix = new Matrix();

	/**
	 * Cells of the path being drawn, holding raw Element objects. The first entry is the touched
	 * element and later entries are cells under the finger. onDraw reads it inside
	 * synchronized(path).
	 */
	private Vector path;
	/**
	 * Row and column, in that order, of the element where the current gesture started. It serves
	 * as the previous cell when testing for a connection.
	 */
	private int[] startCell;
	/**
	 * Left margin that centres the grid horizontally. It is capped at one cell width by
	 * updateLayout.
	 */
	private float gridOffsetX;
	private int cellSize;
	Paint paint;

	/**
	 * Y coordinate the HUD rows are placed above, set by updateLayout.
	 */
	private float controlAreaTop;
	private float touchDownX;
	private float touchDownY;
	private int surfaceWidth;
	private int surfaceHeight;
	private Bitmap background;

	/**
	 * Set once a drag has connected two elements, successfully or not. While it is set, further
	 * MOVE events are ignored until the next touch down.
	 */
	public boolean dragging = false;
	// Color resource id of the selected element type, R.color.none when nothing is selected
	private int selectedType;
	/**
	 * Replaced with a fresh thread on every surface size change.
	 */
	public DrawingThread drawingThread;

	/**
	 * Set when a gesture can neither start nor continue a path. MOVE events are then ignored until
	 * the next touch down.
	 */
	public boolean touchLocked = false;
	/**
	 * Keeps the drawing thread from posting the win or retry message more than once. updateLayout
	 * and resetLevel clear both flags.
	 */
	public boolean winSent = false;
	public boolean loseSent = false;
	/**
	 * exitEnabled shows the exit button and lets the completed dialog open. With solveEnabled
	 * false, the first committed path pauses the tutorial with the intro dialog. hintsEnabled
	 * without noDelay shows the repeat dialog after a failed move. highlightPaths draws the fixed
	 * hint rectangles in onDraw.
	 */
	public boolean exitEnabled = false;
	public boolean solveEnabled = false;
	public boolean hintsEnabled = false;
	public boolean timerStarted = false;
	public boolean noDelay = false;
	public boolean highlightPaths = false;

	/**
	 * Last clamped cell under the finger during a move.
	 */
	private int dragRow;
	private int dragCol;
	/**
	 * Type of the path committed while solveEnabled was false, or -1 before that. Touching that
	 * element again with hints off shows the info dialog.
	 */
	private int lastSolvedType;

	/**
	 * Shows the activity's dialogs for the events posted by the drawing thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the event: 0 for completed (only acted on when exitEnabled), 1 for
			// retry, 2 for game over and 3 for the exit dialog. The no-argument Handler runs these
			// on the looper of the thread that built the view.
			switch (msg.arg1) {
			case 0:
				if (exitEnabled) {
					((TutorialActivity) context).showCompletedDialog();
				}
				break;
			case 1:
				((TutorialActivity) context).showRetryDialog();
				break;
			case 2:
				((TutorialActivity) context).showGameOverDialog();
				break;
			case 3:
				AboutActivity.showExitDialog((TutorialActivity) context);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * TutorialView constructor.
	 * 
	 * @param context
	 *            {@link android.content.Context} for the class.
	 */
	public TutorialView(Context context) {
		super(context);
		this.context = context;
		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		// Registers this view for the surfaceCreated, surfaceChanged and surfaceDestroyed
		// callbacks below.
		holder.addCallback(this);

		paint = new Paint();
		paint.setColor(0xffcccccc);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeCap(Paint.Cap.SQUARE);

		selectedType = R.color.none;
		path = new Vector();
		startCell = new int[2];
		winSent = false;
		loseSent = false;

		// Restores the short pattern on the shared static notification in case another instance
		// left the alarm one set.
		vibrateNotification.vibrate = shortVibratePattern;
		// Defaults that updateLayout replaces once a level and surface size are known.
		minutes = 10;
		seconds = 0;
		retries = 3;
		lastSolvedType = -1;

		shakeThreshold = 200.0 + 50 * Prefs.getGameShakeValue(this.context);
		// Decoded at natural size. layoutHud positions with these sizes and then swaps in scaled
		// copies.
		timerIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.clock);
		retriesIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.lives);
		scoreIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.points);
		levelIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.levels_to_go);
		exitBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pause);
	}

	/** Used to notify the surface view that it has been resized. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Stored first because updateLayout scales the background to these fields, not to its
		// parameters.
		surfaceHeight = h;
		surfaceWidth = w;

		// Arguments are height first, then width.
		updateLayout(h, w, false);
		// updateLayout already ends with layoutHud, which positions items by the unscaled icons
		// and then scales them. This second call positions by the scaled icons.
		layoutHud();

		// Each size change starts a new drawing thread, after the one before it has stopped.
		if (drawingThread != null) {
			// Stops and joins the running thread so that two threads never draw on the same
			// holder.
			surfaceDestroyed(holder);
		}
		drawingThread = new DrawingThread(getHolder(), this);
		drawingThread.setRunning(true);
		// Frames start at once, since the thread only draws while drawing is true.
		drawingThread.drawing = true;
		drawingThread.start();
	}

	private void layoutHud() {
		// Text height is a 25th of the surface, so 800 px gives 32 px.
		paint.setTextSize(surfaceHeight / 25);

		// Retries and score sit about two icon heights above controlAreaTop, and level and timer
		// one icon height above it. For example, with a surface 800 px tall, controlAreaTop is 790
		// and a 44 px icon gives retriesIconY = 790 - 88 + 15.2 = 717.2. retriesTextY is 790 - 42
		// = 748, since 800/19 is 42 in integer division.
		retriesIconX = 15;
		retriesIconY = controlAreaTop - retriesIcon.getHeight() * 2
				+ retriesIcon.getHeight() / 2.9f;
		retriesTextX = retriesIconX + (int) (retriesIcon.getWidth() * 1.2);
		retriesTextY = controlAreaTop - surfaceHeight / 19;

		// Integer division happens first, so a width of 481 gives 96 * 2 = 192.
		scoreIconX = surfaceWidth / 5 * 2;
		scoreIconY = controlAreaTop - scoreIcon.getHeight() * 2
				+ scoreIcon.getHeight() / 2.9f;
		scoreTextX = scoreIconX + (int) (timerIcon.getWidth() * 1.2);
		scoreTextY = controlAreaTop - surfaceHeight / 19;

		levelIconX = 15;
		levelIconY = controlAreaTop - levelIcon.getHeight()
				+ levelIcon.getHeight() / 5.9f;
		levelTextX = levelIconX + (int) (levelIcon.getWidth() * 1.2);
		levelTextY = controlAreaTop - levelIcon.getHeight() / 5.9f;

		timerIconX = surfaceWidth / 5 * 2;
		timerIconY = controlAreaTop - timerIcon.getHeight()
				+ timerIcon.getHeight() / 5.9f;
		timerTextX = timerIconX + (int) (scoreIcon.getWidth() * 1.2);
		timerTextY = controlAreaTop - timerIcon.getHeight() / 5.9f;

		// The exit button is anchored at the bottom-right corner. onTouchEvent treats any touch
		// right of and below this point as a press.
		exitButtonX = surfaceWidth - exitBitmap.getWidth() - 5;
		exitButtonY = surfaceHeight - exitBitmap.getHeight() - 1;

		// Icons are replaced only after the positions above were computed from the previous icons'
		// sizes.
		timerIcon = GameView.loadScaledBitmap(context, R.drawable.clock, surfaceHeight / 18);
		retriesIcon = GameView.loadScaledBitmap(context, R.drawable.lives,
				surfaceHeight / 18);
		scoreIcon = GameView.loadScaledBitmap(context,
				R.drawable.points, surfaceHeight / 18);
		levelIcon = GameView.loadScaledBitmap(context,
				R.drawable.levels_to_go, surfaceHeight / 18);
		exitBitmap = GameView.loadScaledBitmap(context, R.drawable.pause,
				surfaceWidth / 6);
	}

	/** Recalculate object sizes and positions. */
	private void updateLayout(int h, int w, boolean newLevel) {
		// One eighth of the height, truncated, is kept for the controls. cellSize is the smaller
		// of height-per-row and width-per-column, so the grid fits both ways. With h=800, w=480, 7
		// rows and 6 columns, 700/7=100 and 480/6=80, so cells are 80 px.
		int boardHeight = h - (int) (h * 0.125);
		cellSize = (float) boardHeight / level.rows < (float) w / level.columns ? boardHeight / level.rows
				: w / level.columns;

		// Sprites and piece bitmaps are scaled to cellSize, so they must be loaded after it is
		// computed.
		int design = Prefs.getDesignId(context);

		sprite4 = createSprite(
				Prefs.getDesignAltValue(design, 4), R.drawable.orange_symbol);
		sprite1 = createSprite(
				Prefs.getDesignAltValue(design, 1), R.drawable.green_symbol);
		sprite6 = createSprite(
				Prefs.getDesignAltValue(design, 6), R.drawable.purple_symbol);
		spriteBitmap4 = loadBitmap(Prefs.getDesignValue(design, 4));
		spriteBitmap1 = loadBitmap(Prefs.getDesignValue(design, 1));
		spriteBitmap6 = loadBitmap(Prefs.getDesignValue(design, 6));

		connectorBitmap4 = loadBitmap(R.drawable.orange_round);
		connectorBitmap1 = loadBitmap(R.drawable.green_round);
		connectorBitmap6 = loadBitmap(R.drawable.purple_round);
		pipeFlowOverlay = loadBitmap(R.drawable.shadow_round);
		pipeEmptyOverlay = loadBitmap(R.drawable.shadow_straight);

		// HUD icons go back to natural size here, and layoutHud at the end positions and rescales
		// them.
		timerIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.clock);
		retriesIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.lives);
		scoreIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.points);
		exitBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pause);
		levelIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.levels_to_go);

		// Scaled to the stored surface size, so surfaceWidth and surfaceHeight must already be
		// set.
		background = BitmapFactory.decodeResource(getResources(),
				backgroundIds[level.moves]);
		background = Bitmap.createScaledBitmap(background, surfaceWidth, surfaceHeight, true);

		// Computed in integers from the view width. With 480 px and 4 columns of 80 the margin is
		// 80. With 3 columns it would be 120 and is capped to one cell, 80.
		gridOffsetX = (getWidth() - level.columns * cellSize) / 2;
		if (cellSize - gridOffsetX < 0)
			gridOffsetX = cellSize;
		winSent = false;
		loseSent = false;
		// A new level gets 2^moves minutes, so moves 0 gives one minute.
		if (newLevel) {
			minutes = (int) Math.pow(2, level.moves);
			seconds = 0;
		} else {
			minutes = minutes == -1 ? (int) Math.pow(2, level.moves) : minutes;
			seconds = seconds == -1 ? 0 : seconds;
		}
		// An 800 px surface gives 800 - 10 = 790.
		controlAreaTop = surfaceHeight - surfaceHeight / 80;
		Log.i("plumber", "controlAreaStart: " + controlAreaTop);
		layoutHud();
	}

	private Bitmap loadBitmap(int resource) {
		// Every board bitmap is scaled by cellSize, so this is only meaningful after updateLayout
		// has set it.
		return GameView.loadScaledBitmap(context, resource, cellSize);
	}

	private AnimatedSprite createSprite(int resource, int frameResource) {
		AnimatedSprite ret = new AnimatedSprite();
		// The element sprite and its frame bitmap are both cell-sized.
		ret.init(context, loadBitmap(resource), cellSize, cellSize,
				loadBitmap(frameResource));
		return (ret);
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		boolean retry = true;
		// Clearing drawing ends the frame loop and clearing running ends the outer loop. The join
		// is retried until it completes without interruption.
		drawingThread.drawing = false;
		drawingThread.setRunning(false);
		while (retry) {
			try {
				drawingThread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
	}

	/**
	 * Called directly by the drawing thread with its locked canvas, not through view invalidation.
	 * The layers go background, hints, grid, control panel, elements, the path in progress and
	 * then committed pipes. The thread draws the HUD afterwards.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(0xffcccccc);
		/* Background */
		canvas.drawBitmap(background, 0, 0, paint);

		/* Path highlighting */
		if (highlightPaths) {
			// The hint rectangles use fixed cell coordinates, for example columns 0 to 3 of row 0
			// for the first color, and do not read the level.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(context.getResources().getColor(
					R.color.hint_first));
			canvas.drawRoundRect(new RectF(0 + gridOffsetX, 0,
					gridOffsetX + cellSize * 3, cellSize), 10, 10, paint);
			canvas.drawRoundRect(new RectF(gridOffsetX, cellSize,
					gridOffsetX + cellSize, cellSize * 4), 10, 10, paint);
			paint.setColor(context.getResources().getColor(
					R.color.hint_third));
			canvas.drawRoundRect(new RectF(gridOffsetX + cellSize * 3,
					cellSize, gridOffsetX + cellSize * 4, cellSize * 6), 10, 10,
					paint);
			canvas.drawRoundRect(new RectF(gridOffsetX, cellSize * 5,
					gridOffsetX + cellSize * 3, cellSize * 6), 10, 10, paint);
			paint.setColor(context.getResources().getColor(
					R.color.hint_second));
			canvas.drawRoundRect(new RectF(gridOffsetX + cellSize, cellSize * 2,
					gridOffsetX + cellSize * 3, cellSize * 3), 10, 10, paint);
			canvas.drawRoundRect(new RectF(gridOffsetX + cellSize * 2, cellSize * 3,
					gridOffsetX + cellSize * 3, cellSize * 5), 10, 10, paint);
		}
		/* Background grid */
		paint.setStrokeWidth(2);
		// drawGrid restores the paint color it found, so the color set below still applies
		// afterwards.
		drawGrid(canvas, level.rows, level.columns);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffcccccc);

		/* Control area */
		canvas.drawRoundRect(new RectF(0, surfaceHeight - surfaceHeight / 9,
				surfaceWidth, surfaceHeight), 10, 10, paint);
		// A translucent fill inset 3 px inside the outline covers the bottom ninth of the surface.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x55ffffff);
		canvas.drawRoundRect(new RectF(3, surfaceHeight - 3 - surfaceHeight / 9,
				surfaceWidth - 3, surfaceHeight - 3), 10, 10, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff000000);
		// Elements are drawn before the path and pipes, so pipe bitmaps lie over the element
		// sprites.
		drawElements(level.elements, canvas);
		// draw path in progress
		synchronized (path) {
			drawPath(path, canvas);
		}
		drawPieces(level.pipes, level.solution, canvas);

		paint.setStrokeWidth(7);
		// getColor throws for an id that is not a color resource, and the drawing thread ends on
		// any exception.
		paint.setColor(getResources().getColor(selectedType));

		paint.setColor(0xffcccccc);
	}

	/** Draw the grid lines. */
	private void drawGrid(Canvas canvas, int rowCount, int columnCount) {
		// The previous color is saved and restored so callers keep their paint color. The loops
		// include both ends, so 6 columns draw 7 vertical lines.
		int prevColor = paint.getColor();
		paint.setColor(0xff444444);
		for (int column = 0; column <= columnCount; column++) {
			canvas.drawLine(gridOffsetX + cellSize * column, 0, gridOffsetX
					+ cellSize * column, cellSize * rowCount, paint);
		}
		for (int row = 0; row <= rowCount; row++) {
			canvas.drawLine(0 + gridOffsetX, cellSize * row, cellSize
					* columnCount + gridOffsetX, cellSize * row, paint);
		}
		paint.setColor(prevColor);
	}

	/**
	 * Draw the animated sprite of an element on specified cell.
	 * @param x Top x coordinate of the cell.
	 * @param y Top y coordinate of the cell.
	 * @param type Element type.
	 * @param canvas Draw on this.
	 * @param back Passed on to the sprite's draw call.
	 */
	private void drawSprite(int x, int y, int type, Canvas canvas, boolean back) {
		// Maps color ids to the shared sprites: blue to sprite4, yellow to sprite1 and purple to
		// sprite6. Other types draw nothing. Each call moves the shared sprite to the given cell
		// before drawing.
		switch (type) {
		case R.color.blue:
			sprite4.positionX = x;
			sprite4.positionY = y;
			sprite4.draw(canvas, back);
			break;
		case R.color.yellow:
			sprite1.positionX = x;
			sprite1.positionY = y;
			sprite1.draw(canvas, back);
			break;
		case R.color.purple:
			sprite6.positionX = x;
			sprite6.positionY = y;
			sprite6.draw(canvas, back);
			break;
		default:
			break;
		}
	}

	/** Touch/hold/drag finger handler. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int col;
		int row;
		int prevCol;
		int prevRow;
		boolean isOngoing = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			/* Finger is down */
			touchDownX = event.getX();
			touchDownY = event.getY();

			/* Exit button */
			if (exitEnabled && touchDownX > exitButtonX
					&& touchDownY > exitButtonY) {
				// Stops the drawing loops before the activity finishes. The thread is not joined
				// here.
				if (drawingThread != null) {
					drawingThread.drawing = false;
					drawingThread.setRunning(false);
				}
				((TutorialActivity) context).finish();
				return true;
			}

			/* Check for colored cell */
			selectedType = cellTypeAt(touchDownX, touchDownY);

			// Every new touch clears the previous gesture's drag and lock state.
			dragging = false;
			touchLocked = false;
			// Not on an element, so the gesture may only resume the unfinished path by touching
			// its last cell. Otherwise it is locked.
			if (selectedType == R.color.none) {
				/* Touch down outside of the elements: resume the path if on its last cell */
				col = (int) (touchDownX - gridOffsetX) / cellSize;
				// The row ignores the grid offset because the grid starts at y=0. Clamping maps
				// touches outside the grid onto its edge cells.
				row = (int) touchDownY / cellSize;
				if (row >= level.rows)
					row = level.rows - 1;
				if (col >= level.columns)
					col = level.columns - 1;
				if (row < 0)
					row = 0;
				if (col < 0)
					col = 0;
				isOngoing = false;
				if (row <= level.rows && col <= level.columns) {
					if (path.size() > 0) {
						Element temp = (Element) path.lastElement();
						if (row == temp.row && col == temp.column) {
							selectedType = temp.type;
							isOngoing = true;
						}
					}
				}
				if (!isOngoing) {
					touchLocked = true;
				} else {
					touchLocked = false;
					// On resume, startCell still holds the element where the path began, so MOVE
					// keeps excluding that element from connections.
					break;
				}
			} else {
				// On an element: vibrate, then play sound 2 if this color is already done or sound
				// 1 otherwise.
				if (Prefs.isGameVibrate(context))
					((NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE))
							.notify(R.string.app_name,
									vibrateNotification);
				if (Prefs.isGameSound(context)) {
					if (level.isColorDone(selectedType)) {
						((TutorialActivity) context)
								.playSound(2);
					} else {
						((TutorialActivity) context)
								.playSound(1);
					}
				}
				// Clamped to the grid as cellTypeAt clamps the touch.
				startCell[0] = Math.max(0, Math.min(level.rows - 1, (int) touchDownY / cellSize));
				// The same clamping as cellTypeAt, so startCell is the cell of the element that
				// was found.
				startCell[1] = Math.max(0, Math.min(level.columns - 1, (int) (touchDownX - gridOffsetX) / cellSize));
				// Touching an element discards its committed pipes and done flag, so the color is
				// always redrawn from scratch.
				removePieceType(level.pipes, selectedType);
				path.clear();
				// The start entry is the element itself, with target -1 so it is never drawn as a
				// pipe.
				path.add(new Element(startCell[0], startCell[1], selectedType, -1));
				// teraz vysvetli co sa co deje
				if (!hintsEnabled
						&& lastSolvedType != -1 && selectedType == lastSolvedType) {
					((TutorialActivity) context).showInfoDialog();
					// Drawing pauses while the info dialog is shown.
					drawingThread.drawing = false;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			/* Finger still on screen */
			if (dragging || touchLocked) {
				break;
			}
			// A move counts only after 4 px on either axis. The reference then moves to this
			// point, so the next move is measured from here.
			float x = Math.abs(event.getX() - touchDownX);
			float y = Math.abs(event.getY() - touchDownY);
			if (x >= 4 || y >= 4) {
				// the minimum threshold has been achieved
				touchDownX = event.getX();
				touchDownY = event.getY();
				// Clamped to the grid like the touch-down cell.
				dragRow = (int) (touchDownY) / cellSize;
				dragCol = (int) (touchDownX - gridOffsetX) / cellSize;
				if (dragRow >= level.rows)
					dragRow = level.rows - 1;
				if (dragCol >= level.columns)
					dragCol = level.columns - 1;
				if (dragRow < 0)
					dragRow = 0;
				if (dragCol < 0)
					dragCol = 0;
				// Nothing happens while the finger stays in the start cell.
				if (dragCol != startCell[1] || dragRow != startCell[0]) {
					int type = selectedType;
					row = dragRow;
					col = dragCol;
					prevCol = startCell[1];
					prevRow = startCell[0];
					/* Finger dragged elsewhere - connecting */
					isOngoing = false;
					// A free cell next to a same-type element other than the start one completes
					// the path. The cell and that element are both appended. With the start at
					// (0,0), a partner at (0,2) and the finger at (0,1), this adds (0,1) and
					// (0,2). The start (0,0) is adjacent too but is skipped as the previous cell.
					// An element of another type on this cell breaks out with no connection.
					if (level.pipes[row][col] == 0) {
						for (Element element : level.elements) {
							if (element.type != type) {
								if (element.column == col && element.row == row) {
									// cell is taken by another element
									isOngoing = false;
									break;
								}
							} else {
								if (Math.abs(element.column - col)
										+ Math.abs(element.row - row) == 1) {
									if (element.column != prevCol
											|| element.row != prevRow) {
										isOngoing = true;
										// extend path
										path.add(new Element(row, col, type, -1));
										path.add(new Element(element.row,
												element.column, type, -1));
									}
								}
							}
						}
					}
					// Uses the raw event point, which cellTypeAt clamps to the grid.
					int newCellColor = cellTypeAt(event.getX(), event.getY());
					if (isOngoing) {
						// dragging
						dragging = true;
						// Fast moves can append cells that are not neighbours, and such a path is
						// rejected here rather than committed.
						if (isValidPath(path)) {
							// The committed cells now live only in level.pipes and level.solution,
							// so the in-progress path is emptied.
							commitPath(path, selectedType);
							path.clear();
							if (Prefs.isGameVibrate(context))
								((NotificationManager) context
										.getSystemService(Context.NOTIFICATION_SERVICE))
										.notify(R.string.app_name,
												vibrateNotification);
							if (Prefs.isGameSound(context))
								((TutorialActivity) context)
										.playSound(1);
							// Pause the game after the first piece
							if (!solveEnabled) {
								// The first completed path pauses drawing and shows the intro
								// dialog. Its type is remembered for the info dialog on the next
								// touch down.
								drawingThread.drawing = false;
								((TutorialActivity) context).showIntroDialog();
								lastSolvedType = selectedType;
							}
							selectedType = R.color.none;
						} else {
							// A rejected path is dropped. The pipes of this color were already
							// removed on touch down, so the color stays empty.
							if (!noDelay && hintsEnabled) {
								((TutorialActivity) context)
										.showRepeatDialog();
								// Stop drawing
								drawingThread.drawing = false;
							}
							path.clear();
						}
					} else if (newCellColor != R.color.none) {
						/* Finger dragged elsewhere - not connecting */
						selectedType = R.color.none;
						// Moving onto any element without connecting ends the gesture.
						touchLocked = true;
						if (!noDelay && hintsEnabled) {
							((TutorialActivity) context).showRepeatDialog();
							// Stop drawing
							drawingThread.drawing = false;
						}
					} else {
						/* Finger is moving over empty space */
						if (level.pipes[(int) (dragRow)][(int) (dragCol)] != 0
								&& level.pipes[(int) (dragRow)][(int) (dragCol)] != selectedType) {
							if (!noDelay && hintsEnabled) {
								((TutorialActivity) context)
										.showRepeatDialog();
								// Stop drawing
								drawingThread.drawing = false;
							}
							// A cell holding another color's pipe blocks the path for the rest of
							// the gesture.
							touchLocked = true;
						} else {
							/* Keep growing the path */
							if (path.size() != 0) {
								if (((Element) path.lastElement()).column != dragCol
										|| ((Element) path.lastElement()).row != dragRow) {
									// Only a change of cell appends an entry. Directions are then
									// recomputed for the whole path, because adding a cell can
									// turn the previous straight into a corner.
									path.add(new Element(dragRow, dragCol, selectedType, 0));
									computeDirections(path);
								}
							} else {
								path.add(new Element(dragRow, dragCol, selectedType, 0));
							}
						}
					}
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			/* Finger left the screen */
			if (!dragging && !noDelay && hintsEnabled) {
				((TutorialActivity) context).showRepeatDialog();
				// Stop drawing
				drawingThread.drawing = false;
			}
			// The path is kept after release, so a later touch on its last cell can resume it.
			selectedType = R.color.none;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Adds the given cell and the neighbouring element of the same type to the
	 * path if the cell is free and touches such an element.
	 */
	private boolean connectsToElement(int type, int row, int col, int prevRow, int prevCol) {
		boolean connected = false;
		if (level.pipes[row][col] == 0) {
			for (Element element : level.elements) {
				if (element.type == type) {
					if (Math.abs(element.column - col) + Math.abs(element.row - row) == 1
							&& (element.column != prevCol || element.row != prevRow)) {
						path.add(new Element(row, col, type, -1));
						path.add(new Element(element.row, element.column, type, -1));
						connected = true;
					}
				} else if (element.column == col && element.row == row) {
					return false;
				}
			}
		}
		return connected;
	}

	private void commitPath(Vector path, int type) {
        // Interior entries get their pipe type and direction code. The first and last entries are
        // the two elements, so only their solution cell is set to -1. A path (0,0),(0,1),(0,2)
        // writes a pipe only at (0,1). The color is then marked done.
        computeDirections(path);
        int i = 0; 
        for (Element element : (Vector<Element>) path) {
            if (i != 0 && i != (path.size()-1)) {
                level.pipes[element.row][element.column] = element.type;
                level.solution[element.row][element.column] = element.target; 
            } else {
                try {
                    level.solution[element.row][element.column] = -1;
                } catch(Exception ex) {}
            }
            i++;
        }
        level.setColorDone(type, true);
    }

	private void removePieceType(int[][] data, int type) {
		// Every row is scanned using the width of row 0, so the grid is treated as rectangular.
		// level.solution is left as it is, and drawPieces only reads it where pipes is nonzero.
		// The done flag is cleared even when no cell matched.
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < data[0].length; j++) {
				if (data[i][j] == type) {
					data[i][j] = 0;
				}
			}
		}
		level.setColorDone(type, false);
	}

	private static boolean isValidPath(Vector path) {
		// Each step may change the row or the column by at most one, but not both. (0,1) to (1,2)
		// and (0,1) to (0,3) both fail. A repeated cell passes, and paths with zero or one entry
		// pass.
		boolean passed = true;
		for (int i = 1; i < path.size(); i++) {
			int deltaX = Math.abs(((Element) path.get(i)).column - ((Element) path.get(i - 1)).column);
			int deltaY = Math.abs(((Element) path.get(i)).row - ((Element) path.get(i - 1)).row);
			if (deltaX > 1 || deltaY > 1) {
				passed = false;
				break;
			} else if (deltaX == 1 && deltaY == 1) {
				passed = false;
				break;
			}
		}
		return passed;
	}

	
	/**
	 * Return the type of the element at specified coordinates
	 * @param x Horizontal coordinate.
	 * @param y Vertical coordinate.
	 * @return Element type.
	 */
	private int cellTypeAt(float x, float y) {
		// Before the first layout the cell size is zero and the division below would fail, so the
		// exit dialog is shown instead.
		if (cellSize == 0) {
			AboutActivity.showExitDialog((TutorialActivity) context);
			return R.color.none;
		}
		// Because of clamping, a touch below the grid, such as in the control area, maps to the
		// last row and can select an element there. The first element found on the cell wins.
		int row = (int) y / cellSize;
		int col = (int) (x - gridOffsetX) / cellSize;
		if (row >= level.rows)
			row = level.rows - 1;
		if (col >= level.columns)
			col = level.columns - 1;
		if (row < 0)
			row = 0;
		if (col < 0)
			col = 0;
		if (row <= level.rows && col <= level.columns) {
			for (Element element : level.elements) {
				if (row == element.row && col == element.column) {
					return element.type;
				}
			}
		} else {
			return R.color.none;
		}
		return R.color.none;
	}

	/** Set game level */
	public final void setLevel(Level level) {
		// Only stores the level. Sizes and bitmaps for it are computed by the next updateLayout.
		this.level = level;
	}

	/**
	 * The path is cleared before the layout reads the new level. The score is set
	 * last, so updateLayout cannot overwrite it.
	 */
	private void startLevel(Level level, int score) {
		path.clear();
		setLevel(level);
		updateLayout(surfaceHeight, surfaceWidth, true);
		this.score = score;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Squared components are summed without a square root. Gravity alone is about 9.81² ≈ 96,
		// so the default of 250 needs about 15.8 m/s² in total. A shake clears all three colors.
		if (Prefs.isGameShake(context)) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				double x = event.values[SensorManager.DATA_X]
						* event.values[SensorManager.DATA_X];
				double y = event.values[SensorManager.DATA_Y]
						* event.values[SensorManager.DATA_Y];
				double z = event.values[SensorManager.DATA_Z]
						* event.values[SensorManager.DATA_Z];
				double totalAcceleration = x + y + z;

				if (totalAcceleration > shakeThreshold) {
					removePieceType(level.pipes, R.color.blue);
					removePieceType(level.pipes, R.color.yellow);
					removePieceType(level.pipes, R.color.purple);
					if (Prefs.isGameVibrate(context)) {
						// Uses the alarm pattern for this one notification, then puts the short
						// pattern back for later notifications.
						vibrateNotification.vibrate = alarmVibratePattern;
						((NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE))
								.notify(R.string.app_name,
										vibrateNotification);
						vibrateNotification.vibrate = shortVibratePattern;
					}
				}
			}
		}
	}

	private void drawExitButton(Canvas canvas) {
		// If drawing fails with a runtime error, such as from a recycled bitmap, the icon is
		// decoded again at natural size and drawn once more.
		if (exitEnabled) {
			try {
				canvas.drawBitmap(exitBitmap, exitButtonX, exitButtonY, paint);
			} catch (RuntimeException ex) {
				exitBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.pause);
				canvas.drawBitmap(exitBitmap, exitButtonX, exitButtonY, paint);
			}
		}
	}

	private String getLevelName() {
		return level.toSaveString();
	}

	public final void resetLevel() {
		// Clears every committed pipe, the three done flags and the in-progress path. It also
		// clears the win and lose flags so the drawing thread can report again. The timer and
		// retries are left as they are.
		removePieceType(level.pipes, R.color.blue);
		removePieceType(level.pipes, R.color.purple);
		removePieceType(level.pipes, R.color.yellow);
		level.colorsDone[0] = false;
		level.colorsDone[1] = false;
		level.colorsDone[2] = false;
		path.clear();
		winSent = false;
		loseSent = false;
	}

	public final void releaseResources() {
		// The thread's flags are cleared but it is not joined before the bitmaps are recycled.
		drawingThread.drawing = false;
		drawingThread.setRunning(false);

		background.recycle();
		spriteBitmap4.recycle();
		spriteBitmap1.recycle();
		spriteBitmap6.recycle();
		timerIcon.recycle();
		retriesIcon.recycle();
		scoreIcon.recycle();
		exitBitmap.recycle();

		sprite4 = null;
		sprite1 = null;
		sprite6 = null;
	}

	public final void registerSensors() {
		// Accelerometer events arrive at the UI rate. unregisterSensors relies on the manager
		// stored here, so it must follow this call.
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	public final void unregisterSensors() {
		sensorManager.unregisterListener(this);
	}

	private void drawPiece(int x, int y, int color, int value, Canvas canvas,
			boolean back) {
		// Only cells up to the last row are drawn, measured without the grid offset. A value of
		// -1, which marks element endpoints, draws nothing.
		if (x <= level.columns * cellSize
				&& y <= (level.rows - 1) * cellSize && value != -1) {
			spriteMatrix.reset();
			switch (color) {
			case R.color.blue:
				currentPieceBitmap = spriteBitmap4;
				currentConnectorBitmap = connectorBitmap4;
				break;
			case R.color.yellow:
				currentPieceBitmap = spriteBitmap1;
				currentConnectorBitmap = connectorBitmap1;
				break;
			case R.color.purple:
				currentPieceBitmap = spriteBitmap6;
				currentConnectorBitmap = connectorBitmap6;
				break;
			default:
				break;
			}
			boolean flows = false;
			// The direction codes come from computeDirections: 0 is a vertical straight (rotated
			// 90), 1 a horizontal straight and 2 to 5 corners rotated 0, 90, 270 and 180. Case 5
			// falls through to default, so it also counts as a corner. All rotations pivot on the
			// centre of a cell-sized bitmap.
			switch (value) {
			case 0: // rotate 90
				spriteMatrix.setRotate(90, spriteBitmap4.getWidth() / 2,
						spriteBitmap4.getHeight() / 2);
				break;
			case 1:
				break;
			case 2:
				flows = true;
				break;
			case 3: // rotate 90
				spriteMatrix.setRotate(90, spriteBitmap4.getWidth() / 2,
						spriteBitmap4.getHeight() / 2);
				flows = true;
				break;
			case 4: // rotate 270
				spriteMatrix.setRotate(270, spriteBitmap4.getWidth() / 2,
						spriteBitmap4.getHeight() / 2);
				flows = true;
				break;
			case 5: // rotate 180
				spriteMatrix.setRotate(180, spriteBitmap4.getWidth() / 2,
						spriteBitmap4.getHeight() / 2);
			default:
				flows = true;
				break;
			}
			// The back pass is offset by a fifteenth of the bitmap width to act as a shadow, 5 px
			// for a 75 px bitmap. The front pass removes that offset again.
			spriteMatrix.postTranslate(spriteBitmap4.getWidth() / 15 + x,
					spriteBitmap4.getWidth() / 15 + y);
			if (flows) {
				if (back) {
					canvas.drawBitmap(pipeFlowOverlay,
							spriteMatrix, paint);
				} else {
					// The translation is undone so that the connector or piece is drawn exactly on the
					// cell.
					spriteMatrix.postTranslate(-spriteBitmap4.getWidth() / 15,
							-spriteBitmap4.getWidth() / 15);
					canvas.drawBitmap(currentConnectorBitmap, spriteMatrix, paint);
				}
			} else {
				if (back) {
					canvas.drawBitmap(pipeEmptyOverlay,
							spriteMatrix, paint);
				} else {
					spriteMatrix.postTranslate(-spriteBitmap4.getWidth() / 15,
							-spriteBitmap4.getWidth() / 15);
					canvas.drawBitmap(currentPieceBitmap, spriteMatrix, paint);
				}
			}
		}
	}

	/**
	 * Two passes are used so that every overlay lies beneath every front bitmap. pipes holds pipe
	 * types and solution their direction codes.
	 */
	private void drawPieces(int pipes[][], int solution[][], Canvas canvas) {
		for (int t = 0; t < pipes.length; t++) {
			for (int i = 0; i < pipes[0].length; i++) {
				// Zero marks an empty cell. Column i is placed at gridOffsetX + i * cellSize and
				// row t at t * cellSize.
				if (pipes[t][i] != 0) {
					drawPiece((int) gridOffsetX + i * cellSize, t * cellSize,
							pipes[t][i], solution[t][i], canvas, true);
				}
			}
		}
		for (int t = 0; t < pipes.length; t++) {
			for (int i = 0; i < pipes[0].length; i++) {
				if (pipes[t][i] != 0) {
					drawPiece((int) gridOffsetX + i * cellSize, t * cellSize,
							pipes[t][i], solution[t][i], canvas, false);
				}
			}
		}
	}

	/** Draw animated elements */
	private void drawElements(Element[] elements, Canvas canvas) {
		// All back layers are drawn first and then all front layers, so no sprite's back layer
		// covers another sprite.
		for (Element element : elements) {
			drawSprite(element.column * cellSize + (int) gridOffsetX,
					element.row * cellSize, element.type, canvas, true);
		}
		for (Element element : elements) {
			drawSprite(element.column * cellSize + (int) gridOffsetX,
					element.row * cellSize, element.type, canvas, false);
		}
	}

	/** Render path */
	private void drawPath(Vector path, Canvas canvas) {
		int index = 0;
		for (Element element : (Vector<Element>) path) {
			// The start entry is the touched element and is not drawn as a pipe in this pass.
			if (index != 0) {
				drawPiece(element.column * cellSize + (int) gridOffsetX,
						element.row * cellSize, element.type,
						element.target, canvas, true);
			}
			index++;
		}
		for (Element element : (Vector<Element>) path) {
			if (index != 0) {
				drawPiece(element.column * cellSize + (int) gridOffsetX,
						element.row * cellSize, element.type,
						element.target, canvas, false);
			}
			index++;
		}
	}

	private static void computeDirections(Vector path) {
        // Each entry gets a code from the move into it and the move out of it, with rows growing
        // downward. 0 and 1 are vertical and horizontal straights. 2 joins top and left, 3 top and
        // right, 4 bottom and left, and 5 bottom and right. The first entry, the last entry's exit
        // and any repeated cell keep -1 or a straight code. For (2,1),(3,1),(3,2), the middle
        // entry enters from the top and leaves to the right, giving 3, and the last entry gets 1.
        int i = 0;
        for (Element element : (Vector<Element>) path) {
            element.target = -1;
            if (i != 0) {
                if (element.row == ((Vector<Element>)path).get(i-1).row && element.column == ((Vector<Element>)path).get(i-1).column) {
                    // repeated cell
                    i++;
                    continue;
                }
                int deltaRow = element.row - ((Vector<Element>)path).get(i-1).row;
                int deltaColumn = element.column - ((Vector<Element>)path).get(i-1).column;
                if (deltaRow > 0) {
                    element.target = 0;
                    if (i+1 < path.size()) {
                        if (element.column - ((Vector<Element>)path).get(i+1).column < 0) {
                            element.target = 3;
                        } else if (element.column - ((Vector<Element>)path).get(i+1).column > 0) {
                            element.target = 2;
                        }
                    }
                } else if (deltaRow < 0) {
                    element.target = 0;
                    if (i+1 < path.size()) {
                        if (element.column - ((Vector<Element>)path).get(i+1).column < 0) {
                            element.target = 5;
                        } else if (element.column - ((Vector<Element>)path).get(i+1).column > 0) {
                            element.target = 4;
                        }
                    }
                } else {
                    element.target = 1;
                    if (deltaColumn > 0) {
                        if (i+1 < path.size()) {
                            if (element.row - ((Vector<Element>)path).get(i+1).row < 0) {
                                element.target = 4;
                            } else if (element.row - ((Vector<Element>)path).get(i+1).row > 0) {
                                element.target = 2;
                            }
                        }
                    } else if (deltaColumn < 0) {
                        if (i+1 < path.size()) {
                            if (element.row - ((Vector<Element>)path).get(i+1).row < 0) {
                                element.target = 5;
                            } else if (element.row - ((Vector<Element>)path).get(i+1).row > 0) {
                                element.target = 3;
                            }
                        }
                    }
                }
            }
            i++;
        }
    }

	/** Draw the time counter on screen. */
	private void drawTimer(Canvas canvas) {
		// The text is drawn twice: a black shadow offset by 2 px, then the text in light red when
		// under 30 seconds remain in the last minute, or white otherwise.
		canvas.drawBitmap(timerIcon, timerIconX, timerIconY, paint);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xff000000);
		canvas.drawText(formatTime(), timerTextX + 2, timerTextY + 2, paint);
		if (minutes == 0 && seconds < 30) {
			paint.setColor(0xffff9f9f);
		} else {
			paint.setColor(0xffffffff);
		}
		canvas.drawText(formatTime(), timerTextX, timerTextY, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffffffff);
	}

	final String formatTime() {
		// Each field is padded to two digits, so 5 minutes 7 seconds shows as "05:07".
		return (minutes < 10 ? "0" + minutes : "" + minutes) + ":"
				+ (seconds < 10 ? "0" + seconds : "" + seconds);

	}

	private void drawScore(Canvas canvas) {
		// Uses the same shadow technique as drawTimer and leaves the paint in stroke style for the
		// next drawing call.
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xff000000);
		canvas.drawText("" + score, scoreTextX + 2,
				scoreTextY + 2, paint);
		paint.setColor(0xffffffff);
		canvas.drawBitmap(scoreIcon, scoreIconX, scoreIconY, paint);
		canvas.drawText("" + score, scoreTextX, scoreTextY,
				paint);
		paint.setStyle(Paint.Style.STROKE);
	}

	private void drawRetries(Canvas canvas) {
		// Same shadowed layout as drawScore, using the retries count.
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xff000000);
		canvas.drawText("" + retries, retriesTextX + 2,
				retriesTextY + 2, paint);
		paint.setColor(0xffffffff);
		canvas.drawBitmap(retriesIcon, retriesIconX, retriesIconY, paint);
		canvas.drawText("" + retries, retriesTextX, retriesTextY, paint);
		paint.setStyle(Paint.Style.STROKE);
	}

	private void drawLevelNumber(Canvas canvas) {
		// Same shadowed layout as drawScore, using levelNumber.
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xff000000);
		canvas.drawText("" + levelNumber, levelTextX + 2, levelTextY + 2,
				paint);
		paint.setColor(0xffffffff);
		canvas.drawBitmap(levelIcon, levelIconX, levelIconY, paint);
		canvas.drawText("" + levelNumber, levelTextX, levelTextY, paint);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Selects the type of the path if the given point lies on the path's last
	 * cell.
	 */
	private boolean resumeIfLastCell(float xpos, float ypos) {
		int row = (int) ypos / cellSize;
		int col = (int) (xpos - gridOffsetX) / cellSize;
		if (row >= level.rows)
			row = level.rows - 1;
		if (col >= level.columns)
			col = level.columns - 1;
		if (row < 0)
			row = 0;
		if (col < 0)
			col = 0;
		boolean isOngoing = false;
		if (row <= level.rows && col <= level.columns) {
			if (path.size() > 0) {
				Element temp = (Element) path.lastElement();
				if (row == temp.row && col == temp.column) {
					selectedType = temp.type;
					isOngoing = true;
				}
			}
		}
		return (isOngoing);
	}

	/**
	 * Thread synchronizing the rendering and tutorial game logic.
	 */
	public class DrawingThread extends Thread {

		/**
		 * Time of the current frame, passed to the sprites and to the activity's timer.
		 */
		private long lastFrameTime;
		/** Indicates thread state. */
		private volatile boolean running = false;
		/** Enables or disables drawing of frames. */
		public volatile boolean drawing = false;

		private SurfaceHolder holder;
		private TutorialView view;

		public DrawingThread(SurfaceHolder holder, TutorialView gamePanel) {
			this.holder = holder;
			this.view = gamePanel;
		}

		public final void setRunning(boolean run) {
			running = run;
		}

		@Override
		public void run() {
			Canvas c;
			// While drawing is false the outer loop idles in 25 ms sleeps. Clearing running ends
			// it after the current pause.
			while (running) {
				while (drawing) {
					lastFrameTime = System.currentTimeMillis();
					c = null;
					try {
						// The canvas is always posted in the finally block, even when drawing
						// throws.
						c = holder.lockCanvas(null);
						synchronized (holder) {
							view.onDraw(c);
							// Sprites advance after the board is drawn, so the change appears in
							// the next frame.
							sprite4.update(lastFrameTime);
							sprite1.update(lastFrameTime);
							sprite6.update(lastFrameTime);
							view.drawTimer(c);
							view.drawRetries(c);
							view.drawScore(c);
							view.drawExitButton(c);
							view.drawLevelNumber(c);

							// Completion is reported once per level and reaches the handler 10 ms
							// later on its own thread.
							if (!winSent && level.isSolved()) {
								winSent = true;
								Message msg = Message.obtain();
								msg.arg1 = 0;
								handler.sendMessageDelayed(msg, 10);
							}

							// A paused timer reports a retry once and stops drawing. Otherwise,
							// running out of time reports game over and stops drawing. In all
							// other cases the activity timer advances to this frame's time.
							if (((TutorialActivity) context).timerPaused && !loseSent) {
								loseSent = true;
								Message msg = Message.obtain();
								msg.arg1 = 1;
								handler.sendMessageDelayed(msg, 10);
								drawing = false;
							} else if (((TutorialActivity) context).timeUp) {
								Message msg = Message.obtain();
								msg.arg1 = 2;
								handler.sendMessageDelayed(msg, 10);
								drawing = false;
							} else {
								((TutorialActivity) context).updateTimer(lastFrameTime);
							}

							// pause between frames
							try {
								// The pause happens while the canvas is still locked, so each
								// frame is posted only after it. This caps the rate below 40
								// frames per second.
								Thread.sleep(25);
							} catch (InterruptedException e) {
							}
						}
					} catch (Exception e) {
						// a drawing error ends the thread
						return;
					} finally {
						// do this in a finally so that if an exception is thrown
						// during the above, we don't leave the Surface in an
						// inconsistent state
						if (c != null) {
							holder.unlockCanvasAndPost(c);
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
}
