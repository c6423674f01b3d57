package sk.dorvaro.plumber.helper;

import sk.dorvaro.plumber.R;

/**
 * Static constants shared by the game.
 *
 */
public final class Constants {

    /**
     * Difficulty "easy".
     */
    public static final int DIFFICULTY_EASY = 0;

    /**
     * Difficulty "medium".
     */
    public static final int DIFFICULTY_MEDIUM = 1;

    /**
     * Difficulty "hard".
     */
    public static final int DIFFICULTY_HARD = 2;

    /**
     * Difficulty "expert".
     */
    public static final int DIFFICULTY_EXPERT = 3;

    /**
     * Name of the file that hath saved data.
     */
    public static final String PREFS_NAME = "plumber";

    /**
     * Prefix for values about each level in the story.
     */
    public static final String STORY_PREFIX = "story_";

    /**
     * Key for difficulty picked.
     */
    public static final String DIFFICULTY_KEY = "diff";

    /**
     * Key for level reached so far.
     */
    public static final String LEVEL_KEY = "level";

    /**
     * Key for game score.
     */
    public static final String SCORE_KEY = "score";

    /**
     * Key for level state.
     */
    public static final String LEVEL_STATE_KEY = "levelState";

    /**
     * Key for minutes passed levelwise.
     */
    public static final String MINUTES_KEY = "minutes";

    /**
     * Key for seconds passed levelwise.
     */
    public static final String SECONDS_KEY = "seconds";

    /**
     * Key for lives remaining.
     */
    public static final String LIVES_KEY = "lives";

    /**
     * Key for gameOver indicator.
     */
    public static final String GAME_OVER_KEY = "gameOver";

    /**
     * Key for actual level.
     */
    public static final String ACTUAL_LEVEL_KEY = "actualLevel";

    /**
     * Key for game type.
     */
    public static final String GAME_TYPE_KEY = "gameType";

    /**
     * Key for generated levels.
     */
    public static final String GENERATED_LEVELS_KEY = "generatedLevels";

    /**
     * Key for currently pressed button.
     */
    public static final String BUTTON_PRESSED_KEY = "buttonPressed";

    /**
     * Key for version of the app.
     */
    public static final String VERSION_KEY = "version";

    /**
     * Key for tutorial pages.
     */
    public static final String TRAINING_KEY = "training";

    /**
     * File suffix for package data.
     */
    public static final String PACKAGE_DATA_SUFFIX = ".plumberreloaded";

    /**
     * License key.
     */
    public static final String licenseKey = "YOUR_LICENSE_KEY";

    /**
     * The model is new.
     */
    public static final int STATE_NEW = 0;

    /**
     * The model is in playing state.
     */
    public static final int STATE_PLAYING = 1;

    /**
     * The model is in won state.
     */
    public static final int STATE_WON = 2;

    /**
     * The model is in lost state.
     */
    public static final int STATE_LOST = 3;

    /**
     * The model is in paused state.
     */
    public static final int STATE_PAUSED = 4;

    /**
     * The model is in finished state.
     */
    public static final int STATE_FINISHED = 5;

    public static final String APP_NAME = "plumber";
    /**
     * Changing the number points to a different file, and previously saved scores would no
     * longer be found.
     */
    public static final String HIGH_SCORES_PREFS = "scores210";
    /**
     * Intent extra and action names. Sender and receiver must use the same strings.
     */
    public static final String PLAYER_EXTRA = "player", GAME_TYPE_EXTRA = "gametype", SCORE_EXTRA = "score", SEND_ACTION = "send", WHEN_EXTRA = "whena", SCORE_ADDED_ACTION = "score.added";

    // tile types
    public static final int TILE_STRAIGHT = 0;
    /**
     * Tile ids run from 0 to 6 and double as indexes into the TILE_IMAGES arrays.
     */
    public static final int TILE_CORNER = 1;
    public static final int TILE_TEE = 2;
    public static final int TILE_CROSS = 3;
    public static final int TILE_END = 4;
    public static final int TILE_EMPTY = 5;
    public static final int TILE_SOURCE = 6;


    // codes for requests
    public static final int REQUEST_GAME = 202, REQUEST_LEVEL_CHOOSER = 201;

    /**
     * Indexed by tile type: TILE_IMAGES[TILE_CORNER] is the corner image. Entries must stay in the
     * same order as the TILE_ constants, seven in all.
     */
    public static final int[] TILE_IMAGES = new int[]{R.drawable.pipe_straight_blue_gray,
            R.drawable.pipe_corner_blue_gray, R.drawable.pipe_tee_blue_gray,
            R.drawable.pipe_cross_blue_gray, R.drawable.pipe_end_blue_gray,
            R.drawable.pipe_empty_blue_gray, R.drawable.pipe_source_blue_gray};

    /**
     * Same order and length as TILE_IMAGES, so either set can be swapped in for the other.
     */
    public static final int[] TILE_IMAGES_ALT = new int[]{R.drawable.pipe_straight_yellow_silver,
            R.drawable.pipe_corner_yellow_silver, R.drawable.pipe_tee_yellow_silver,
            R.drawable.pipe_cross_yellow_silver, R.drawable.pipe_end_yellow_silver,
            R.drawable.pipe_empty_yellow_silver, R.drawable.pipe_source_yellow_silver};

    /**
     * These are references to the same arrays, not copies. Changing an element through one name
     * changes it through the other as well.
     */
    public static final int[] TILE_IMAGES_DEFAULT = TILE_IMAGES;
    public static final int[] TILE_IMAGES_BACKUP = TILE_IMAGES_ALT;

}
