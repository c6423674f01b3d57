package sk.dorvaro.plumber.helper.level;

/**
 * The stored result of one story level: the seconds used and the stars won. A time of 0 means
 * the level is unlocked but not solved yet.
 */
public class LevelStat {
    public int diff;
    public int level;
    public int time;
    public int stars;

    public LevelStat(int diff, int level, int time, int stars) {
        this.diff = diff;
        this.level = level;
        this.time = time;
        this.stars = stars;
    }
}
