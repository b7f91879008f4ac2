package cybenix.shah.soloanimewallpapers;

/**
 * Json Names For App Entries
 * Keys of Json String is from this Class
 */
class AppEntry {
    /**
     * Values, not field names, are the keys read from app entry JSON.
     */
    public static final String appid = "appid";
    public final static String applink = "applink";
    public static final String appname = "appname";
    public final static String developername = "developername";
    public final static String version = "version";
}
