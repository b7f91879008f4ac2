/*
 * Robolectric tests of the apps list, which the launcher opens: the suggested apps fetched from
 * the feed server, the items that lead to the grid and to the developer's store page, and the
 * rating prompt of AppRater. Each test launches through AppRun. Links are checked by reading the
 * next VIEW intent the app started. noStoreApp makes market: links fail, so the https fallback can
 * be seen.
 */
package cybenix.shah.soloanimewallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class AppsListTest extends AppRun {

    private static String nextViewed() {
        // Each call takes one intent off the application's queue of started activities, so earlier
        // starts must already have been taken off.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** Makes store links fail as they do where no store app is there; web pages still open. */
    private static void noStoreApp() {
        // With checkActivities on, starting an intent that no registered activity resolves throws
        // ActivityNotFoundException, as on a device; the browser component with an https VIEW
        // filter keeps web links resolving.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, web);
    }

    @Test
    public void suggestedAppsAreFetchedCachedAndListedWithStoreLinks() throws Exception {
        AppsListActivity apps = (AppsListActivity) launch();
        ListView list = apps.findViewById(android.R.id.list);
        // The rows come from MyApplication's background fetch, which refreshes the list on
        // arrival; three is the number of entries the feed server answers with.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // The fetched JSON is cached in default preferences under suggestionEntries, so one of its
        // titles must be found there.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(apps).getString("suggestionEntries", "").contains("Night Walls"));

        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Night Walls", ((TextView) row.findViewById(R.id.app_title)).getText().toString());
        assertEquals("get it on the Play Store", ((TextView) row.findViewById(R.id.app_description)).getText().toString());
        // Icons load in the background, so the row is polled until its ImageView holds a decoded
        // bitmap.
        waitUntil(() -> ((ImageView) row.findViewById(R.id.app_icon)).getDrawable() instanceof BitmapDrawable);

        // Launching also starts the grid; that intent is taken off the queue first, so nextViewed
        // reads the link from the click.
        next(ThumbsActivity.class);
        list.performItemClick(row, 1, 1);
        assertEquals("market://details?id=com.example.walls1", nextViewed());
        noStoreApp();
        // The same click once more: the market link no longer resolves, and the app opens the
        // https store page instead.
        list.performItemClick(row, 1, 1);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.walls1", nextViewed());
    }

    @Test
    public void buttonsOpenTheGridAndTheDevelopersPageAndDimWhilePressed() throws Exception {
        AppsListActivity apps = (AppsListActivity) launch();
        next(ThumbsActivity.class);
        View thisApp = apps.findViewById(R.id.this_app_item);

        long t = SystemClock.uptimeMillis();
        // The item dims to half alpha on the down touch and returns to full on the up touch. The
        // touch is not consumed, so the up touch also makes a click, which View posts to the main
        // looper; idling the looper lets it start the grid.
        thisApp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0.5f, thisApp.getAlpha(), 0.01);
        thisApp.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1f, thisApp.getAlpha(), 0.01);
        shadowOf(Looper.getMainLooper()).idle();
        next(ThumbsActivity.class);

        apps.findViewById(R.id.all_apps_item).performClick();
        // The developer item follows the same market-first, https-second rule as the suggested
        // apps.
        assertEquals("market://search?q=pub:Cybenix", nextViewed());
        noStoreApp();
        apps.findViewById(R.id.all_apps_item).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Cybenix", nextViewed());
    }

    /** Launches the app until it asks to be rated; returns how many launches that took. */
    private static int launchesUntilRatePrompt() throws Exception {
        // A new prompt is seen as a change of the latest dialog object rather than by counting
        // dialogs; after ten launches without one, -1 is returned.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int launches = 1; launches <= 10; launches++) {
            launch();
            if (ShadowAlertDialog.getLatestAlertDialog() != before) {
                return launches;
            }
        }
        return -1;
    }

    @Test
    public void rateOpensTheStorePageAndStopsAsking() throws Exception {
        // Five, from LAUNCHES_UNTIL_PROMPT, because each test starts with empty preferences.
        assertEquals(5, launchesUntilRatePrompt());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Solo Anime Wallpapers", shadowOf(prompt).getTitle().toString());
        // The launches before the prompt queued their own grid intents; clearing them lets
        // nextViewed read the store intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=cybenix.shah.soloanimewallpapers", nextViewed());
        // Rate set the dont-show-again flag, so ten more launches bring no prompt.
        assertEquals(-1, launchesUntilRatePrompt());
    }

    @Test
    public void laterAsksAgainAfterMoreLaunchesAndNoThanksNever() throws Exception {
        assertEquals(5, launchesUntilRatePrompt());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Later reset the count to zero, so another five launches are needed.
        assertEquals(5, launchesUntilRatePrompt());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No thanks set the flag, so no launch asks again.
        assertEquals(-1, launchesUntilRatePrompt());
    }
}
