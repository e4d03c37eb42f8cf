package dorvoro.trivial.jdt.canciondehieloyfuego;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
