package com.draletix.j2me.midlet;

/**
 * Application metadata read from the MIDlet descriptor.
 *
 * <p>
 * Provides simple static accessors for the rest of the application.
 * Vendor and URL stay empty strings.
 * </p>
 */
public final class AppInfo
{
    private static String appName = "";
    private static String appVersion = "";
    private static String vendor = "";
    private static String url = "";
    private static String serverUrl = "";
    private static String gameId = "";

    /**
     * Reads the MIDlet name and version from the supplied {@link GameMidlet}.
     */
    public static void init(GameMidlet midlet)
    {
        // getAppProperty returns null when a key is absent from the descriptor and manifest, so
        // after init any of these four fields can be null rather than the empty default.
        appName = midlet.getAppProperty("MIDlet-Name");
        appVersion = midlet.getAppProperty("MIDlet-Version");
        serverUrl = midlet.getAppProperty("Ad-Server-Url");
        gameId = midlet.getAppProperty("Ad-Game-Id");
    }

    public static String getName()
    {
        return appName;
    }

    public static String getVersion()
    {
        return appVersion;
    }

    public static String getVendor()
    {
        return vendor;
    }

    public static String getUrl()
    {
        return url;
    }

    public static String getServerUrl()
    {
        return serverUrl;
    }

    public static String getGameId()
    {
        return gameId;
    }
}
