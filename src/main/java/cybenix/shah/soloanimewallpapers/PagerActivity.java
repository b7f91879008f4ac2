/*
 * Shows wallpapers full screen in a swiping pager that opens at the position sent by the grid, and
 * lets the user tint, save, share, set as wallpaper, browse tags and run a slideshow. The buttons
 * and the menu read the page on screen through the adapter's current photo view, and
 * getCurrentBitmap turns that page into a bitmap that keeps its tint. The slideshow is a Timer
 * whose task moves to the next page on the main thread every three seconds, and it stops at the
 * last page or when the activity is destroyed. A click count kept in shared preferences decides
 * whether leaving through back or home first tries an interstitial ad.
 */
package cybenix.shah.soloanimewallpapers;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import cybenix.shah.soloanimewallpapers.Model.Wallpaper;
import cybenix.shah.soloanimewallpapers.Utils.ColorFilterGenerator;
import cybenix.shah.soloanimewallpapers.Utils.MediaImages;
import cybenix.shah.soloanimewallpapers.zoomablePager.JazzyViewPager;
import cybenix.shah.soloanimewallpapers.zoomablePager.MyZoomablePagerAdapter;

public class PagerActivity extends AppCompatActivity {

    Animation animTranslate, animAlpha, animScale, animRotate, animRotateForEver;
    private MyZoomablePagerAdapter adapter;
    private JazzyViewPager pager;
    Button tagButton, colorButton, saveToGalleryButton, setAsWallpaperButton, playButton;
    public RelativeLayout   myToolbar;
    Random random,randomSign;
    /**
     * Page index to open, read in onCreate from the int extra named Position; the 1 is replaced
     * before any use.
     */
    Long initialWallpaperNumber = 1L;
    /**
     * Static, so it outlives this activity. It is reset in onCreate. The colour button sets it on
     * the current photo, whose filter getCurrentBitmap reads, so saved, shared and wallpaper
     * images carry the hue that the photo shows.
     */
    public static ColorFilter currentlyAppliedColorFilter;
    String appName;
    public MyAdController myAdController = null;
    /**
     * Non-null exactly while a slideshow runs; the play button and cancelPlayTimer use it as the
     * running flag.
     */
    public Timer playTimer = null;
    public TimerTask playTimerTask;
    private static final String clickCountKey = "ClickCount";
    private SharedPreferences prefs;
    /**
     * Count as stored under clickCountKey, -1 until prepareInterstitial reads prefs; being static,
     * every instance shares it.
     */
    private static long savedClickCount = -1;
    /**
     * Set by prepareInterstitial when the count allows an ad; showInterstitial tries the ad only
     * when it is true.
     */
    private boolean should_Show_Interstitial = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication myApplication = MyApplication.getInstance();
        // Prefs file named after the package; the click count lives there, so it carries across
        // launches.
        prefs = myApplication.getSharedPreferences(myApplication.getPackageName(), Context.MODE_PRIVATE);

        setContentView(R.layout.activity_pager);

        setupActionBar();
        setupButtonActions();

        // Both fields refer to one generator; the colour button draws both the hue step and the
        // sign from it.
        random = randomSign = new Random();

        currentlyAppliedColorFilter = null;

        animTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
        animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
        animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        animRotateForEver = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_forever);

        myToolbar = (RelativeLayout) findViewById(R.id.myToolbar);

        // getExtras must be non-null here, so the activity has to be started with the Position int
        // extra, as the grid does.
        initialWallpaperNumber = (long)getIntent().getExtras().getInt("Position");

        appName = getResources().getString(R.string.app_name);
        setTitle(appName);

        // Create adapter
        adapter = new MyZoomablePagerAdapter(this, null);
        // Find the jazzy pager
        pager = (JazzyViewPager) findViewById(R.id.pager);
        // Set transition effect to cube out
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        // Keeps one page on each side of the current one built, so a swipe shows a ready
        // neighbour.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);
        // Runs after setAdapter, because ViewPager ignores a position set while it has no adapter.
        pager.setCurrentItem(initialWallpaperNumber.intValue());
        //Get AdController instance
        myAdController = new MyAdController(this);
        //Add banner ad to banner_layout RelativeLayout
        RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
        myAdController.displayBannerInLayout(bannerLayout);
        //Prepare Interstitial Ad
        prepareInterstitial();
    }

    @Override
    public void onResume() {
        super.onResume();
        myAdController.onResume();
    }

    @Override
    public void onPause() {
        myAdController.onPause();
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // When the interstitial shows, the back press is consumed and the activity stays open; it
        // closes only when no ad appeared.
        boolean isShowed = showInterstitial();
        if(!isShowed){
            super.onBackPressed();
            overridePendingTransition(R.anim.push_up_in , R.anim.push_up_out);
        }
    }

    @Override
    protected void onDestroy() {
        myAdController.onDestroy();
        // A slideshow still playing stops with the activity.
        cancelPlayTimer();
        super.onDestroy();
    }

    /**
     * Counts pager opens in prefs and arms the interstitial once the stored count reaches 2. The
     * first open stores 1. Opens then read 1 and 2, so the third open arms it and stores 3.
     */
    public void prepareInterstitial() {
        savedClickCount = prefs.getLong(clickCountKey, -1);
        if (savedClickCount == -1) {
            savedClickCount = 0;
        } else if (savedClickCount >= 2) {
            should_Show_Interstitial = true;
        }
        savedClickCount++;
        prefs.edit().putLong(clickCountKey, savedClickCount).apply();
        if (should_Show_Interstitial)
            myAdController.prepareInterstitial();
    }

    /**
     * Tries the ad only when armed and returns whether it appeared. A shown ad stores 1, so the
     * next open reads 1 and stores 2 without arming, and the open after that arms again.
     */
    public boolean showInterstitial() {
        boolean isShowed = false;
        if (should_Show_Interstitial) {
            isShowed = myAdController.showInterstitial();
            if (isShowed) {
                savedClickCount = 1;
                prefs.edit().putLong(clickCountKey, savedClickCount).apply();
            }
        }
        return isShowed;
    }


    private void setupActionBar(){
        try {
            // getSupportActionBar gives null when the theme has no action bar; the catch keeps
            // that exception from ending onCreate.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupButtonActions() {

        playButton = (Button)findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                // A non-null timer means a slideshow is running, so the same button pauses it or
                // starts it.
                if(playTimer!= null)
                    cancelPlayTimer();
                else
                    startPlayTimer();
            }
        });

        tagButton = (Button)findViewById(R.id.tagButton);
        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                MyZoomablePagerAdapter theAdapter = (MyZoomablePagerAdapter) pager.getAdapter();
                Wallpaper currentWallpaper = theAdapter.getCurrentWallpaper();
                // The dialog lists the tags of the page now shown; tapping one starts a search for
                // it.
                DialogFragment tagListFragment = TagListDialogFragment.newInstance(currentWallpaper);
                tagListFragment.show(getSupportFragmentManager(), "TagListDialogFragment");
            }
        });

        saveToGalleryButton = (Button)findViewById(R.id.saveToGalleryButton);
        saveToGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                // A Handler made here posts to the main thread, so the save runs there 250 ms
                // after the click returns and the scale animation starts first.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        saveCurrentImageToGallery();
                    }
                }, 250);
            }
        });

        colorButton = (Button) findViewById(R.id.colorButton);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                // tmpRandom is 1 to 17, so the hue shift is a multiple of 10 from 10 to 170,
                // negative when the sign roll is 0 to 4; for example 4 with a roll of 7 gives +40,
                // and the shift is never zero.
                int tmpRandom = random.nextInt(17) + 1;
                int nextRandom = tmpRandom * 10 * (randomSign.nextInt(10) < 5 ? -1 : 1);
                currentlyAppliedColorFilter = ColorFilterGenerator.adjustHue(nextRandom);
                MyZoomablePagerAdapter theAdapter = (MyZoomablePagerAdapter) pager.getAdapter();
                // Only the visible photo is tinted. Other pages stay untinted, and so do their
                // saved bitmaps.
                theAdapter.mCurrentPhotoView.setColorFilter(currentlyAppliedColorFilter);

            }
        });

        setAsWallpaperButton = (Button)findViewById(R.id.wallpaperButton);
        setAsWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                // Same 250 ms delay on the main thread as the save button.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        setCurrentImageAsWallpaper();
                    }
                }, 250);
            }
        });
    }

    /**
     * Advances one page with animation and returns true, or returns false without moving on the
     * last page; with 5 pages at position 4 it returns false, which ends the slideshow.
     */
    public boolean moveToNextItem() {
        boolean moved = true;
        int lastItemIndex = adapter.getCount() - 1 ;
        int currentPosition = adapter.getCurrentPosition();
        if(currentPosition < lastItemIndex) {
            pager.setCurrentItem(currentPosition + 1, true);
        } else {
            moved = false;
        }

        return moved;
    }

    /**
     * Offers the tinted image through the system chooser with ACTION_ATTACH_DATA, so the user
     * picks the app that applies it; the bitmap first goes into MediaStore to get a content URI.
     */
    public void setCurrentImageAsWallpaper() {
    /*To set the Wallpaper*/
        WallpaperManager myWallpaperManager
                = WallpaperManager.getInstance(getApplicationContext());
        try {
            Bitmap newBitmap = getCurrentBitmap(true);
            // Any failure here, including a null result from insertImage, lands in the catch and
            // its toast.
            String imageUri = MediaStore.Images.Media.insertImage(getContentResolver(), newBitmap, "Quality Backgrounds", "Quality Backgrounds I love most");
            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(Uri.parse(imageUri),"image/*");
            intent.putExtra("jpg", "image/*");
            startActivity(Intent.createChooser(intent, "Set Image As"));
        } catch (Exception e) {
            Toast.makeText(this, "Erro: Setting Wallpaper \n Try again later", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The success toast shows only when MediaImages.insertImage does not throw; any exception
     * gives the error toast instead.
     */
    public void saveCurrentImageToGallery() {
        try {
            Bitmap newBitmap = getCurrentBitmap(true);
            MediaImages.insertImage(getContentResolver(), newBitmap, "Wallpaper","Wallpaper saved using " + getPackageName());
            Toast.makeText(this, "Image Saved to Gallery", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Error Saving Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts the tinted image into MediaStore with the app name as title and returns its URI for
     * sharing; each successful call adds a new gallery entry.
     */
    public Uri getCurrentImageUri() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();


        Bitmap shareBitmap = getCurrentBitmap(true);
        shareBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(),  shareBitmap,  appName,  null);
        return Uri.parse(path);
    }

    /**
     * The photo view must hold a BitmapDrawable or the cast throws. With the effect, the pixels
     * are drawn into a new same-size RGB_565 bitmap through the view's colour filter, which drops
     * any alpha; without it, the drawable's own bitmap is returned.
     */
    public Bitmap getCurrentBitmap(Boolean withColorEffect) {
        MyZoomablePagerAdapter theAdapter = (MyZoomablePagerAdapter) pager.getAdapter();
        BitmapDrawable drawable = (BitmapDrawable) theAdapter.mCurrentPhotoView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();

        if (withColorEffect) {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
            Paint paint = new Paint();
            paint.setColorFilter(theAdapter.mCurrentPhotoView.getColorFilter());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            bitmap = newBitmap;
        }
        return bitmap;
    }

    /**
     * Sends the URI with ACTION_SEND as image/jpeg; any exception becomes a toast rather than a
     * crash.
     */
    public void shareCurrentImage(){
        try {
            // A failed gallery insert gives no path, and Uri.parse throws.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, getCurrentImageUri());
            startActivity(Intent.createChooser(share, "share"));
        } catch (Exception e) {
            Toast.makeText(this, "Error Sharing Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when an active network exists and reports itself both available and connected; a
     * null active network gives false.
     */
    private boolean checkDataConnection() {
        boolean status = false;
        ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((connectivityMgr.getActiveNetworkInfo() != null)
                && (connectivityMgr.getActiveNetworkInfo().isAvailable())
                && (connectivityMgr.getActiveNetworkInfo().isConnected()))
            status = true;

        return status;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()){
            case R.id.share:

                final MenuItem finalItem = item;
                View v=findViewById(R.id.share);
                v.startAnimation(animRotate);
                Handler handler = new Handler();
                // The loading icon and the rotation show while the share waits 250 ms; the system
                // share icon comes back afterwards even on a caught error, since shareCurrentImage
                // handles its own exceptions.
                finalItem.setIcon(R.drawable.ic_loading);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        shareCurrentImage();
                        finalItem.setIcon(android.R.drawable.ic_menu_share);
                    }
                }, 250);

                break;
            case android.R.id.home:
                // As with back, a shown ad skips finish and the activity stays.
                boolean isShowed = showInterstitial();
                if (!isShowed) {
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * The action bar's current state decides both changes, and the custom toolbar is hidden or
     * shown with it so the two move together.
     */
    public void toggleActionBar(){
	/* To toggle visibility of action bar */
        final ActionBar actionBar = getSupportActionBar();
        Boolean isBarVisible = actionBar.isShowing();
        if (isBarVisible) {
            actionBar.hide();
            myToolbar.setVisibility(View.GONE);
        } else {
            actionBar.show();
            myToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the button to pause, toggles the bars and schedules the task first after 100 ms,
     * then every 3000 ms; a new Timer is made per start because a cancelled java.util.Timer cannot
     * be scheduled again.
     */
    public void startPlayTimer() {
        playButton.setBackgroundResource(R.drawable.ic_pause);
        toggleActionBar();
        playTimer = new Timer();
        playTimerTask = new MyPlayTimerTask();
        playTimer.schedule(playTimerTask, 100, 3000);
    }

    /**
     * Does nothing when no slideshow runs, so onDestroy and the timer task can both call it;
     * otherwise it stops the timer, restores the play icon and toggles the bars back.
     */
    public void cancelPlayTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
            playButton.setBackgroundResource(R.drawable.ic_play);
            toggleActionBar();
        }
    }

    /**
     * Runs on the Timer's own thread, so the page change is posted to the main thread, where view
     * calls must happen.
     */
    public class MyPlayTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!moveToNextItem()) {
                        cancelPlayTimer();
                    }
                }
            });
        }
    };

}
