/*
 * Holds the name, icon address, id and address of one suggested app, set once through the
 * constructor, and prints as its name alone.
 */
package cybenix.shah.soloanimewallpapers.Model;

public class SuggestedApp
{
    public String appName;
    public String appIconAddress;
    public String appID;
    public String appAddress;

    public SuggestedApp(String appName, String appIconAddress, String appID, String appAddress)
    {
        this.appName = appName;
        this.appIconAddress = appIconAddress;
        this.appID = appID;
        this.appAddress = appAddress;
    }

    @Override
    public String toString() {
        return appName;
    }
}
