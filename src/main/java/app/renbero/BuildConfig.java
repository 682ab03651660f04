package app.renbero;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "app.renbero";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "1.0.0-beta1";

    public static final boolean TRUST_CONSENT_ENABLED = true;
}
