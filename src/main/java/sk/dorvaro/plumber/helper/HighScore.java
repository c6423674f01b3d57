package sk.dorvaro.plumber.helper;

/**
 * One high-score entry. id is the stored row's id; the constructor does not set it, so it stays
 * 0 unless assigned.
 */
public class HighScore {

    public int gameType, id, score;
    public String player;
    public long timestamp;

    public HighScore(int gameType, String player, int score, long timestamp) {
        this.gameType = gameType;
        this.player = player;
        this.score = score;
        this.timestamp = timestamp;
    }
}
