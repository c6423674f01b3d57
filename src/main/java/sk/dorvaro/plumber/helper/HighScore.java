package sk.dorvaro.plumber.helper;

/**
 * One high-score entry. The constructor does not set level, so it stays 0 unless assigned.
 */
public class HighScore {

    public int gameType, level, score;
    public String player;
    public long timestamp;

    public HighScore(int gameType, String player, int score, long timestamp) {
        this.gameType = gameType;
        this.player = player;
        this.score = score;
        this.timestamp = timestamp;
    }
}
