package sk.dorvaro.plumber;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
