/*
 * Renders a coloured pipe-joining puzzle on a SurfaceView and turns touches into pipe paths: each
 * colour has two end cells, and the player drags from one end to its twin to lay a pipe.
 * setupLayout sizes the grid from the level's rows and columns and loads every bitmap at that cell
 * size, and drawScene paints the background, grid, end sprites, the path in progress, the
 * committed pipes and a bottom score panel. touchDown starts a path in moveHistory, dragTo grows
 * it cell by cell, and once addPath reaches the twin end, commitPath writes the pipe into
 * level.pipes and level.solution. A DrawingThread is started when the surface is created and
 * joined when it is destroyed, and moveHistory is locked whenever the touch methods or drawScene
 * use it. level must be assigned before the surface is laid out, because setupLayout reads its
 * rows, columns and moves.
 */
package sk.dorvaro.plumberadfree.view.surfaceview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Iterator;
import java.util.Vector;

import sk.dorvaro.plumber.R;
import sk.dorvaro.plumber.AboutActivity;
import sk.dorvaro.plumber.helper.Constants;
import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumber.helper.elements.AnimatedSprite;
import sk.dorvaro.plumber.helper.elements.Element;
import sk.dorvaro.plumber.helper.level.Level;
import sk.dorvaro.plumberadfree.view.thread.DrawingThread;

public abstract class CommonSurfaceView extends SurfaceView implements SensorEventListener {
	/**
	 * Shape codes kept in Element.target and level.solution; computePathDirections also yields 4
	 * and 5, and setTileRotation turns each code into a straight or round bitmap plus a rotation.
	 */
	protected static final int SHAPE_VERTICAL = 0;
	protected static final int SHAPE_HORIZONTAL = 1;
	protected static final int SHAPE_ELBOW = 2;
	protected static final int SHAPE_ELBOW_90 = 3;

	/**
	 * Indexed by level.moves in setupLayout, so moves must lie between 0 and 5.
	 */
	private static final int[] BACKGROUND_IDS = { R.drawable.background0, R.drawable.background1, R.drawable.background2,
			R.drawable.background3, R.drawable.background4, R.drawable.background5 };
	/**
	 * Static, so every instance shares one matrix; drawTile resets it before each tile.
	 */
	protected static Matrix rotationMatrix = new Matrix();

	/**
	 * Vibrator patterns in milliseconds, {delay, on} and {delay, on, off, on}, always played with
	 * repeat -1 so they run once.
	 */
	protected final static long[] VIBRATE_SHORT = { 10, 100 };
	protected final static long[] VIBRATE_SHAKE = { 10, 200, 100, 100 };
	/**
	 * Limit on the squared acceleration magnitude; init replaces it with 200 plus 50 times the
	 * shake preference, so a preference of 2 gives 300, and being static the last view built sets
	 * it for all.
	 */
	private static double shakeThreshold = 250;
	protected float levelsToGoTextX, levelsToGoTextY, levelsToGoIconX, levelsToGoIconY;
	protected float bottomPanelY;
	protected float viewHeight;
	protected float viewWidth;
	protected int gridRowsHint;
	protected int gridColsHint;
	protected float touchOffsetX, touchOffsetY;
	protected int cellHint;
	protected int marginHint;
	protected float topMargin;
	/**
	 * Counters drawn in the score panel; setupLayout keeps timeMinutes and timeSeconds unless they
	 * hold -1, in which case it starts the clock from the level's moves.
	 */
	public int timeMinutes, timeSeconds, pointsCount, livesCount, levelsToGoCount;
	protected Bitmap backgroundBitmap, currentStraightBitmap, currentRoundBitmap, shadowRoundBitmap;
	protected Rect srcRect, dstRect;
	/**
	 * Row and column of the end cell where the current path began; dragTo ignores moves that stay
	 * on it and passes it to addPath as the cell the path came from.
	 */
	protected int[] selectedCell;
	protected int touchedIndex;
	protected Vibrator vibrator;
	private Bitmap clockIcon, livesIcon, pointsIcon, levelsIcon;
	private SensorManager sensorManager;
	protected Bitmap shadowStraightBitmap;
	protected AnimatedSprite redSprite, greenSprite, blueSprite, yellowSprite, purpleSprite, blackSprite,
			orangeSprite;

	protected Bitmap redBitmap,
			greenBitmap,
			blueBitmap,
			blackBitmap,
			orangeBitmap,
			yellowBitmap,
			purpleBitmap;

	protected Bitmap redRoundBitmap,
			greenRoundBitmap,
			blueRoundBitmap,
			blackRoundBitmap,
			orangeRoundBitmap,
			yellowRoundBitmap,
			purpleRoundBitmap;

	protected Bitmap pauseIcon, playIcon;
	protected float gridOffsetX;
	protected Context context;
	protected DrawingThread drawingThread;
	protected SurfaceHolder surfaceHolder;

	protected Paint paint;
	public Level level;
	/**
	 * The path being drawn, as Elements whose first entry is the starting end; touchDown, dragTo
	 * and drawScene all synchronize on this Vector while using it.
	 */
	protected Vector moveHistory;
	/**
	 * Colour resource of the path being drawn, or R.color.none when no end is held.
	 */
	protected int pickedColor, cellSize;
	protected float pointsTextX, pointsTextY, pointsIconX, pointsIconY, livesTextX, livesTextY, livesIconX,
			livesIconY;
	protected float timeTextX, timeTextY, timeIconX, timeIconY, pauseX, pauseY;
	public boolean isGameOver = false, isLevelDone = false, isTouchActive = false, isDragging = false;
	/** Set once setupLayout has run: the drawing thread starts before it does. */
	protected volatile boolean laidOut;
	/** What a drag step did: nothing to tell, joined the twin end, or failed (broken or blocked). */
	protected static final int DRAG_ON = 0, DRAG_JOINED = 1, DRAG_FAILED = 2;
	/**
	 * Position of the last touch dragTo acted on; later moves of under 4 pixels on both axes are
	 * ignored.
	 */
	private float lastTouchX, lastTouchY;
	/**
	 * Once set, every dragTo call does nothing until the next touchDown.
	 */
	private boolean dragRejected;

