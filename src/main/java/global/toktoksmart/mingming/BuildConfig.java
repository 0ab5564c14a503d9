package global.toktoksmart.mingming;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
