package app;

/**
 * The remote config defaults that ship with the app (res/xml/remote_config_defaults.xml).
 */
public final class RemoteConfigDefaults {
    public static final int remote_config_defaults = R.xml.remote_config_defaults;

    private RemoteConfigDefaults() {
    }
}
