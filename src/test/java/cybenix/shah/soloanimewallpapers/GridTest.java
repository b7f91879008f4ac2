/*
 * Robolectric tests of the wallpaper grid, ThumbsActivity, against the local feed server. They
 * cover the first page of 60 for the tag "solo", paging from the last item, refresh by swipe and
 * by menu, and the retry dialog when no server answers. They also cover an answer without images,
 * opening the pager, and clearing the list on leaving. Most checks compare the static
 * GridViewAdapter.imagesArray with the page the server gives for this run's seed, through AppRun's
 * page and shown.
 */
package cybenix.shah.soloanimewallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.FeedServer;

public class GridTest extends AppRun {

    private static ProgressDialog latestProgress() {
        // Tests keep the returned dialog to tell later whether another load opened a new one.
        return (ProgressDialog) ShadowProgressDialog.getLatestDialog();
    }

    private static String progressMessage() {
        return shadowOf(latestProgress()).getMessage().toString();
    }

    private static ImageView cell(ThumbsActivity thumbs, int index) {
        // GridView children are only the cells on screen, so the index counts from the first
        // visible cell; the tests use it while the grid is at the top.
        return (ImageView) ((GridView) thumbs.findViewById(R.id.gridView)).getChildAt(index);
    }

    @Test
    public void gridLoadsTheFirstPageOfTheAppsTagAndShowsPreviews() throws Exception {
        launch();
        ThumbsActivity thumbs = next(ThumbsActivity.class);
        assertEquals("Loading Wallpapers ...", progressMessage());

        waitUntil(() -> GridViewAdapter.imagesArray.size() == 60);
        // The grid must hold page zero in exactly the server's order for this run's seed.
        assertEquals(page("solo", 0), shown(0));
        waitUntil(() -> cell(thumbs, 0).getDrawable() instanceof BitmapDrawable);

        // A bad address shows the placeholder while it loads, then the error image.
        GridViewAdapter.imagesArray.get(1).preview_url = MyApplication.feedServer() + "/preview/missing.png";
        ((GridView) thumbs.findViewById(R.id.gridView)).invalidateViews();
        // The cell drawable's shadow records the resource it was made from, which tells the
        // placeholder and the error image apart.
        waitUntil(() -> shadowOf(cell(thumbs, 1).getDrawable()).getCreatedFromResId() == R.drawable.ic_loadingimage);
        waitUntil(() -> shadowOf(cell(thumbs, 1).getDrawable()).getCreatedFromResId() == R.drawable.ic_errorimage);
    }

    @Test
    public void reachingTheLastItemOfAFullPageLoadsTheNextPageOnceUntilAllAreIn() throws Exception {
        GridView grid = (GridView) openGrid().findViewById(R.id.gridView);
        List<String> first = shown(0);
        grid.setSelection(59);
        // Layout passes draw the last item again while its page loads; one request goes out.
        grid.getAdapter().getView(59, null, grid);
        // assertSame on this dialog later shows that the second getView started no second load.
        ProgressDialog loading = latestProgress();
        grid.getAdapter().getView(59, null, grid);
        // 120 is the first page's 60 plus page one's 60; the load counts as over once its dialog
        // has closed.
        waitUntil(() -> GridViewAdapter.imagesArray.size() == 120 && !loading.isShowing());
        assertSame(loading, latestProgress());
        assertEquals("Loading More Wallpapers ...", progressMessage());
        // Page one is appended: the first 60 are unchanged and the next 60 equal page 1 for the
        // same seed.
        assertEquals(first, shown(0).subList(0, 60));
        assertEquals(page("solo", 1), shown(60));

        // The feed holds 120 of the tag, all in: the last item asks for no more.
        grid.setSelection(119);
        // The idle gives a new load time to start; the same latest dialog shows that none did.
        idle(100);
        assertSame(loading, latestProgress());
    }

    @Test
    public void refreshReloadsPageZeroAndPagingGoesOnInTheSameOrder() throws Exception {
        ThumbsActivity thumbs = openGrid();
        // Swipe down from the top of the grid.
        SwipeRefreshLayout swipe = thumbs.findViewById(R.id.swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 pixels drag 600 pixels down from y 20, far enough for the layout to
            // refresh on release.
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 20 + i * 60, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 620, 0));
        assertTrue(swipe.isRefreshing());
        // The spinner hands the refresh on to its listener when its animation ends, which
        // Robolectric does not run; hand it on as the spinner does.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals("Refreshing Image Database ...", progressMessage());
        // Refreshing empties the list at once, before page zero comes back.
        assertEquals(0, GridViewAdapter.imagesArray.size());
        waitUntil(() -> GridViewAdapter.imagesArray.size() == 60);
        assertEquals(page("solo", 0), shown(0));

