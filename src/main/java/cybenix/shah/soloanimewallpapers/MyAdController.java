package cybenix.shah.soloanimewallpapers;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

/**
 * A plain stand-in for the ad networks (AdNetwork: admob, avocarrot), which are not rebuilt here.
 * It shows no ad of any type, so the app's own code around it runs: banners leave their layout
 * empty, no interstitial is loaded or shown, and native ads add nothing to the adapter.
 */
public class MyAdController {

    public MyAdController(Activity activity) {
    }

    public void displayBannerInLayout(RelativeLayout bannerLayout) {
    }

    public void prepareInterstitial() {
    }

    /**
     * Returns whether an interstitial was shown: never, here.
     */
    public boolean showInterstitial() {
        return false;
    }

    /**
     * Returns the adapter to show in place of the given one: the same adapter, with no ad cells.
     */
    public BaseAdapter adapterForNativeAds(BaseAdapter adapter) {
        return adapter;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
    }
}
