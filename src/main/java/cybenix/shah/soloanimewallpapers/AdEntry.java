package cybenix.shah.soloanimewallpapers;

/**
 * Json Names For Advertisement Entries
 * Keys of Json String is from this Class
 */
class AdEntry {
    /**
     * Values, not field names, are the keys read from advertisement entry JSON.
     */
    public static final String  appid = "appid";

    public final static String network = "network";
    public final static String preference = "preference";
    public final static String type = "type";

}
