package cybenix.shah.soloanimewallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): the launcher entry opens the apps list, which at once opens the
 * wallpaper grid on top of it, and the grid loads from the feed server.
 */
public class StartTest extends AppRun {

    @Test
    public void launcherOpensTheAppsListAndTheGridOnTop() throws Exception {
        Activity apps = launch();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(apps instanceof AppsListActivity);
        assertEquals(R.anim.push_down_in, shadowOf(apps).getPendingTransitionEnterAnimationResourceId());
        ThumbsActivity thumbs = next(ThumbsActivity.class);
        waitUntil(() -> GridViewAdapter.imagesArray.size() == 60);
        System.out.println("Started: " + thumbs.getTitle() + ", " + GridViewAdapter.imagesArray.size() + " wallpapers from " + MyApplication.feedServer());
    }
}
