/*
 * Renders a grid puzzle level on a SurfaceView: a scaled background, grid lines, a translucent
 * control strip, the level's elements as animated sprites, placed elements and the pipe board,
 * with a shadow pass before a body pass. The level must be set before the surface is sized,
 * because surfaceChanged derives the square cell size from its rows and columns, scales every tile
 * bitmap and sprite to that size, then starts a new DrawingThread. That thread locks the holder's
 * canvas, calls onDraw, advances the seven colour sprites and sleeps about 25 ms per frame. A
 * failure to obtain the canvas is handed to messageHandler, which runs on the thread that built
 * the view and opens the exit dialog. surfaceDestroyed stops and joins the thread, and
 * surfaceChanged also uses it to retire the old thread before starting another.
 */
package sk.dorvaro.plumber.view;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Vector;

import sk.dorvaro.plumber.AboutActivity;
import sk.dorvaro.plumber.GameActivity;
import sk.dorvaro.plumber.R;
import sk.dorvaro.plumber.helper.Prefs;
import sk.dorvaro.plumber.helper.elements.AnimatedSprite;
import sk.dorvaro.plumber.helper.elements.Element;
import sk.dorvaro.plumber.helper.level.Level;

/**
 * Registers itself as its own holder callback, so the surface lifecycle drives drawing; the board
 * is anchored at the top-left of the grid offset and a control strip occupies the bottom of the
 * surface.
 */
