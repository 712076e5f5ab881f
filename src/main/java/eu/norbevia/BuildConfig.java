package eu.norbevia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
