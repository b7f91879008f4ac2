package cybenix.shah.soloanimewallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cybenix.shah.soloanimewallpapers.Model.Wallpaper;
import stubs.FeedServer;

/**
 * Starts the app the way Android does: the stub feed server runs, the feed.server setting points
 * at it, and the launcher entry of the manifest opens, with MyApplication as the Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    @BeforeClass
    public static void startFeedServer() throws IOException {
        if (System.getProperty("feed.server") == null) {
            System.setProperty("feed.server", "http://127.0.0.1:" + FeedServer.start(0).getAddress().getPort());
        }
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeOpenedActivities() {
        closeAll();
    }

    private static void closeAll() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    @Before
    public void forgetEarlierRuns() {
        // Statics outlive a test in Robolectric as they outlive an activity in Android.
        new GridViewAdapter(RuntimeEnvironment.getApplication(), R.layout.grid_item_layout, "").clearImagesArray();
        MyApplication.appsListActivity = null;
    }

    /** Opens the launcher activity of the manifest. */
    public static Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return open(cls, main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
    }

    /** Opens the activity that the app last asked to start, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // The task's activities end, as Android ends them.
            closeAll();
        }
        return open(cls, intent);
    }

    /** The controller that runs an activity opened here. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                return (ActivityController<T>) controller;
            }
        }
        throw new AssertionError("not opened here");
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The wallpaper grid as the app opens it at the start, with its first page loaded. */
    public static ThumbsActivity openGrid() throws ClassNotFoundException {
        launch();
        ThumbsActivity thumbs = next(ThumbsActivity.class);
        waitUntil(() -> GridViewAdapter.imagesArray.size() == 60);
        return thumbs;
    }

    /** The preview addresses of one page of the feed for a tag, as the server orders them for this run's seed. */
    public static List<String> page(String tag, int pid) throws Exception {
        URL url = new URL(MyApplication.feedServer() + "/AppsRelated/booruTools/get_images.php?pid=" + pid + "&limit=60&tag=" + tag
                + "&random_seed=" + MyApplication.myRandomSeed);
        JSONArray items = new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("imagesArray");
        List<String> previews = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            previews.add(items.getJSONObject(i).getString("preview_url"));
        }
        return previews;
    }

    /** The preview addresses of the wallpapers that the grid holds, from the given index on. */
    public static List<String> shown(int from) {
        List<String> previews = new ArrayList<>();
        for (Wallpaper w : GridViewAdapter.imagesArray.subList(from, GridViewAdapter.imagesArray.size())) {
            previews.add(w.preview_url);
        }
        return previews;
    }

    /** Runs the main looper, on its fake clock, for the given time. */
    public static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and the background threads run until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
