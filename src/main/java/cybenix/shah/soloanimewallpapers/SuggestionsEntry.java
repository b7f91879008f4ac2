/*
 * Holds four string constants whose values equal their own names, for use as keys.
 */
package cybenix.shah.soloanimewallpapers;

class SuggestionsEntry {
    public static final String s_appid = "s_appid";
    public static final String s_appname = "s_appname";
    public static final String s_appicon_address = "s_appicon_address";
    public static final String developer_store_id = "developer_store_id";
}
