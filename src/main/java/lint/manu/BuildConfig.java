package lint.manu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
