package jp.ralsavan.fateescape;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
