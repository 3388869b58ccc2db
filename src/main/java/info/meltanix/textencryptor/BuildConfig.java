package info.meltanix.textencryptor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