	/**
	 * All three constructors finish in init, so each view gets the same setup whatever the
	 * inflation path.
	 */
	public CommonSurfaceView(Context context) {
		super(context);
		init(context);
	}

	public CommonSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * do initialization
	 * @param context
	 */
	private void init(Context context) {
		// A DrawingThread exists from the start so pauseDrawing and resumeDrawing have a target
		// before any surface exists; surfaceCreated swaps in a fresh one.
		this.context = context;
		drawingThread = new DrawingThread(this);
		surfaceHolder = getHolder();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// With a shake preference of 1 the limit is 250, the same as the default.
		shakeThreshold = 200 + (50 * Prefs.getGameShakeValue(context));
		moveHistory = new Vector();
		selectedCell = new int[2];
		isGameOver = false;
		isLevelDone = false;
		pickedColor = R.color.none;
		touchedIndex = -1;

		// Subclass hook that runs after the fields above are set but before any layout, so
		// cellSize is still 0 and no bitmap is loaded yet.
		onSetup();

		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The join is retried until it completes, so the surface is not released while the
				// thread can still draw on it.
				drawingThread.setRunning(false);
				while (true) {
					try {
						drawingThread.join();
						break;
					} catch (InterruptedException e) {
					}
				}
			}

			public void surfaceCreated(SurfaceHolder holder) {
				// A Thread cannot be started twice, so each new surface gets a new drawing thread.
				drawingThread = new DrawingThread(CommonSurfaceView.this);
				drawingThread.setRunning(true);
				drawingThread.start();
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
				// Runs on every size change and reloads every bitmap; laidOut is set only after
				// layout has finished.
				setupLayout(w, h);
				laidOut = true;
			}
		});
	}

	/**
	 * Computes the cell size and grid offset, loads and scales every bitmap to them, and places
	 * the score panel items; level must already be set.
	 */
	protected final void setupLayout(int width, int height) {
		paint = new Paint();
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(5);
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setTextSize(height / 13);

		int h = height;
		// The score panel takes an eighth of the height away from the grid.
		if (hasScorePanel()) {
			h -= (int) (height * 0.125);
		}

		// The smaller of the per-row and per-column sizes is used so the grid fits both ways: at
		// 720 by 1280 with the panel, h is 1120, and a 5 by 5 level gives 224 against 144, so
		// cellSize is 144.
		cellSize = ((float) h / (float) level.rows < (float) width / (float) level.columns) ? h / level.rows : width
				/ level.columns;

		// An odd size is raised by one, so 143 becomes 144.
		if (cellSize % 2 == 1) {
			cellSize++;
		}

		// Centres the grid horizontally: 7 columns of 100 on a 720-wide view leave an offset of
		// 10.
		gridOffsetX = (getWidth() - level.columns * cellSize) / 2;

		// The number of moves chooses the background; srcRect covers the whole bitmap and dstRect
		// the whole view.
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), BACKGROUND_IDS[level.moves]);
		srcRect = new Rect(0, 0, backgroundBitmap.getWidth() - 1, backgroundBitmap.getHeight() - 1);
		dstRect = new Rect(0, 0, width - 1, height - 1);

		// Each colour's sprite gets its animation frames and its symbol, both scaled to one cell;
		// the TILE_IMAGES_ALT indices follow the same colour order as TILE_IMAGES below.
		redSprite = createSprite(context, Constants.TILE_IMAGES_ALT[0], R.drawable.red_symbol, 4, cellSize);
		greenSprite = createSprite(context, Constants.TILE_IMAGES_ALT[1], R.drawable.green_symbol, 5, cellSize);
		blueSprite = createSprite(context, Constants.TILE_IMAGES_ALT[2], R.drawable.blue_symbol, 6, cellSize);
		yellowSprite = createSprite(context, Constants.TILE_IMAGES_ALT[5], R.drawable.yellow_symbol, 7, cellSize);
		purpleSprite = createSprite(context, Constants.TILE_IMAGES_ALT[6], R.drawable.purple_symbol, 8, cellSize);
		blackSprite = createSprite(context, Constants.TILE_IMAGES_ALT[3], R.drawable.black_symbol, 9, cellSize);
		orangeSprite = createSprite(context, Constants.TILE_IMAGES_ALT[4], R.drawable.orange_symbol, 10, cellSize);

		// These must load after cellSize is known, since every cell bitmap is scaled to it.
		redBitmap = loadCellBitmap(Constants.TILE_IMAGES[0]);
		greenBitmap = loadCellBitmap(Constants.TILE_IMAGES[1]);
		blueBitmap = loadCellBitmap(Constants.TILE_IMAGES[2]);
		blackBitmap = loadCellBitmap(Constants.TILE_IMAGES[3]);
		orangeBitmap = loadCellBitmap(Constants.TILE_IMAGES[4]);
		yellowBitmap = loadCellBitmap(Constants.TILE_IMAGES[5]);
		purpleBitmap = loadCellBitmap(Constants.TILE_IMAGES[6]);

		redRoundBitmap = loadCellBitmap(R.drawable.red_round);
		greenRoundBitmap = loadCellBitmap(R.drawable.green_round);
		blueRoundBitmap = loadCellBitmap(R.drawable.blue_round);
		blackRoundBitmap = loadCellBitmap(R.drawable.black_round);
		orangeRoundBitmap = loadCellBitmap(R.drawable.orange_round);
		yellowRoundBitmap = loadCellBitmap(R.drawable.yellow_round);
		purpleRoundBitmap = loadCellBitmap(R.drawable.purple_round);
		shadowRoundBitmap = loadCellBitmap(R.drawable.shadow_round);
		shadowStraightBitmap = loadCellBitmap(R.drawable.shadow_straight);

		// Panel icons are square, a fifteenth of the view height, so 85 pixels on a 1280-high
		// view.
		clockIcon = loadScaledBitmap(context, R.drawable.clock, height / 15);
		livesIcon = loadScaledBitmap(context, R.drawable.lives, height / 15);
		pointsIcon = loadScaledBitmap(context, R.drawable.points, height / 15);
		levelsIcon = loadScaledBitmap(context, R.drawable.levels_to_go, height / 15);
		pauseIcon = loadScaledBitmap(context, R.drawable.pause, height / 15);
		playIcon = loadScaledBitmap(context, R.drawable.play, height / 15);

		topMargin = height - (height / 80);
		// The panel fills the bottom ninth: on a 1280-high view bottomPanelY is 1280 - 142 = 1138.
		bottomPanelY = height - (height / 9);
		viewHeight = height;
		viewWidth = width;

		paint.setTextSize(height / 13);
		livesIconX = 15;
		// Centres the icons vertically in the panel: (1280 - 1138 - 85) / 2 is 28.5, so the icons
		// sit at 1166.5.
		livesIconY = bottomPanelY + ((height - bottomPanelY - clockIcon.getHeight()) / 2);
		// Text starts 1.2 icon widths right of its icon, so 15 + 102 = 117 for 85-pixel icons,
		// with the baseline 3 pixels above the icon's bottom edge.
		livesTextX = livesIconX + (int) (livesIcon.getWidth() * 1.2);
		livesTextY = livesIconY + clockIcon.getHeight() - 3;

		// The panel is split into sixths: lives at 0, levels at 1, time at 2, points at 3.5, and
		// pause three icon widths from the right edge.
		timeIconX = 15 + 2 * (width / 6);
		timeIconY = livesIconY;
		timeTextX = timeIconX + (int) (clockIcon.getWidth() * 1.2);
		timeTextY = livesTextY;

		levelsToGoIconX = 15 + (width / 6);
		levelsToGoIconY = livesIconY;
		levelsToGoTextX = levelsToGoIconX + (int) (levelsIcon.getWidth() * 1.2);
		levelsToGoTextY = livesTextY;

		// On a 720-wide view a sixth is 120, so time sits at 255, levels at 135, points at 435 and
		// pause at 720 - 255 - 15 = 450.
		pointsIconX = 15 + 3.5f * (width / 6);
		pointsIconY = livesIconY;
		pointsTextX = pointsIconX + (int) (pointsIcon.getWidth() * 1.2);
		pointsTextY = livesTextY;

		pauseX = width - 3 * pauseIcon.getWidth() - 15;
		pauseY = livesIconY;

		// With timeMinutes at -1 the clock starts at 2 to the power of moves minutes, so 3 moves
		// gives 8:00.
		timeMinutes = (timeMinutes != -1) ? timeMinutes : (int) Math.pow(2, level.moves);
		timeSeconds = (timeSeconds != -1) ? timeSeconds : 0;
	}

	/**
	 * Repeats the panel placement of setupLayout without reloading bitmaps, so paint and the icons
	 * must already exist.
	 */
	private void updateDimensions(int width, int height) {
		topMargin = height - (height / 80);
		bottomPanelY = height - (height / 9);
		viewHeight = height;
		viewWidth = width;

		paint.setTextSize(height / 13);
		livesIconX = 15;
		livesIconY = bottomPanelY + ((height - bottomPanelY - clockIcon.getHeight()) / 2);
		livesTextX = livesIconX + (int) (livesIcon.getWidth() * 1.2);
		livesTextY = livesIconY + clockIcon.getHeight() - 3;

		timeIconX = 15 + 2 * (width / 6);
		timeIconY = livesIconY;
		timeTextX = timeIconX + (int) (clockIcon.getWidth() * 1.2);
		timeTextY = livesTextY;

		levelsToGoIconX = 15 + (width / 6);
		levelsToGoIconY = livesIconY;
		levelsToGoTextX = levelsToGoIconX + (int) (levelsIcon.getWidth() * 1.2);
		levelsToGoTextY = livesTextY;

		pointsIconX = 15 + 3.5f * (width / 6);
		pointsIconY = livesIconY;
		pointsTextX = pointsIconX + (int) (pointsIcon.getWidth() * 1.2);
		pointsTextY = livesTextY;

		pauseX = width - 3 * pauseIcon.getWidth() - 15;
		pauseY = livesIconY;

		timeMinutes = (timeMinutes != -1) ? timeMinutes : (int) Math.pow(2, level.moves);
		timeSeconds = (timeSeconds != -1) ? timeSeconds : 0;
	}

	/**
	 * Takes height before width, the reverse of setupLayout, and redoes only the paint, cell size
	 * and grid offset.
	 */
	private void updateCellSize(int height, int width) {
		paint = new Paint();
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(5);
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setTextSize(height / 13);

		int h = height;
		if (hasScorePanel()) {
			h -= (int) (height * 0.125);
		}

		cellSize = ((float) h / (float) level.rows < (float) width / (float) level.columns) ? h / level.rows : width
				/ level.columns;

		if (cellSize % 2 == 1) {
			cellSize++;
		}

		gridOffsetX = (getWidth() - level.columns * cellSize) / 2;
	}

	/**
	 * Builds one colour's AnimatedSprite from its frame strip and symbol, each scaled to a
	 * cellSize square.
	 */
	private static AnimatedSprite createSprite(Context context, int framesId, int symbolId, int spriteIndex,
			int cellSize) {
		AnimatedSprite sprite = new AnimatedSprite();
		sprite.init(context, loadScaledBitmap(context, framesId, cellSize), cellSize, cellSize,
				loadScaledBitmap(context, symbolId, cellSize));
		return sprite;
	}

	private Bitmap loadCellBitmap(int resourceId) {
		return loadScaledBitmap(context, resourceId, cellSize);
	}

	/**
	 * Decodes the resource and stretches it to a size by size square, whatever its aspect ratio.
	 */
	public static Bitmap loadScaledBitmap(Context context, int resourceId, int size) {
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resourceId), size,
				size, true);
	}

	private void setLevel(Level level) {
		this.level = level;
	}

	/**
	 * The first list entry is always skipped. shadow selects shadow drawing.
	 */
	protected final void drawElements(Vector list, Canvas canvas, boolean shadow) {
		int counter = 0;
		Iterator iterator;
		if (shadow) {
			for (iterator = list.iterator(); iterator.hasNext(); counter++) {
				Element element = (Element) iterator.next();
				if (counter != 0) {
					drawTile(element.column * cellSize + (int) gridOffsetX, element.row * cellSize, element.type,
							element.target, canvas, true);
				}
			}
		} else {
			for (iterator = list.iterator(); iterator.hasNext(); counter++) {
				Element element = (Element) iterator.next();
				if (counter != 0) {
					drawTile(element.column * cellSize + (int) gridOffsetX, element.row * cellSize, element.type,
							element.target, canvas, false);
				}
			}
		}
	}

	/**
	 * types[i][j] is the colour at row i, column j, and 0 means an empty cell that is skipped;
	 * types[0] sets the width, so the array must be rectangular and have at least one row.
	 */
	protected final void drawBoard(int[][] types, int[][] targets, Canvas canvas, boolean isShadow) {
		if (isShadow) {
			for (int i = 0; i < types.length; i++) {
				for (int j = 0; j < types[0].length; j++) {
					if (types[i][j] != 0) {
						drawTile((int) gridOffsetX + j * cellSize, i * cellSize, types[i][j],
								targets[i][j], canvas, true);
					}
				}
			}
		} else {
			for (int i = 0; i < types.length; i++) {
				for (int j = 0; j < types[0].length; j++) {
					if (types[i][j] != 0) {
						drawTile((int) gridOffsetX + j * cellSize, i * cellSize, types[i][j],
								targets[i][j], canvas, false);
					}

				}
			}
		}
	}

	private void drawTile(int x, int y, int type, int target, Canvas canvas,
			boolean isShadow) {
		// Tiles starting beyond the right or bottom edge of the grid are not drawn.
		if (x > level.columns * cellSize + gridOffsetX || y > (level.rows - 1) * cellSize) {
			return;
		}
		// A target of -1 marks a path endpoint, so nothing is drawn over the sprite there. A type
		// matching no case leaves the current bitmaps from the previous call.
		if (target != -1) {
			rotationMatrix.reset();
			switch (type) {
			case R.color.black:
				currentStraightBitmap = blackBitmap;
				currentRoundBitmap = blackRoundBitmap;
				break;
			case R.color.blue:
				currentStraightBitmap = blueBitmap;
				currentRoundBitmap = blueRoundBitmap;
				break;
			case R.color.green:
				currentStraightBitmap = greenBitmap;
				currentRoundBitmap = greenRoundBitmap;
				break;
			case R.color.orange:
				currentStraightBitmap = orangeBitmap;
				currentRoundBitmap = orangeRoundBitmap;
				break;
			case R.color.purple:
				currentStraightBitmap = purpleBitmap;
				currentRoundBitmap = purpleRoundBitmap;
				break;
			case R.color.red:
				currentStraightBitmap = redBitmap;
				currentRoundBitmap = redRoundBitmap;
				break;
			case R.color.yellow:
				currentStraightBitmap = yellowBitmap;
				currentRoundBitmap = yellowRoundBitmap;
				break;
			}

			// The rotation is set before the translation so the bitmap turns about its own centre
			// and is then moved into the cell.
			boolean round = setTileRotation(target);

			// Shadows sit a fifteenth of a cell down and right, 9 pixels at a cellSize of 144,
			// while the coloured tile undoes the shift and lands on the cell itself; blueBitmap
			// stands in for every cell bitmap since all share cellSize.
			rotationMatrix.postTranslate(x + blueBitmap.getWidth() / 15, y + blueBitmap.getWidth() / 15);
			if (round) {
				if (isShadow) {
					canvas.drawBitmap(shadowRoundBitmap, rotationMatrix, paint);
				} else {
					rotationMatrix.postTranslate(-(blueBitmap.getWidth() / 15), -(blueBitmap.getWidth() / 15));
					canvas.drawBitmap(currentRoundBitmap, rotationMatrix, paint);
				}
			} else {
				if (isShadow) {
					canvas.drawBitmap(shadowStraightBitmap, rotationMatrix, paint);
				} else {
					rotationMatrix.postTranslate(-(blueBitmap.getWidth() / 15), -(blueBitmap.getWidth() / 15));
					canvas.drawBitmap(currentStraightBitmap, rotationMatrix, paint);
				}
			}
		}
	}

	/**
	 * Draws columns + 1 vertical and rows + 1 horizontal lines in white, then restores the paint's
	 * earlier colour.
	 */
	protected final void drawGridLines(Canvas canvas, int rows, int columns) {
		int prevColor = paint.getColor();
		paint.setColor(Color.WHITE);

		for (int col = 0; col <= columns; col++) {
			canvas.drawLine(gridOffsetX + (cellSize * col), 0, gridOffsetX + (cellSize * col), cellSize * rows, paint);
		}
		for (int row = 0; row <= rows; row++) {
			canvas.drawLine(0 + gridOffsetX, cellSize * row, (cellSize * columns) + gridOffsetX, cellSize * row, paint);
		}

		paint.setColor(prevColor);
	}

	/**
	 * Draws the sprite of every end in the level, shadowed or not.
	 */
	protected final void drawElementArray(Element elements[], Canvas canvas, boolean shadow) {
		if (shadow) {
			for (int i = 0; i < elements.length; i++) {
				Element nextElement = elements[i];
				drawSprite(nextElement.column * cellSize + (int) gridOffsetX, nextElement.row * cellSize, nextElement.type, canvas,
						true);
			}
		} else {
			for (int i = 0; i < elements.length; i++) {
				Element nextElement = elements[i];
				drawSprite(nextElement.column * cellSize + (int) gridOffsetX, nextElement.row * cellSize, nextElement.type, canvas,
						false);
			}
		}
	}

	/**
	 * One sprite serves each colour, so its position is overwritten before every draw and both
	 * ends of a colour reuse it in turn; a colour with no case draws nothing.
	 */
	private void drawSprite(int x, int y, int color, Canvas canvas, boolean shadow) {
		switch (color) {
		case R.color.red:
			redSprite.positionX = x;
			redSprite.positionY = y;
			redSprite.draw(canvas, shadow);
			break;

		case R.color.blue:
			blueSprite.positionX = x;
			blueSprite.positionY = y;
			blueSprite.draw(canvas, shadow);
			break;

		case R.color.black:
			blackSprite.positionX = x;
			blackSprite.positionY = y;
			blackSprite.draw(canvas, shadow);
			break;

		case R.color.green:
			greenSprite.positionX = x;
			greenSprite.positionY = y;
			greenSprite.draw(canvas, shadow);
			break;

		case R.color.orange:
			orangeSprite.positionX = x;
			orangeSprite.positionY = y;
			orangeSprite.draw(canvas, shadow);
			break;

		case R.color.purple:
			purpleSprite.positionX = x;
			purpleSprite.positionY = y;
			purpleSprite.draw(canvas, shadow);
			break;

		case R.color.yellow:
			yellowSprite.positionX = x;
			yellowSprite.positionY = y;
			yellowSprite.draw(canvas, shadow);
			break;
		}
	}

	/**
	 * Advances all seven sprite animations with the same time value.
	 */
	protected final void updateSprites(long time) {
		redSprite.update(time);
		greenSprite.update(time);
		blackSprite.update(time);
		blueSprite.update(time);
		yellowSprite.update(time);
		purpleSprite.update(time);
		orangeSprite.update(time);
	}

	/**
	 * cellSize is still 0 until surfaceChanged has run layout. In that case the exit dialog is shown
	 * over the view's activity.
	 */
	protected final int findColorAt(float x, float y) {
		if (cellSize == 0) {
			AboutActivity.showExitDialog((Activity) context);
			return R.color.none;
		}

		// The cell is clamped to the grid, so a touch below it maps to the last row: y of 2000
		// with cellSize 144 gives row 13, clamped to 4 on a 5-row level.
		int row = (int) y / cellSize;
		int col = (int) (x - gridOffsetX) / cellSize;

		if (row >= level.rows) {
			row = level.rows - 1;
		}
		if (col >= level.columns) {
			col = level.columns - 1;
		}
		if (row < 0) {
			row = 0;
		}
		if (col < 0) {
			col = 0;
		}
		if (row > level.rows || col > level.columns) {
			return R.color.none;
		}

		// Returns the colour of whichever end occupies that cell, by a linear scan of the level's
		// ends.
		for (Element element : level.elements) {
			if (row == element.row && col == element.column) {
				return element.type;
			}
		}

		return R.color.none;
	}

	/**
	 * Zeroes every cell of the colour and marks it not done; level.solution keeps its values, but
	 * drawBoard skips cells whose type is 0.
	 */
	protected final void removeColor(int[][] types, int color) {
		for (int i = 0; i < types.length; i++) {
			for (int j = 0; j < types[0].length; j++) {
				if (types[i][j] == color) {
					types[i][j] = 0;
				}
			}
		}
		level.setColorDone(color, false);
	}

	/**
	 * Clamps the touch to the grid as findColorAt does, and returns true only when it lands on the
	 * last cell of a non-empty path, in which case it also picks up that cell's colour.
	 */
	protected final boolean checkTouchedElement(float x, float y) {
		int row = (int) y / cellSize;
		int col = (int) (x - gridOffsetX) / cellSize;

		if (row >= level.rows) {
			row = level.rows - 1;
		}
		if (col >= level.columns) {
			col = level.columns - 1;
		}
		if (row < 0) {
			row = 0;
		}
		if (col < 0) {
			col = 0;
		}

		if (row > level.rows || col > level.columns || moveHistory.size() <= 0) {
			return false;
		}
		Element element = (Element) moveHistory.lastElement();
		if (row == element.row && col == element.column) {
			pickedColor = element.type;
			return true;
		}
		return false;
	}

	/**
	 * Returns false at once if the cell already holds a pipe or another colour's end; when a
	 * same-colour end other than the start is one orthogonal step away, appends the cell and that
	 * end with target -1 and returns true. From a start at (0,0) with the twin at (2,1), reaching
	 * (1,1) appends (1,1) and (2,1).
	 */
	protected final boolean addPath(int color, int row, int col, int fromRow,
			int fromCol) {
		boolean good = false;
		if (level.pipes[row][col] != 0) {
			return good;
		}
		Element elements[] = this.level.elements;
		for (int i = 0; i < elements.length; i++) {
			Element element = elements[i];
			if (element.type == color) {
				if (Math.abs(element.column - col) + Math.abs(element.row - row) == 1
						&& (element.column != fromCol || element.row != fromRow)) {
					moveHistory.add(new Element(row, col, color, -1));
					moveHistory.add(new Element(element.row, element.column, color, -1));
					good = true;
				}
			} else if (element.column == col && element.row == row) {
				return false;
			}
		}

		return good;
	}

	/**
	 * Each step must move at most one in each axis and not both, so (0,0) to (1,1) fails while
	 * repeating a cell passes.
	 */
	protected static boolean isContinuous(Vector path) {
		for (int i = 1; i < path.size(); i++) {
			int deltaColumn = Math.abs(((Element) path.get(i)).column - ((Element) path.get(i - 1)).column);
			int deltaRow = Math.abs(((Element) path.get(i)).row - ((Element) path.get(i - 1)).row);
			if (deltaColumn > 1 || deltaRow > 1) {
				return false;
			}
			if (deltaColumn == 1 && deltaRow == 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Orients the path, then marks its first and last cells, the two ends, as -1 in level.solution
	 * while every inner cell gets its colour in level.pipes and its shape in level.solution; any
	 * exception from the end writes is ignored.
	 */
	protected final void commitPath(Vector points, int color) {
		computePathDirections(points);

		int index = 0;
		for (Iterator pointsIterator = points.iterator(); pointsIterator.hasNext(); index++) {
			Element point = (Element) pointsIterator.next();
			if (index == 0 || index == points.size() - 1) {
				try {
					level.solution[point.row][point.column] = -1;
				} catch (Exception ex) {
				}
			} else {
				level.pipes[point.row][point.column] = point.type;
				level.solution[point.row][point.column] = point.target;
			}
		}
		this.level.setColorDone(color, true);
	}

	/**
	 * Assigns every element of the path the pipe orientation used by setTileRotation.
	 */
	protected static void computePathDirections(final Vector path) {
		// The first element keeps -1, and each later one is oriented by the step that reached it
		// and the step that leaves it; the last element has no next, so it stays straight.
		int index = 0;
		for (Iterator iterator = path.iterator(); iterator.hasNext();) {
			Element element = (Element) iterator.next();
			element.target = -1;
			if (index != 0) {
				// a repeated cell gets no orientation
				if (element.row == ((Element) path.get(index - 1)).row
						&& element.column == ((Element) path.get(index - 1)).column) {
					index++;
					continue;
				}
				int deltaRow = element.row - ((Element) path.get(index - 1)).row;
				int deltaColumn = element.column - ((Element) path.get(index - 1)).column;
				// Coming down: next to the right gives 3, to the left 2. Going up: right gives 5,
				// left 4. So (0,0), (1,0), (1,1) makes (1,0) a 3 and (1,1) a straight 1.
				if (deltaRow > 0) {
					element.target = SHAPE_VERTICAL;
					if (index + 1 < path.size()) {
						int turn = element.column - ((Element) path.get(index + 1)).column;
						if (turn < 0) {
							element.target = SHAPE_ELBOW_90;
						} else if (turn > 0) {
							element.target = SHAPE_ELBOW;
						}
					}
				} else if (deltaRow < 0) {
					element.target = SHAPE_VERTICAL;
					if (index + 1 < path.size()) {
						int turn = element.column - ((Element) path.get(index + 1)).column;
						if (turn < 0) {
							element.target = 5;
						} else if (turn > 0) {
							element.target = 4;
						}
					}
				} else {
					// Going right: next below gives 4, above 2. Going left: below gives 5, above
					// 3.
					element.target = SHAPE_HORIZONTAL;
					if (deltaColumn > 0) {
						if (index + 1 < path.size()) {
							int turn = element.row - ((Element) path.get(index + 1)).row;
							if (turn < 0) {
								element.target = 4;
							} else if (turn > 0) {
								element.target = SHAPE_ELBOW;
							}
						}
					} else if (deltaColumn < 0 && index + 1 < path.size()) {
						int turn = element.row - ((Element) path.get(index + 1)).row;
						if (turn < 0) {
							element.target = 5;
						} else if (turn > 0) {
							element.target = 3;
						}
					}
				}
			}
			index++;
		}
	}

	/**
	 * Registers this view for accelerometer events at the UI rate; "sensor" is the value of
	 * Context.SENSOR_SERVICE.
	 */
	public final void startSensor() {
		sensorManager = (SensorManager) context.getSystemService("sensor");
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	public final void stopSensor() {
		// startSensor creates sensorManager; a game that finished at its start never ran it.
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}
	
	/**
	 * Acts on the current drawing thread, which surfaceCreated replaces each time a surface
	 * appears.
	 */
	public final void pauseDrawing() {
		this.drawingThread.setActive(false);
	}
	
	public final void resumeDrawing() {
		this.drawingThread.setActive(true);
	}

	/**
	 * Clears the committed pipes of all seven colours, marking each not done, and drops the path
	 * in progress; the timer and counters are left as they are.
	 */
	public final void resetBoard() {
		removeColor(level.pipes, R.color.blue);
		removeColor(level.pipes, R.color.yellow);
		removeColor(level.pipes, R.color.purple);
		removeColor(level.pipes, R.color.red);
		removeColor(level.pipes, R.color.green);
		removeColor(level.pipes, R.color.black);
		removeColor(level.pipes, R.color.orange);
		moveHistory.clear();
		isGameOver = false;
		isLevelDone = false;
	}

	public final void releaseResources()
	{
		// Only the thread's run flag is cleared here; after recycling, every bitmap must be
		// reloaded by setupLayout before drawing again.
		drawingThread.setRunning(false);
		redBitmap.recycle();
		greenBitmap.recycle();
		blueBitmap.recycle();
		blackBitmap.recycle();
		orangeBitmap.recycle();
		yellowBitmap.recycle();
		purpleBitmap.recycle();
		clockIcon.recycle();
		livesIcon.recycle();
		pointsIcon.recycle();
		pauseIcon.recycle();
		playIcon.recycle();
		backgroundBitmap.recycle();
		
		/* clean up these objects as well */
		redSprite = null;
		greenSprite = null;
		blueSprite = null;
		yellowSprite = null;
		purpleSprite = null;
		blackSprite = null;
		orangeSprite = null;
		
        /* cleanup shape bitmaps */
		redRoundBitmap.recycle();
		greenRoundBitmap.recycle();
		blueRoundBitmap.recycle();
		blackRoundBitmap.recycle();
		orangeRoundBitmap.recycle();
		yellowRoundBitmap.recycle();
		purpleRoundBitmap.recycle();
	}
	
	/**
	 * Sets the clock to 2 to the power of moves minutes, from 1 minute at 0 moves to 32 at 5.
	 */
	private void resetTimer() {
		timeMinutes = (int) Math.pow(2, level.moves);
		timeSeconds = 0;
	}

	/**
	 * Pads each part to two digits, so 8 minutes and 5 seconds give 08:05; 100 or more prints
	 * every digit.
	 */
	private String formatTime() {
		String minutes = timeMinutes < 10 ? ("0" + timeMinutes) : ("" + timeMinutes);
		String seconds = timeSeconds < 10 ? ("0" + timeSeconds) : ("" + timeSeconds);
		return minutes + ":" + seconds;
	}

	/**
	 * Draws a black copy 2 pixels down and right as a shadow, then the time in white, or light red
	 * once under 30 seconds remain; it leaves the paint in STROKE style with stroke width 1.
	 */
	protected final void drawTimer(Canvas canvas) {
		canvas.drawBitmap(clockIcon, timeIconX, timeIconY, paint);

		paint.setStrokeWidth(1);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawText(formatTime(), timeTextX + 2, timeTextY + 2, paint);

		if (timeMinutes == 0 && timeSeconds < 30) {
			paint.setColor(0xFFFF9F9F);
		} else {
			paint.setColor(Color.WHITE);
		}
		canvas.drawText(formatTime(), timeTextX, timeTextY, paint);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.WHITE);
	}

	/**
	 * Same shadow-then-text scheme as the timer, with the icon drawn between the two texts.
	 */
	protected final void drawLives(Canvas canvas) {
		paint.setStrokeWidth(1);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawText("" + livesCount, livesTextX + 2, livesTextY + 2, paint);
		paint.setColor(Color.WHITE);
		canvas.drawBitmap(livesIcon, livesIconX, livesIconY, paint);
		canvas.drawText("" + livesCount, livesTextX, livesTextY, paint);
		paint.setStyle(Style.STROKE);
	}

	protected final void drawPoints(Canvas canvas) {
		paint.setStrokeWidth(1);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawText("" + pointsCount, pointsTextX + 2, pointsTextY + 2, paint);
		paint.setColor(Color.WHITE);
		canvas.drawBitmap(pointsIcon, pointsIconX, pointsIconY, paint);
		canvas.drawText("" + pointsCount, pointsTextX, pointsTextY, paint);
		paint.setStyle(Style.STROKE);
	}

	/**
	 * Drawing a recycled bitmap raises a RuntimeException, and in that case the pause icon is
	 * decoded again at its resource size and drawn.
	 */
	protected void drawPause(Canvas canvas) {
		try {
			canvas.drawBitmap(pauseIcon, pauseX, pauseY, paint);
		} catch (RuntimeException ex) {
			pauseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.pause);
			canvas.drawBitmap(pauseIcon, pauseX, pauseY, paint);
		}
	}

	protected final void drawLevelsToGo(Canvas canvas) {
		paint.setStrokeWidth(1);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawText("" + levelsToGoCount, levelsToGoTextX + 2, levelsToGoTextY + 2, paint);
		paint.setColor(Color.WHITE);
		canvas.drawBitmap(levelsIcon, levelsToGoIconX, levelsToGoIconY, paint);
		canvas.drawText("" + levelsToGoCount, levelsToGoTextX, levelsToGoTextY, paint);
		paint.setStyle(Style.STROKE);
	}

	/**
	 * Subclasses supply each frame; drawScene is the shared sequence they can build it from.
	 */
	public abstract void drawFrame(Canvas canvas);

	/** Draws the board, its ends, the path being drawn, the pipes and the score panel. */
	protected final void drawScene(Canvas canvas, long time) {
		// Each layer draws its shadows first, so a colour never falls under a later shadow, and
		// the path is locked while it is read because touch handling changes it.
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
		updateSprites(time);
	}

	/**
	 * A finger down on an end starts a new path there and clears that colour's pipe; on the last
	 * cell of the path it continues the path. Returns 1 for an end, 2 for an end whose colour was
	 * joined, 0 for the path's last cell and -1 when the drag draws nothing.
	 */
	protected final int touchDown(float x, float y) {
		lastTouchX = x;
		lastTouchY = y;
		// A new touch clears the previous drag's state.
		isDragging = false;
		dragRejected = false;
		pickedColor = findColorAt(x, y);
		if (pickedColor == R.color.none) {
			// With no end under the finger, only the path's last cell lets the drag continue;
			// anything else makes dragTo ignore the whole gesture.
			dragRejected = !checkTouchedElement(x, y);
			return dragRejected ? -1 : 0;
		}
		// 2 tells the caller that a colour already joined is being redrawn.
		int picked = level.isColorDone(pickedColor) ? 2 : 1;
		if (Prefs.isGameVibrate(context)) {
			vibrator.vibrate(VIBRATE_SHORT, -1);
		}
		// Clamped to the grid as findColorAt clamps the touch.
		selectedCell[0] = Math.max(0, Math.min(level.rows - 1, (int) y / cellSize));
		selectedCell[1] = Math.max(0, Math.min(level.columns - 1, (int) (x - gridOffsetX) / cellSize));
		// The colour's committed pipe is removed and the path restarts with this end as its only
		// entry.
		removeColor(level.pipes, pickedColor);
		synchronized (moveHistory) {
			moveHistory.clear();
			moveHistory.add(new Element(selectedCell[0], selectedCell[1], pickedColor, -1));
		}
		return picked;
	}

	/**
	 * Moves the path to the cell under the finger: next to the twin end it joins the pair, on
	 * another end or another colour's pipe it stops, on a free cell it grows.
	 */
	protected final int dragTo(float x, float y) {
		// After addPath succeeds, isDragging blocks the rest of the gesture until the next
		// touchDown.
		if (isDragging || dragRejected || (Math.abs(x - lastTouchX) < 4 && Math.abs(y - lastTouchY) < 4)) {
			return DRAG_ON;
		}
		lastTouchX = x;
		lastTouchY = y;
		// The touch is clamped to the grid; staying on the start cell changes nothing.
		int row = Math.max(0, Math.min(level.rows - 1, (int) y / cellSize));
		int col = Math.max(0, Math.min(level.columns - 1, (int) (x - gridOffsetX) / cellSize));
		if (row == selectedCell[0] && col == selectedCell[1]) {
			return DRAG_ON;
		}
		synchronized (moveHistory) {
			// When the twin end is reached, the path is committed only if every step in it is
			// orthogonal; a finger that jumped from (0,0) to (1,1) fails. Either way the history
			// is emptied.
			if (addPath(pickedColor, row, col, selectedCell[0], selectedCell[1])) {
				isDragging = true;
				boolean joined = isContinuous(moveHistory);
				if (joined) {
					commitPath(moveHistory, pickedColor);
					if (Prefs.isGameVibrate(context)) {
						vibrator.vibrate(VIBRATE_SHORT, -1);
					}
				}
				moveHistory.clear();
				return joined ? DRAG_JOINED : DRAG_FAILED;
			}
			// Touching any end, including the start once left, or another colour's pipe stops the
			// gesture and drops the colour.
			if (findColorAt(x, y) != R.color.none
					|| (level.pipes[row][col] != 0 && level.pipes[row][col] != pickedColor)) {
				pickedColor = R.color.none;
				dragRejected = true;
				return DRAG_FAILED;
			}
			// A cell is appended only if it differs from the last one, and the whole path is
			// re-oriented so the previous cell bends toward the new one; computePathDirections
			// overwrites the SHAPE_VERTICAL set here.
			if (moveHistory.isEmpty()) {
				moveHistory.add(new Element(row, col, pickedColor, SHAPE_VERTICAL));
			} else {
				Element last = (Element) moveHistory.lastElement();
				if (last.row != row || last.column != col) {
					moveHistory.add(new Element(row, col, pickedColor, SHAPE_VERTICAL));
					computePathDirections(moveHistory);
				}
			}
		}
		return DRAG_ON;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (Prefs.isGameShake(context)) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Squared magnitude in (m/s²)²: gravity alone is about 96, so a limit of 250 needs
				// roughly 15.8 m/s² in total.
				double accel = (double) (event.values[0] * event.values[0]) + event.values[1] * event.values[1]
						+ event.values[2] * event.values[2];
				if (accel > shakeThreshold) {
					// A shake clears every colour's pipe and vibrates with VIBRATE_SHAKE; the path
					// in progress is left alone.
					removeColor(level.pipes, R.color.blue);
					removeColor(level.pipes, R.color.yellow);
					removeColor(level.pipes, R.color.purple);
					removeColor(level.pipes, R.color.red);
					removeColor(level.pipes, R.color.green);
					removeColor(level.pipes, R.color.black);
					removeColor(level.pipes, R.color.orange);
					vibrator.vibrate(VIBRATE_SHAKE, -1);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Hook run from init before the surface callbacks are added.
	 */
	public void onSetup() {
	}

	/**
	 * Subclasses return false to give the grid the full height instead of reserving a panel.
	 */
	public boolean hasScorePanel() {
		return true;
	}

	public void onReset() {
	}

	/**
	 * Returns true when the round bitmap is to be drawn, false for the straight one. SHAPE_HORIZONTAL
	 * draws the straight bitmap unrotated and SHAPE_VERTICAL turns it 90 degrees. setRotate replaces the matrix, so the caller must reset it first for the
	 * unrotated cases to stay at identity.
	 */
	public boolean setTileRotation(int target) {
		boolean shapeFlag = false;

		// Elbow 2 stays unrotated and 3, 4 and 5 turn it 90, 270 and 180 degrees about the cell
		// centre; an unknown target falls through to straight and unrotated.
		switch (target) {
		case SHAPE_VERTICAL:
			rotationMatrix.setRotate(90, blueBitmap.getWidth() / 2, blueBitmap.getHeight() / 2);
			break;
		case SHAPE_HORIZONTAL:
			break;
		case SHAPE_ELBOW:
			shapeFlag = true;
			break;
		case SHAPE_ELBOW_90:
			rotationMatrix.setRotate(90, blueBitmap.getWidth() / 2, blueBitmap.getHeight() / 2);
			shapeFlag = true;
			break;
		case 4:
			rotationMatrix.setRotate(270, blueBitmap.getWidth() / 2, blueBitmap.getHeight() / 2);
			shapeFlag = true;
			break;
		case 5:
			rotationMatrix.setRotate(180, blueBitmap.getWidth() / 2, blueBitmap.getHeight() / 2);
			shapeFlag = true;
			break;
		}
		return shapeFlag;
	}
}
