package cybenix.shah.soloanimewallpapers;

/**
 * Types of advertisements used in Advertisement Entries, See {@link AdEntry}
 * Used with AdNetwork, See{@link AdNetwork}
 */
class AdType {
    public final static String banner = "banner";
    public final static String interstitial = "interstitial";
    /**
     * The field is not named native because that is a Java keyword.
     */
    public final static String nativeAd = "native";
}
