package lennon.fingermaze_game;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