public class SolutionView extends SurfaceView implements
		SurfaceHolder.Callback 
{

	/**
	 * Frame loop with two flags: the outer loop lives while running is set, the inner loop draws
	 * only while active is set, and between them the thread idles in 25 ms sleeps; clearing both
	 * ends run().
	 */
	public class DrawingThread extends Thread 
	{
		/**
		 * Wall-clock milliseconds taken at the start of each frame and passed to every sprite's
		 * update, so all seven animations advance on the same clock.
		 */
		private long lastFrameTime;

		final SolutionView solutionView;

		/**
		 * Volatile because other threads clear it (surfaceDestroyed, releaseBitmaps) while this
		 * thread reads it in its loop condition.
		 */
		private volatile boolean running = false;

		public volatile boolean active = false;

		private SurfaceHolder surfaceHolder;

		private SolutionView view;

		/**
		 * surfaceChanged passes the same view for both solutionView and view; drawing goes through
		 * view and sprite updates through solutionView.
		 */
		public DrawingThread(SolutionView solutionView,
				SurfaceHolder surfaceHolder, SolutionView view) 
        {
			this.solutionView = solutionView;
			this.surfaceHolder = surfaceHolder;
			this.view = view;
		}

		public final void setRunning(boolean running) 
        {
			this.running = running;
		}

		public void run() 
        {
			while (this.running) 
            {
				while (this.active) 
                {
					this.lastFrameTime = System.currentTimeMillis();
					Canvas canvas = null;
					try {
						// Locks the whole surface; the finally block posts the canvas only when a
						// lock was actually obtained.
						canvas = this.surfaceHolder.lockCanvas(null);
						synchronized (this.surfaceHolder) 
                        {
							try 
                            {
								// onDraw is called directly on the locked canvas rather than
								// through view invalidation.
								this.view.onDraw(canvas);
								// Sprites advance after the frame is drawn, so the next frame
								// shows the new animation step.
								this.solutionView.pipeSprite0.update(this.lastFrameTime);
								this.solutionView.pipeSprite1.update(this.lastFrameTime);
								this.solutionView.pipeSprite2.update(this.lastFrameTime);
								this.solutionView.pipeSprite3.update(this.lastFrameTime);
								this.solutionView.pipeSprite4.update(this.lastFrameTime);
								this.solutionView.pipeSprite5.update(this.lastFrameTime);
								this.solutionView.pipeSprite6.update(this.lastFrameTime);
							} 
                            catch (Exception e) 
                            {
								// Any failure while drawing or updating clears both flags, so the
								// loops end once this frame has been posted.
								e.printStackTrace();
								this.active = false;
								this.running = false;
							}
							try 
                            {
								// Sleeping while the holder monitor and the canvas lock are held
								// means each frame takes its draw time plus 25 ms before being
								// posted; for example, a 15 ms draw gives about 25 frames per
								// second.
								Thread.sleep(25L);
							} 
                            catch (InterruptedException e) 
                            { }
						}
					}
                    catch (Exception e) 
                    {
						// Reached when locking the canvas fails; arg1 3 makes the handler open the
						// exit dialog 50 ms later, and the return ends the thread after the
						// finally block has run.
						Message message = Message.obtain();
						message.arg1 = 3;
						SolutionView.this.messageHandler.sendMessageDelayed(message, 50L);
						return;
					}
                    finally {
						if (canvas != null) this.surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
				// Idle wait while running but not active, so the thread neither draws nor spins.
				try {
					Thread.sleep(25L);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Built without a looper, this Handler binds to the thread constructing the view, so these
	 * calls run there and not on the drawing thread. arg1 0 means level complete, 1 life lost, 2
	 * game over and 3 exit dialog; other values are ignored. Codes 0 to 2 need a GameActivity as
	 * context; 3 needs any Activity.
	 */
	Handler messageHandler = new Handler() 
    {
		public void handleMessage(Message msg) 
        {
			switch (msg.arg1) 
            {
			case 0:
				((GameActivity) context).onLevelComplete();
				break;
			case 1:
				((GameActivity) context).showLifeLost();
				break;
			case 2:
				((GameActivity) context).showGameOver();
				break;
			case 3:
				AboutActivity.showExitDialog((Activity) SolutionView.this.context);
				break;
			}
		}
	};

	/**
	 * Static and shared by every instance; init sets only its vibration pattern.
	 */
	private static Notification notification = new Notification();

	/**
	 * Vibration pattern in the off/on format: wait 10 ms, then vibrate 100 ms.
	 */
	private static final long[] vibratePattern = { 10L, 100L };

	/**
	 * Wait 10 ms, vibrate 200 ms, pause 100 ms, vibrate 100 ms.
	 */
	private static final long[] errorVibratePattern = { 10L, 200L, 100L,
			100L };

	private static final int STATE_NONE = 0;

	private static final int STATE_PLAYING = 1;

	private static final int STATE_PAUSED = 2;

	private static final int STATE_SOLVED = 3;

	/**
	 * Static, so the last view to run init sets it for all; it becomes 200 plus 50 per step of the
	 * shake preference, for example 300 at value 2.
	 */
	private static double cellSizeBase = 0.0D;

	/**
	 * Indexed by level.moves, so moves must be 0 to 5; a larger value throws when the background
	 * is chosen.
	 */
	private static final int[] levelTileIds = { R.drawable.background0, R.drawable.background1,
			R.drawable.background2, R.drawable.background3, R.drawable.background4, R.drawable.background5 };

	/**
	 * One matrix shared by every instance; drawElement resets it before each element, so it holds
	 * no state between calls.
	 */
	private static Matrix matrix = new Matrix();

	/**
	 * The corner, level and control icons are first decoded at their natural size in init;
	 * reloadBitmaps reads those sizes for positions and then replaces them with scaled copies.
	 */
	private Bitmap bottomLeftIcon;

	private Bitmap levelIcon;

	private Bitmap levelIconAlt;

	private SensorManager sensorManager;

	/**
	 * When either this or controlsHidden is set, onDraw dims the board area with a translucent
	 * black layer.
	 */
	private boolean dragging = false;

	private boolean controlsHidden = false;

	private boolean touchActive = false;

	/**
	 * Package-private so DrawingThread can update them; the index follows colour: 0 red, 1 green,
	 * 2 blue, 3 black, 4 orange, 5 yellow, 6 purple.
	 */
	AnimatedSprite pipeSprite0;

	AnimatedSprite pipeSprite1;

	AnimatedSprite pipeSprite2;

	AnimatedSprite pipeSprite3;

	AnimatedSprite pipeSprite4;

	AnimatedSprite pipeSprite5;

	AnimatedSprite pipeSprite6;

	private Bitmap background;

	/**
	 * Cell-sized body bitmaps for the design chosen in preferences, indexed by the same colour
	 * order as the sprites.
	 */
	private Bitmap pipeBitmap1;

	private Bitmap pipeBitmap0;

	private Bitmap pipeBitmap2;

	private Bitmap pipeBitmap3;

	private Bitmap pipeBitmap4;

	private Bitmap pipeBitmap5;

	private Bitmap pipeBitmap6;

	/**
	 * Round body variants, cell-sized; sourceBitmap fills the red slot of this set.
	 */
	private Bitmap pipeAltBitmap1;

	private Bitmap pipeAltBitmap2;

	private Bitmap pipeAltBitmap3;

	private Bitmap pipeAltBitmap4;

	private Bitmap pipeAltBitmap5;

	private Bitmap pipeAltBitmap6;

	/**
	 * Scratch bitmaps set by drawElement for each element; a type matching no colour leaves them
	 * as the previous call set them.
	 */
	private Bitmap currentBitmap;

	private Bitmap currentAltBitmap;

	private Bitmap sourceBitmap;

	/**
	 * Shadow used in the first pass for rotation codes 0 and 1; waterBitmap is the shadow for
	 * every other code.
	 */
	private Bitmap emptyBitmap;

	private Bitmap waterBitmap;

	private Bitmap menuIcon;

	private Bitmap undoIcon;

	private Bitmap resetIcon;

	private boolean redrawPending = false;

	private int viewWidth;

	/**
	 * Side of one square cell in pixels; every tile bitmap and sprite frame is scaled to this
	 * size.
	 */
	private int cellPixels;

	private float menuIconRightX;

	/**
	 * Left margin that centres the grid horizontally, clamped to at most one cell.
	 */
	private float gridOffsetX;

	private float menuIconTextY;

	private float menuIconBottomY;

	private float menuIconLeftX;

	private float buttonX;

	private float buttonY;

	private float resetIconLeftX;

	private float resetIconTextY;

	private float resetIconRightX;

	private float resetIconTopY;

	private float undoIconLeftX;

	private float undoIconRightX;

	private float bottomLeftIconLeftX;

	private float levelIconLeftX;

	private float levelIconTopY;

	private float bottomLeftIconRightX;

	private float bottomLeftIconBottomY;

	/**
	 * Bottom reference for the control icons, one eightieth of the height above the bottom edge,
	 * for example 790 for an 800 px surface.
	 */
	private float controlAreaStart;

	private float undoIconTopY;

	/**
	 * Colour resource id read by onDraw; the colour it resolves to is overwritten straight away.
	 */
	private int textColorRes;

	/**
	 * -1 means unset; sizing then fills the row with 2 to the power of level.moves and the column
	 * with 0, and leaves values already set untouched.
	 */
	public int selectedRow;

	public int selectedColumn;

	private Paint paint;

	private int[] sizeBuffer;

	public int hoverRow;

	public int hoverColumn;

	/**
	 * Raw Vector of Element; onDraw iterates it while holding its monitor, so code adding or
	 * removing elements from another thread must lock the same object to avoid a concurrent
	 * modification during iteration.
	 */
	private Vector placedElements;

	/**
	 * Replaced with a new thread on each surfaceChanged.
	 */
	public DrawingThread drawingThread;

	private float bottomLeftIconTextY;

	private float undoIconTextY;

	private int spareIntB;

	private int spareIntA;

	/**
	 * Both flags are reset to false by init and by each sizing.
	 */
	public boolean solved = false;

	/**
	 * Must be set via setLevel before the surface is sized; sizing and every frame read its rows,
	 * columns, moves, elements, pipes and solution.
	 */
	public Level level;
 
	private int viewHeight;

	public boolean paused = false;

	/**
	 * Starts at 3 in init.
	 */
	public int hintCount;

	/**
	 * Package-private so the handler can cast it to the activity it needs.
	 */
	Context context;

	/**
	 * Constructor used when inflated from layout XML; both constructors share init.
	 */
	public SolutionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public SolutionView(Context context) {
		super(context);

		init(context);
	}

	private void setControlsHidden(boolean controlsHidden) {
		this.controlsHidden = controlsHidden;
	}

	/**
	 * Runs once per view; the board-dependent bitmaps wait for surfaceChanged because their size
	 * needs the surface dimensions.
	 */
	private void init(Context context)
    {
		this.context = context;
		// Without this registration the surface callbacks never reach the view and no drawing
		// thread is ever started.
		getHolder().addCallback(this);
		this.paint = new Paint();
		this.paint.setColor(Color.LTGRAY);
		this.paint.setStrokeWidth(5.0F);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.MITER);
		this.paint.setStrokeCap(Paint.Cap.SQUARE);
		this.textColorRes = R.color.none;
		this.placedElements = new Vector();
		this.sizeBuffer = new int[2];
		this.solved = false;
		this.paused = false;
		// Sets the pattern on the static notification, so it applies to every instance.
		notification.vibrate = vibratePattern;
		this.selectedRow = -1;
		this.selectedColumn = -1;
		this.hintCount = 3;
		cellSizeBase = (200 + 50 * Prefs
				.getGameShakeValue(context));
		// Decoded at natural size only so reloadBitmaps has sizes to measure before its first
		// rescale.
		this.menuIcon = BitmapFactory.decodeResource(getResources(), R.drawable.clock);
		this.resetIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.lives);
		this.undoIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.points);
		this.bottomLeftIcon = BitmapFactory.decodeResource(getResources(), R.drawable.levels_to_go);
		this.levelIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.pause);
		this.levelIconAlt = BitmapFactory.decodeResource(getResources(),
				R.drawable.play);
	}

	/**
	 * Always starts a fresh drawing thread, even if sizing below fails.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    { 
		this.viewHeight = height;
		this.viewWidth = width;
		try {
			// The bottom eighth of the height is reserved for the control strip. Example: 700 px
			// over 8 rows gives 87.5, and width 480 over 6 columns gives 80, so cells are 80 px.
			int boardHeight = height - (int) (0.125D * height);

			// cell size fits both the rows into the board height and the columns into the width
			this.cellPixels = ((float) boardHeight / this.level.rows < (float) width / this.level.columns ? boardHeight / this.level.rows
					: width / this.level.columns);
			// The design id selects which image each colour uses for its sprite and its body
			// bitmap.
			int design = Prefs.getDesignId(this.context);
						// Sprites must be rebuilt here because their frames are scaled to the new
						// cellPixels.
						this.pipeSprite0 = createSprite(Prefs.getDesignAltValue(design, 0), R.drawable.red_symbol);
						this.pipeSprite1 = createSprite(Prefs.getDesignAltValue(design, 1), R.drawable.green_symbol);
						this.pipeSprite2 = createSprite(Prefs.getDesignAltValue(design, 2), R.drawable.blue_symbol);
						this.pipeSprite3 = createSprite(Prefs.getDesignAltValue(design, 3), R.drawable.black_symbol);
						this.pipeSprite4 = createSprite(Prefs.getDesignAltValue(design, 4), R.drawable.orange_symbol);
						this.pipeSprite5 = createSprite(Prefs.getDesignAltValue(design, 5), R.drawable.yellow_symbol);
						this.pipeSprite6 = createSprite(Prefs.getDesignAltValue(design, 6), R.drawable.purple_symbol);
						this.pipeBitmap0 = scaledBitmap(Prefs.getDesignValue(design, 0));
						this.pipeBitmap1 = scaledBitmap(Prefs.getDesignValue(design, 1));
						this.pipeBitmap2 = scaledBitmap(Prefs.getDesignValue(design, 2));
						this.pipeBitmap3 = scaledBitmap(Prefs.getDesignValue(design, 3));
						this.pipeBitmap4 = scaledBitmap(Prefs.getDesignValue(design, 4));
						this.pipeBitmap5 = scaledBitmap(Prefs.getDesignValue(design, 5));
						this.pipeBitmap6 = scaledBitmap(Prefs.getDesignValue(design, 6));
			this.sourceBitmap = scaledBitmap(R.drawable.red_round);
			this.pipeAltBitmap1 = scaledBitmap(R.drawable.green_round);
			this.pipeAltBitmap2 = scaledBitmap(R.drawable.blue_round);
			this.pipeAltBitmap3 = scaledBitmap(R.drawable.black_round);
			this.pipeAltBitmap4 = scaledBitmap(R.drawable.orange_round);
			this.pipeAltBitmap5 = scaledBitmap(R.drawable.yellow_round);
			this.pipeAltBitmap6 = scaledBitmap(R.drawable.purple_round);
			this.waterBitmap = scaledBitmap(R.drawable.shadow_round);
			this.emptyBitmap = scaledBitmap(R.drawable.shadow_straight);
			// The background is stretched to the full surface size, ignoring the image's aspect
			// ratio.
			this.background = BitmapFactory.decodeResource(getResources(), levelTileIds[this.level.moves]);
			this.background = Bitmap.createScaledBitmap(this.background,
					width, height, true);
			// Integer arithmetic on the view's width: 480 px wide with 5 columns of 80 gives (480
			// - 400) / 2 = 40.
			this.gridOffsetX = ((getWidth() - this.level.columns * this.cellPixels) / 2);
			// Clamps the margin to one cell, for example 120 becomes 80 with 80 px cells;
			// drawElement's bounds check on x relies on the margin not exceeding a cell.
			this.gridOffsetX = (this.cellPixels - this.gridOffsetX < 0.0f ? this.cellPixels
					: this.gridOffsetX);
			this.solved = false;
			this.paused = false;
			// Example: moves 3 gives row 8.
			if (this.selectedRow == -1)
				this.selectedRow = (int) Math.pow(2, this.level.moves);
			if (this.selectedColumn == -1)
				this.selectedColumn = 0;
			// Integer division of the height: 800 gives 800 - 10 = 790.
			this.controlAreaStart = (height - height / 80);
			Log.i("plumber", "controlAreaStart: " + this.controlAreaStart);
			reloadBitmaps();
		} catch (Exception e) {
		}
        
		// Runs whether or not the block above completed; when it did, this second call measures
		// icons already rescaled by the first, so positions end up based on viewHeight / 18
		// squares, for example 15 + 48 = 63 for resetIconRightX at height 720.
		reloadBitmaps();
		// A Thread can be started only once, so each surface change creates a new one, after the
		// one before it has stopped.
		if (this.drawingThread != null)
			surfaceDestroyed(holder);
		// The view passes itself for both roles the thread needs.
		this.drawingThread = new DrawingThread(this, getHolder(), this);
		this.drawingThread.setRunning(true);
		// Setting active before start lets the first loop iteration draw immediately.
		this.drawingThread.active = true;
		this.drawingThread.start();
	}

	/**
	 * Computes control positions from the icons' current sizes, then replaces the icons with
	 * copies scaled to the surface, so the order of these two halves decides which sizes the
	 * positions use.
	 */
	private void reloadBitmaps() {
		// Text size in pixels, for example 800 / 25 = 32.
		this.paint.setTextSize(this.viewHeight / 25);

		// positions are taken from the icons before they are rescaled below
		this.resetIconLeftX = 15.0F;
		// With icon height 40 and controlAreaStart 790: 790 - 80 + 13.79 = 723.79.
		this.resetIconTextY = this.controlAreaStart - (this.resetIcon.getHeight() * 2)
				 + (this.resetIcon.getHeight() / 2.9F);
		this.resetIconRightX = (this.resetIconLeftX + (int) (this.resetIcon.getWidth() * 1.2D));
		// viewHeight / 19 is integer division: 800 gives 42, so 748.
		this.resetIconTopY = (this.controlAreaStart - this.viewHeight / 19);

		// Two fifths of the width, truncated first: 480 gives 2 × 96 = 192.
		this.undoIconLeftX = (2 * (this.viewWidth / 5));
		this.undoIconTextY = (this.controlAreaStart - (this.undoIcon.getHeight() * 2)
				+ (this.undoIcon.getHeight() / 2.9F));
		// Takes its width from menuIcon, while menuIconRightX takes undoIcon's; once rescaled,
		// both icons share the viewHeight / 18 size.
		this.undoIconRightX = (this.undoIconLeftX + (int) (this.menuIcon
				.getWidth() * 1.2D));
		this.undoIconTopY = (this.controlAreaStart - this.viewHeight / 19);

		this.bottomLeftIconLeftX = 15.0F;
		// With height 40 and controlAreaStart 790: 790 - 40 + 6.78 = 756.78.
		this.bottomLeftIconTextY = (this.controlAreaStart - this.bottomLeftIcon.getHeight()
				+ (this.bottomLeftIcon.getHeight() / 5.9F));
		this.bottomLeftIconRightX = (this.bottomLeftIconLeftX + (int) (this.bottomLeftIcon.getWidth() * 1.2D));
		this.bottomLeftIconBottomY = (this.controlAreaStart - this.bottomLeftIcon.getHeight() / 5.9F);

		this.menuIconLeftX = (2 * (this.viewWidth / 5));
		this.menuIconTextY = (this.controlAreaStart - this.menuIcon.getHeight()
				+ (this.menuIcon.getHeight() / 5.9F));
		this.menuIconRightX = (this.menuIconLeftX + (int) (this.undoIcon.getWidth() * 1.2D));
		this.menuIconBottomY = (this.controlAreaStart - this.menuIcon.getHeight() / 5.9F);

		// Right-aligned 5 px from the edge and 1 px above the bottom, using the pause icon's size
		// before it is rescaled below.
		this.levelIconLeftX = (this.viewWidth - this.levelIcon.getWidth() - 5);
		this.levelIconTopY = (this.viewHeight - this.levelIcon.getHeight() - 1);

		// Each control icon becomes a square of viewHeight / 18, for example 40 px at 720.
		this.menuIcon = loadScaledBitmap(this.context, R.drawable.clock,
				this.viewHeight / 18);
		this.resetIcon = loadScaledBitmap(this.context, R.drawable.lives,
				this.viewHeight / 18);
		this.undoIcon = loadScaledBitmap(this.context, R.drawable.points,
				this.viewHeight / 18);
		this.bottomLeftIcon = loadScaledBitmap(this.context, R.drawable.levels_to_go,
				this.viewHeight / 18);

		// Pause and play become squares of a sixth of the width, for example 80 px at 480.
		this.levelIcon = loadScaledBitmap(this.context, R.drawable.pause,
				this.viewWidth / 6);
		this.levelIconAlt = loadScaledBitmap(this.context, R.drawable.play,
				this.viewWidth / 6);
	}

	/**
	 * Repeats the sizing in surfaceChanged for the current level without restarting the thread;
	 * cell size uses the given height and width, while the background and controlAreaStart use the
	 * stored viewWidth and viewHeight, and exceptions propagate to the caller.
	 */
	private void prepareLevel(int height, int width)
    {
		int boardHeight = height - (int) (0.125D * height);

		this.cellPixels = ((float) boardHeight / this.level.rows < (float) width / this.level.columns ? boardHeight / this.level.rows
				: width / this.level.columns);
		int design = Prefs.getDesignId(this.context);
				this.pipeSprite0 = createSprite(Prefs.getDesignAltValue(design, 0), R.drawable.red_symbol);
				this.pipeSprite1 = createSprite(Prefs.getDesignAltValue(design, 1), R.drawable.green_symbol);
				this.pipeSprite2 = createSprite(Prefs.getDesignAltValue(design, 2), R.drawable.blue_symbol);
				this.pipeSprite3 = createSprite(Prefs.getDesignAltValue(design, 3), R.drawable.black_symbol);
				this.pipeSprite4 = createSprite(Prefs.getDesignAltValue(design, 4), R.drawable.orange_symbol);
				this.pipeSprite5 = createSprite(Prefs.getDesignAltValue(design, 5), R.drawable.yellow_symbol);
				this.pipeSprite6 = createSprite(Prefs.getDesignAltValue(design, 6), R.drawable.purple_symbol);
				this.pipeBitmap0 = scaledBitmap(Prefs.getDesignValue(design, 0));
				this.pipeBitmap1 = scaledBitmap(Prefs.getDesignValue(design, 1));
				this.pipeBitmap2 = scaledBitmap(Prefs.getDesignValue(design, 2));
				this.pipeBitmap3 = scaledBitmap(Prefs.getDesignValue(design, 3));
				this.pipeBitmap4 = scaledBitmap(Prefs.getDesignValue(design, 4));
				this.pipeBitmap5 = scaledBitmap(Prefs.getDesignValue(design, 5));
				this.pipeBitmap6 = scaledBitmap(Prefs.getDesignValue(design, 6));
		this.sourceBitmap = scaledBitmap(R.drawable.red_round);
		this.pipeAltBitmap1 = scaledBitmap(R.drawable.green_round);
		this.pipeAltBitmap2 = scaledBitmap(R.drawable.blue_round);
		this.pipeAltBitmap3 = scaledBitmap(R.drawable.black_round);
		this.pipeAltBitmap4 = scaledBitmap(R.drawable.orange_round);
		this.pipeAltBitmap5 = scaledBitmap(R.drawable.yellow_round);
		this.pipeAltBitmap6 = scaledBitmap(R.drawable.purple_round);
		this.waterBitmap = scaledBitmap(R.drawable.shadow_round);
		this.emptyBitmap = scaledBitmap(R.drawable.shadow_straight);
		this.background = BitmapFactory.decodeResource(getResources(), levelTileIds[this.level.moves]);
		this.background = Bitmap.createScaledBitmap(this.background, this.viewWidth,
				this.viewHeight, true);
		this.gridOffsetX = ((getWidth() - this.level.columns * this.cellPixels) / 2);
		this.gridOffsetX = (this.cellPixels - this.gridOffsetX < 0.0f ? this.cellPixels : this.gridOffsetX);
		this.solved = false;
		this.paused = false;
		if (this.selectedRow == -1)
			this.selectedRow = (int) Math.pow(2, this.level.moves);
		if (this.selectedColumn == -1)
			this.selectedColumn = 0;
		this.controlAreaStart = (this.viewHeight - this.viewHeight / 80);
		Log.i("plumber", "controlAreaStart: " + this.controlAreaStart);
		reloadBitmaps();
	}

	/**
	 * Square of cellPixels on each side; cellPixels must already be positive, since
	 * Bitmap.createScaledBitmap rejects a zero size.
	 */
	private Bitmap scaledBitmap(int resId)
    {
		return loadScaledBitmap(this.context, resId, this.cellPixels);
	}

	/**
	 * Decodes the resource at full size, then scales it to a side-by-side square regardless of its
	 * aspect ratio.
	 */
	private static Bitmap loadScaledBitmap(Context context, int resId,
			int side) 
    {
		Bitmap bitmap = BitmapFactory.decodeResource(context
				.getResources(), resId);

		return Bitmap.createScaledBitmap(bitmap, side, side,
				true);
	}

	/**
	 * Both the sprite image and its frame image are scaled to one cell, and the sprite's frame
	 * size is one cell.
	 */
	private AnimatedSprite createSprite(int image, int frameImage) 
    {
		AnimatedSprite sprite = new AnimatedSprite();
		sprite.init(this.context, scaledBitmap(image), this.cellPixels, this.cellPixels, scaledBitmap(frameImage));
		return sprite;
	}

	/**
	 * Nothing is needed here: the drawing thread starts in surfaceChanged, which the framework
	 * calls after the surface is created.
	 */
	public void surfaceCreated(SurfaceHolder holder)
    {
	}

	/**
	 * Clears both flags, then joins and retries on interruption until the thread has ended, so no
	 * frame is drawn into the surface after this returns; the caller waits out the current frame,
	 * including its 25 ms sleep.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		this.drawingThread.active = false;
		this.drawingThread.setRunning(false);
		while (retry) {
			try {
				this.drawingThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Layers are painted back to front: background, grid, control strip, level sprites, placed
	 * elements, board, then the optional dimming layer, so each later layer covers the earlier
	 * ones.
	 */
	protected void onDraw(Canvas canvas) 
    {
		this.paint.setColor(Color.LTGRAY);
		canvas.drawBitmap(this.background, 0.0f, 0.0f, this.paint);
		this.paint.setStrokeWidth(2.0F);

		int rows = this.level.rows;
		int columns = this.level.columns;
		// Kept only to restore after the grid lines; the colour is set again straight after.
		int savedColor = this.paint.getColor();
		this.paint.setColor(Color.DKGRAY);

        /// Vykresli zvislé čiary
		for (int k = 0; k <= columns; k++) 
        {
			// columns + 1 vertical lines, for example 7 for 6 columns, spanning from the top to
			// rows × cellPixels.
			float x = this.cellPixels * k + this.gridOffsetX;
			canvas.drawLine(x, 0.0F, x, this.cellPixels * rows, this.paint);
		}

        // Vykresli vodorovne čiary
		for (int m = 0; m <= rows; m++) 
        {
			// Horizontal lines start at y 0, since the grid is anchored to the top of the surface.
			float y = this.cellPixels * m;
			canvas.drawLine(this.gridOffsetX, y, this.cellPixels * columns + this.gridOffsetX, y, this.paint);
		}
		this.paint.setColor(savedColor);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setColor(Color.LTGRAY);

		// Outlines the bottom ninth, for example from 640 to 720 on a 720 px surface; the board
		// uses at most seven eighths of the height, 630 px here, so the strip starts below it.
		canvas.drawRoundRect(new RectF(0.0F, this.viewHeight
				- this.viewHeight / 9, this.viewWidth, this.viewHeight), 10.0F, 10.0F, this.paint);
		this.paint.setStyle(Paint.Style.FILL);
		// ARGB with alpha 0x55, about one third opaque white.
		this.paint.setColor(0x55FFFFFF);

		// Fill inset by 3 px inside the outline.
		canvas.drawRoundRect(new RectF(3.0F, this.viewHeight - 3
				- this.viewHeight / 9, this.viewWidth - 3, this.viewHeight - 3), 10.0F, 10.0F, this.paint);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(Color.BLACK);

		drawElements(this.level.elements, canvas);
        
        // Vykresli zostavené prvky
		synchronized (this.placedElements) 
        {
			drawPlacedElements(this.placedElements, canvas);
		}
		// Each solution entry is passed as the rotation code of the pipe in the same cell.
		drawBoard(this.level.pipes, this.level.solution, canvas);
        
		// Alpha 0x77 black, about 47 percent, over everything above the control strip.
		if ((this.dragging) || (this.controlsHidden)) 
        {
			this.paint.setColor(0x77000000);
			canvas.drawRoundRect(new RectF(0.0F, 0.0F, this.viewWidth, this.viewHeight
					- this.viewHeight / 9), 10.0F, 10.0F, this.paint);
			this.paint.setColor(Color.BLACK);
		}
		this.paint.setStrokeWidth(7.0F);
		// The resource must resolve or the exception stops the drawing thread; the colour is then
		// replaced by LTGRAY, and the stroke width of 7 lasts only until the next frame resets it
		// to 2.
		this.paint.setColor(getResources().getColor(this.textColorRes));
		this.paint.setColor(Color.LTGRAY);
	}

	/**
	 * Takes rows first, then columns, and restores the caller's paint
	 * colour afterwards.
	 */
	private void drawGrid(Canvas canvas, int rows, int columns)
    {
		int oldColor = this.paint.getColor();
		this.paint.setColor(Color.DKGRAY);
		int j = 0;

		// Draws columns + 1 vertical lines, then rows + 1 horizontal ones, the same geometry as
		// onDraw's loops.
		while (j <= columns)
        {
			float x = this.cellPixels * j + this.gridOffsetX;
			canvas.drawLine(x, 0.0F, x, this.cellPixels * rows, this.paint);
			j++;
		}
		int k = 0;

		while (k <= rows) 
        {
			float y = this.cellPixels * k;
			canvas.drawLine(this.gridOffsetX, y, this.cellPixels * columns + this.gridOffsetX, y, this.paint);
			k++;
		}
		this.paint.setColor(oldColor);
	}

	/**
	 * All shadows are drawn before any body, so no shadow covers a neighbour.
	 */
	private void drawElements(Element[] elements, Canvas canvas) 
    {
		int j = 0;

		while (j < elements.length) 
        {
			Element element = elements[j];
			// Cell to pixel: column 2, row 1, 80 px cells and a 40 px margin give (200, 80); one
			// sprite per colour is reused, so its position is overwritten for each element before
			// it draws.
			drawPipeSprite(element.column * this.cellPixels + (int) this.gridOffsetX, element.row * this.cellPixels,
					element.type, canvas, true);
			j++;
		}
		int n = 0;

		while (n < elements.length) 
        {
			Element element = elements[n];
			drawPipeSprite(element.column * this.cellPixels + (int) this.gridOffsetX, element.row * this.cellPixels,
					element.type, canvas, false);
			n++;
		}
	}

	private void drawPlacedElements(Vector elements, Canvas canvas)
    {
		// the counter is shared by both passes, so only the first pass skips the first element
		int i = 0;

		// The Vector is cast unchecked, so any item that is not an Element fails here with a
		// ClassCastException.
		for (Element element : (Vector<Element>) elements) 
        {
			if (i != 0)
            {
				drawElement(element.column * this.cellPixels + (int) this.gridOffsetX, element.row * this.cellPixels,
						element.type, element.target, canvas, true);
			}
			i++;
		}

		// By now i equals the number of elements, so this pass draws every body, the first element
		// included; with 3 elements the first pass draws shadows for the 2nd and 3rd and this pass
		// draws all three bodies.
		for (Element element : (Vector<Element>) elements)
        {
			if (i != 0)
            {
				drawElement(element.column * this.cellPixels + (int) this.gridOffsetX, element.row * this.cellPixels,
						element.type, element.target, canvas, false);
			}
			i++;
		}
	}

	/**
	 * Shadows for all cells are drawn before any body; the column count comes from the first row,
	 * so all rows must be that long and solution at least as large, while an empty pipes array
	 * draws nothing.
	 */
	private void drawBoard(int[][] pipes,
			int[][] solution, Canvas canvas) 
    {
		for (int j = 0; j < pipes.length; j++) 
        {
			for (int k = 0; k < pipes[0].length; k++) 
            {
				// Cells holding 0 are empty and are skipped in both passes.
				if (pipes[j][k] != 0) 
                {
					int x = (int) this.gridOffsetX + k * this.cellPixels;
					int y = j * this.cellPixels;
					drawElement(x, y, pipes[j][k], solution[j][k], canvas,
							true);
				}
			}
		}

		for (int j = 0; j < pipes.length; j++) 
        {
			for (int k = 0; k < pipes[0].length; k++) 
            {
				if (pipes[j][k] != 0)
                {
					int x = (int) this.gridOffsetX + k * this.cellPixels;
					int y = j * this.cellPixels;
					drawElement(x, y, pipes[j][k], solution[j][k],
							canvas, false);
				}
			}
		}
	}

	/**
	 * type is a colour resource id; any other value draws nothing.
	 */
	private void drawPipeSprite(int x, int y, int type, Canvas canvas,
			boolean shadow) 
    {
		switch (type) 
        {
		case R.color.green:
			this.pipeSprite1.positionX = x;
			this.pipeSprite1.positionY = y;
			this.pipeSprite1.draw(canvas, shadow);
			break;
		case R.color.blue:
			this.pipeSprite2.positionX = x;
			this.pipeSprite2.positionY = y;
			this.pipeSprite2.draw(canvas, shadow);
			break;
		case R.color.black:
			this.pipeSprite3.positionX = x;
			this.pipeSprite3.positionY = y;
			this.pipeSprite3.draw(canvas, shadow);
			break;
		case R.color.red:
			this.pipeSprite0.positionX = x;
			this.pipeSprite0.positionY = y;
			this.pipeSprite0.draw(canvas, shadow);
			break;
		case R.color.orange:
			this.pipeSprite4.positionX = x;
			this.pipeSprite4.positionY = y;
			this.pipeSprite4.draw(canvas, shadow);
			break;
		case R.color.yellow:
			this.pipeSprite5.positionX = x;
			this.pipeSprite5.positionY = y;
			this.pipeSprite5.draw(canvas, shadow);
			break;
		case R.color.purple:
			this.pipeSprite6.positionX = x;
			this.pipeSprite6.positionY = y;
			this.pipeSprite6.draw(canvas, shadow);
		}
	}

	/**
	 * x and y are the top-left of the cell; rotation code -1 hides the element, and the bounds
	 * check passes the last column only because the grid margin is clamped to one cell.
	 */
	private void drawElement(int x, int y, int elementType, int rotation,
			Canvas canvas, boolean firstPass)
    {
		boolean water = false;

		if ((x <= this.level.columns * this.cellPixels)
				&& (y <= (-1 + this.level.rows) * this.cellPixels)
				&& (rotation != -1))
        {
			// The shared matrix must be cleared, or the previous element's rotation and
			// translation would carry over.
			matrix.reset();

			switch (elementType) 
            {

            case R.color.red:
                currentBitmap = pipeBitmap0;
                currentAltBitmap = sourceBitmap;
                break;
                
            case R.color.green:
                currentBitmap = pipeBitmap1;
                currentAltBitmap = pipeAltBitmap1;
                break;
                
			case R.color.blue:
				currentBitmap = pipeBitmap2;
				currentAltBitmap = pipeAltBitmap2;
				break;
                
			case R.color.black:
                currentBitmap = pipeBitmap3;
                currentAltBitmap = pipeAltBitmap3;
				break;
                
			case R.color.orange:
                currentBitmap = pipeBitmap4;
                currentAltBitmap = pipeAltBitmap4;
				break;
                
			case R.color.yellow:
				currentBitmap = pipeBitmap5;
				currentAltBitmap = pipeAltBitmap5;
				break;
                
			case R.color.purple:
                currentBitmap = pipeBitmap6;
                currentAltBitmap = pipeAltBitmap6;
				break;
			}

			// Codes 0 and 1 show the plain body, 0 turned 90 degrees; code 2 and any unlisted code
			// show the round body unrotated, while 3, 4 and 5 turn it 90, 270 and 180 degrees
			// about the centre of a cell-sized bitmap.
			switch (rotation) 
            {
            
            case 0:
                matrix.setRotate(90.0F, this.pipeBitmap2.getWidth() / 2, this.pipeBitmap2.getHeight() / 2);
                water = false;
                break;
            case 1:
                water = false;
                break;
			case 2: // 0
				water = true;
				break;
            case 3:
                matrix.setRotate(90.0F, this.pipeBitmap2.getWidth() / 2, this.pipeBitmap2.getHeight() / 2);
                water = true;
                break;
            case 4: // 270
                matrix.setRotate(270.0F, this.pipeBitmap2.getWidth() / 2, this.pipeBitmap2.getHeight() / 2);
                water = true;
                break;
			case 5: // 180
				matrix.setRotate(180.0F, this.pipeBitmap2.getWidth() / 2, this.pipeBitmap2.getHeight() / 2);
                water = true;
				break;

			default:
				water = true;
				break;
			}

			// the first pass draws the shadow shifted by a fifteenth of a cell, the second pass the element itself
			matrix.postTranslate(x + this.pipeBitmap2.getWidth() / 15, y + this.pipeBitmap2.getWidth() / 15);
			
			if (water)
            {
				if (firstPass) 
					canvas.drawBitmap(this.waterBitmap, matrix, this.paint);
				else 
                {
					// Undoes the shadow shift so the body sits exactly on the cell; with 80 px
					// cells the shift is 80 / 15 = 5 px in integer division.
					matrix.postTranslate(-this.pipeBitmap2.getWidth() / 15, -this.pipeBitmap2.getWidth() / 15);
					canvas.drawBitmap(this.currentAltBitmap, matrix,this.paint);
				}
			} 
			else 
            {
				if (firstPass) 
					canvas.drawBitmap(this.emptyBitmap, matrix, this.paint);
				else 
                {
					matrix.postTranslate(-this.pipeBitmap2.getWidth() / 15, -this.pipeBitmap2.getWidth() / 15);
					canvas.drawBitmap(this.currentBitmap, matrix, this.paint);
				}
			}
		}
	}

	/**
	 * Returns the level's save string as the title.
	 */
	private String getLevelTitle()
    {
		return level.toSaveString();
	}

	/**
	 * Clears both drawing flags and recycles the bitmaps; a recycled bitmap can no longer be
	 * drawn, so surfaceChanged or prepareLevel has to reassign them before any further frame, and
	 * the sprites must be rebuilt by them too.
	 */
	private void releaseBitmaps()
    {
		drawingThread.active = false;
		drawingThread.setRunning(false);

		this.pipeBitmap0.recycle();
		this.pipeBitmap1.recycle();
		this.pipeBitmap2.recycle();
		this.pipeBitmap3.recycle();
		this.pipeBitmap4.recycle();
		this.pipeBitmap5.recycle();
		this.pipeBitmap6.recycle();

		this.menuIcon.recycle();
		this.resetIcon.recycle();
		this.undoIcon.recycle();
		this.levelIcon.recycle();
		this.levelIconAlt.recycle();
		this.background.recycle();

		this.pipeSprite0 = null;
		this.pipeSprite1 = null;
		this.pipeSprite2 = null;
		this.pipeSprite5 = null;
		this.pipeSprite6 = null;
		this.pipeSprite3 = null;
		this.pipeSprite4 = null;

		this.sourceBitmap.recycle();
		this.pipeAltBitmap1.recycle();
		this.pipeAltBitmap2.recycle();
		this.pipeAltBitmap3.recycle();
		this.pipeAltBitmap4.recycle();
		this.pipeAltBitmap5.recycle();
		this.pipeAltBitmap6.recycle();
	}

    /**
     * Only stores the level; cell size and bitmaps follow it on the next surfaceChanged, which
     * reads its rows, columns and moves.
     */
    public final void setLevel(Level level)
    {
        this.level = level;
    }

}
