package bizo.face_old.app;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
