package cybenix.shah.soloanimewallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cybenix.shah.soloanimewallpapers.zoomablePager.JazzyViewPager;
import cybenix.shah.soloanimewallpapers.zoomablePager.MyZoomablePagerAdapter;
import uk.co.senab.photoview.PhotoView;

public class PagerTest extends AppRun {

    /** The pager as a tap on the grid opens it, showing the sample image of that wallpaper. */
    private static PagerActivity openPager(ThumbsActivity thumbs, int position) {
        ((GridView) thumbs.findViewById(R.id.gridView)).performItemClick(null, position, position);
        PagerActivity pager = next(PagerActivity.class);
        waitUntil(() -> bitmapWidth(photo(pager)) == 120);
        return pager;
    }

    private static PhotoView photo(PagerActivity pager) {
        return ((MyZoomablePagerAdapter) ((JazzyViewPager) pager.findViewById(R.id.pager)).getAdapter()).mCurrentPhotoView;
    }

    private static int bitmapWidth(PhotoView photo) {
        return photo.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() : -1;
    }

    private static void tap(View v, long at) {
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 160, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 160, 200, 0));
    }

    private static boolean barsShown(PagerActivity pager) {
        idle(400);
        assertEquals(pager.getSupportActionBar().isShowing(), pager.myToolbar.getVisibility() == View.VISIBLE);
        return pager.getSupportActionBar().isShowing();
    }

    /** The newest picture in the gallery, with the given title. */
    private static Bitmap newestInGallery(Context context, String title) throws Exception {
        Uri uri;
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.TITLE + " = ?", new String[]{title}, MediaStore.Images.Media._ID + " DESC")) {
            assertTrue(c.moveToFirst());
            assertEquals("image/jpeg", c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void pagerShowsPreviewThenSampleSwipesWithACubeAndTogglesBarsAndZoom() throws Exception {
        ThumbsActivity thumbs = openGrid();
        GridView grid = thumbs.findViewById(R.id.gridView);
        waitUntil(() -> grid.getChildAt(4) != null && ((android.widget.ImageView) grid.getChildAt(4)).getDrawable() instanceof BitmapDrawable);
        grid.performItemClick(null, 4, 4);
        PagerActivity pager = next(PagerActivity.class);
        // The preview, already loaded by the grid, comes first; the sample replaces it.
        assertEquals(40, bitmapWidth(photo(pager)));
        waitUntil(() -> bitmapWidth(photo(pager)) == 120);

        JazzyViewPager jazzy = pager.findViewById(R.id.pager);
        View current = (View) photo(pager).getParent();
        jazzy.beginFakeDrag();
        jazzy.fakeDragBy(-100);
        assertTrue(current.getRotationY() > 0);
        assertEquals(current.getWidth(), current.getPivotX(), 0.01);
        View coming = null;
        for (int i = 0; i < jazzy.getChildCount(); i++) {
            if (jazzy.getChildAt(i).getLeft() > current.getLeft()) coming = jazzy.getChildAt(i);
        }
        assertTrue(coming.getRotationY() < 0);
        assertEquals(0, coming.getPivotX(), 0.01);
        jazzy.endFakeDrag();
        // The pager settles on its scroller, which frames advance; Robolectric draws no frames.
        idle(1000);
        jazzy.computeScroll();
        jazzy.computeScroll();
        idle(100);
        assertEquals(0, current.getRotationY(), 0.01);
        assertEquals(0, coming.getRotationY(), 0.01);

        PhotoView photo = photo(pager);
        waitUntil(() -> bitmapWidth(photo) == 120);
        tap(photo, SystemClock.uptimeMillis());
        assertFalse(barsShown(pager));
        tap(photo, SystemClock.uptimeMillis());
        assertTrue(barsShown(pager));

        long t = SystemClock.uptimeMillis();
        tap(photo, t);
        tap(photo, t + 100);
        // The zoom runs on the wall clock.
        waitUntil(() -> Math.abs(photo.getScale() - photo.getMaximumScale()) < 0.01);
        t = SystemClock.uptimeMillis();
        tap(photo, t);
        tap(photo, t + 100);
        waitUntil(() -> Math.abs(photo.getScale() - photo.getMinimumScale()) < 0.01);
    }

    @Test
    public void shareSaveAndSetAsWallpaperPutTheImageInTheGallery() throws Exception {
        PagerActivity pager = openPager(openGrid(), 2);

        shadowOf(pager).clickMenuItem(R.id.share);
        idle(300);
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertNotNull(newestInGallery(pager, pager.getString(R.string.app_name)));

        pager.findViewById(R.id.saveToGalleryButton).performClick();
        idle(300);
        assertEquals("Image Saved to Gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(120, newestInGallery(pager, "Wallpaper").getWidth());

        pager.findViewById(R.id.wallpaperButton).performClick();
        idle(300);
        Intent attach = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content", attach.getData().getScheme());
    }

    /** A gallery that refuses every new picture. */
    public static class FullGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aFailedInsertEndsInTheErrorToasts() throws Exception {
        PagerActivity pager = openPager(openGrid(), 0);
        Robolectric.setupContentProvider(FullGallery.class, MediaStore.AUTHORITY);

        shadowOf(pager).clickMenuItem(R.id.share);
        idle(300);
        assertEquals("Error Sharing Image", ShadowToast.getTextOfLatestToast());
        pager.findViewById(R.id.saveToGalleryButton).performClick();
        idle(300);
        assertEquals("Error Saving Image", ShadowToast.getTextOfLatestToast());
        pager.findViewById(R.id.wallpaperButton).performClick();
        idle(300);
        assertEquals("Erro: Setting Wallpaper \n Try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourTurnsTheHueOfThePhotoAndOfTheSavedImage() throws Exception {
        PagerActivity pager = openPager(openGrid(), 1);
        int before = ((BitmapDrawable) photo(pager).getDrawable()).getBitmap().getPixel(5, 5);

        pager.findViewById(R.id.colorButton).performClick();
        assertNotNull(PagerActivity.currentlyAppliedColorFilter);
        assertEquals(PagerActivity.currentlyAppliedColorFilter, photo(pager).getColorFilter());
        pager.findViewById(R.id.saveToGalleryButton).performClick();
        idle(300);
        int after = newestInGallery(pager, "Wallpaper").getPixel(5, 5);
        assertTrue("hue turned by " + hueTurn(before, after), hueTurn(before, after) > 5);

        // The next page shows no tint, and is saved without one.
        JazzyViewPager jazzy = pager.findViewById(R.id.pager);
        jazzy.setCurrentItem(2, false);
        waitUntil(() -> ((MyZoomablePagerAdapter) jazzy.getAdapter()).getCurrentPosition() == 2 && bitmapWidth(photo(pager)) == 120);
        int next = ((BitmapDrawable) photo(pager).getDrawable()).getBitmap().getPixel(5, 5);
        pager.findViewById(R.id.saveToGalleryButton).performClick();
        idle(300);
        assertTrue(hueTurn(next, newestInGallery(pager, "Wallpaper").getPixel(5, 5)) < 2);
    }

    private static float hueTurn(int before, int after) {
        float[] hsvBefore = new float[3], hsvAfter = new float[3];
        Color.colorToHSV(before, hsvBefore);
        Color.colorToHSV(after, hsvAfter);
        float turn = Math.abs(hsvAfter[0] - hsvBefore[0]);
        return Math.min(turn, 360 - turn);
    }

    @Test
    public void tagsDialogOpensASearchForTheTappedTag() throws Exception {
        PagerActivity pager = openPager(openGrid(), 3);
        String[] tags = GridViewAdapter.imagesArray.get(3).tags.split(" ");

        pager.findViewById(R.id.tagButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) pager.getSupportFragmentManager().findFragmentByTag("TagListDialogFragment");
        ListView list = (ListView) shadowOf((AlertDialog) fragment.getDialog()).getView();
        assertEquals(tags.length, list.getAdapter().getCount());
        assertEquals(tags[1], list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);

        ThumbsActivity search = next(ThumbsActivity.class);
        assertEquals(Intent.ACTION_SEARCH, search.getIntent().getAction());
        assertEquals(tags[1] + " thumbs", search.getTitle().toString());
        List<String> expected = page(tags[1], 0);
        waitUntil(() -> GridViewAdapter.imagesArray.size() == expected.size());
        assertEquals(expected, shown(0));

        // Turned, the search keeps its title, and a refresh reloads its tag.
        ThumbsActivity turned = controller(search).recreate().get();
        assertEquals(tags[1] + " thumbs", turned.getTitle().toString());
        shadowOf(turned).clickMenuItem(R.id.action_refresh);
        assertEquals(0, GridViewAdapter.imagesArray.size());
        waitUntil(() -> GridViewAdapter.imagesArray.size() == expected.size());
        assertEquals(expected, shown(0));
    }

    @Test
    public void slideshowMovesOnAndStopsOnPlayTapOrLastPage() throws Exception {
        PagerActivity pager = openPager(openGrid(), 57);
        View play = pager.findViewById(R.id.playButton);
        JazzyViewPager jazzy = pager.findViewById(R.id.pager);

        play.performClick();
        assertFalse(barsShown(pager));
        assertEquals(R.drawable.ic_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        waitUntil(() -> jazzy.getCurrentItem() == 58);
        play.performClick();
        assertTrue(barsShown(pager));
        assertEquals(R.drawable.ic_play, shadowOf(play.getBackground()).getCreatedFromResId());

        play.performClick();
        waitUntil(() -> jazzy.getCurrentItem() == 59);
        tap(photo(pager), SystemClock.uptimeMillis());
        assertTrue(barsShown(pager));
        assertNull(pager.playTimer);

        play.performClick();
        waitUntil(() -> pager.playTimer == null);
        assertTrue(barsShown(pager));
        assertEquals(59, jazzy.getCurrentItem());
    }

    @Test
    public void leavingThePagerByBackOrUpAndTheInterstitialEveryFewOpens() throws Exception {
        ThumbsActivity thumbs = openGrid();
        Context app = thumbs.getApplicationContext();

        PagerActivity first = openPager(thumbs, 0);
        assertEquals(1, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getLong("ClickCount", -1));
        first.findViewById(R.id.playButton).performClick();
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertEquals(R.anim.push_up_in, shadowOf(first).getPendingTransitionEnterAnimationResourceId());
        // The slideshow, left playing, ends with the pager.
        controller(first).pause().stop().destroy();
        assertNull(first.playTimer);

        PagerActivity second = openPager(thumbs, 0);
        assertFalse(ReflectionHelpers.<Boolean>getField(second, "should_Show_Interstitial"));
        shadowOf(second).clickMenuItem(android.R.id.home);
        assertTrue(second.isFinishing());

        PagerActivity third = openPager(thumbs, 0);
        assertTrue(ReflectionHelpers.<Boolean>getField(third, "should_Show_Interstitial"));
        // The stand-in shows no ad, so back still leaves.
        third.onBackPressed();
        assertTrue(third.isFinishing());
    }
}
