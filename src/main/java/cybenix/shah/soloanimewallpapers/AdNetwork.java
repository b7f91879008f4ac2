package cybenix.shah.soloanimewallpapers;

/**
 * Network names used in Advertisement Entries, for Example: "admob"
 * Used with AdTypes, See{@link AdType}
 */
class AdNetwork {
    /**
     * Values are the network strings that appear in advertisement entry JSON.
     */
    public static final String admob = "admob";
    public static final String avocarrot = "avocarrot";

    //Denotes that no network is set for an advertisement type
    public static final String noNetwork = "noNetwork";
}