        // The menu refresh does the same, and paging afterwards still matches page 1 for the run's
        // seed, so refreshing keeps the order.
        shadowOf(thumbs).clickMenuItem(R.id.action_refresh);
        assertEquals(0, GridViewAdapter.imagesArray.size());
        waitUntil(() -> GridViewAdapter.imagesArray.size() == 60);
        assertEquals(page("solo", 0), shown(0));
        ((GridView) thumbs.findViewById(R.id.gridView)).setSelection(59);
        waitUntil(() -> GridViewAdapter.imagesArray.size() == 120);
        assertEquals(page("solo", 1), shown(60));
    }

    @Test
    public void noAnswerOffersRetryWhichAsksForTheSamePageAgain() throws Exception {
        String server = MyApplication.feedServer();
        int port;
        // Binding a free port and closing it again gives an address where nothing listens, so the
        // first request cannot connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The finally block sets the earlier server back, because the property is shared by every
        // later test.
        System.setProperty("feed.server", "http://127.0.0.1:" + port);
        HttpServer late = null;
        try {
            launch();
            next(ThumbsActivity.class);
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Internet connection problem\nPlease connect and try again!", shadowOf(problem).getMessage().toString());
            assertEquals("Cancel", problem.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

            // A server started on that same port before Retry is pressed lets the retried request
            // succeed.
            late = FeedServer.start(port);
            problem.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Retry asks for page zero again and shows the first-load message.
            assertEquals("Loading Wallpapers ...", progressMessage());
            waitUntil(() -> GridViewAdapter.imagesArray.size() == 60);
            assertEquals(page("solo", 0), shown(0));
        } finally {
            System.setProperty("feed.server", server);
            if (late != null) {
                late.stop(0);
            }
        }
    }

    @Test
    public void anAnswerWithoutImagesEndsTheLoading() throws Exception {
        String server = MyApplication.feedServer();
        // Every image request to this server gets a JSON body with totalImages 0 and no
        // imagesArray.
        HttpServer noImages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noImages.createContext("/AppsRelated/booruTools/get_images.php", ex -> {
            byte[] body = "{\"totalImages\": 0}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        noImages.start();
        System.setProperty("feed.server", "http://127.0.0.1:" + noImages.getAddress().getPort());
        try {
            launch();
            next(ThumbsActivity.class);
            ProgressDialog loading = latestProgress();
            // The loading dialog must close and the list must stay empty; a load that never ends
            // fails in waitUntil.
            waitUntil(() -> !loading.isShowing());
            assertEquals(0, GridViewAdapter.imagesArray.size());
        } finally {
            System.setProperty("feed.server", server);
            noImages.stop(0);
        }
    }

    @Test
    public void tappingAThumbOpensThePagerAtThatWallpaper() throws Exception {
        ThumbsActivity thumbs = openGrid();
        ((GridView) thumbs.findViewById(R.id.gridView)).performItemClick(null, 7, 7);

        PagerActivity pager = next(PagerActivity.class);
        // The pager opens at the tapped position, 7.
        assertEquals(7, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(R.anim.push_down_in, shadowOf(thumbs).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void leavingTheGridClearsItsList() throws Exception {
        AppsListActivity apps = (AppsListActivity) launch();
        ThumbsActivity thumbs = next(ThumbsActivity.class);
        waitUntil(() -> GridViewAdapter.imagesArray.size() == 60);
        // The manifest names the apps list as the grid's parent, so the up arrow shows.
        assertTrue((thumbs.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // android.R.id.home is the up arrow; it finishes the grid and empties the static list.
        shadowOf(thumbs).clickMenuItem(android.R.id.home);
        assertTrue(thumbs.isFinishing());
        assertEquals(0, GridViewAdapter.imagesArray.size());

        apps.findViewById(R.id.this_app_item).performClick();
        // A fresh grid loads page zero again from an empty list.
        ThumbsActivity again = next(ThumbsActivity.class);
        waitUntil(() -> GridViewAdapter.imagesArray.size() == 60);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(0, GridViewAdapter.imagesArray.size());
        // Back clears the list just as up does, and pushes push_up_in as the enter animation.
        assertEquals(R.anim.push_up_in, shadowOf(again).getPendingTransitionEnterAnimationResourceId());
    }
}
