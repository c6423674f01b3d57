package sk.dorvaro.plumber.helper;

/**
 * Action strings for intents.
 *
 */
public final class Intents {

    /**
     * Action names for opening scenes with implicit intents. Each must match the action declared
     * for its target activity, or starting the intent finds no handler. LaunchIntentListener
     * creates its intents from these strings.
     */
    public static final String
            /**
             * Action for preferences scene.
             */
            PREFERENCES_ACTION = "com.example.plumber.intent.action.Preferences",
            /**
             * Action for game scene.
             */
            GAME_ACTION = "com.example.plumber.intent.action.Game",
            /**
             * Action for resuming game.
             */
            GAME_RESUME_ACTION = "com.example.plumber.intent.action.GameResume",
            /**
             * Action for tutorial scene.
             */
            TUTORIAL_ACTION = "com.example.plumber.intent.action.Tutorial",
            /**
             * Action for about scene.
             */
            ABOUT_ACTION = "com.example.plumber.intent.action.About",
            /**
             * Action for highscores scene.
             */
            HIGHSCORES_ACTION = "com.example.plumber.intent.action.Highscores",
            /**
             * Action for level chooser scene.
             */
            LEVEL_CHOOSER_ACTION = "com.example.plumber.intent.action.LevelChooser";
}
