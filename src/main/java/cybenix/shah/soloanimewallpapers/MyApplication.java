package cybenix.shah.soloanimewallpapers;

import android.app.Application;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;

/**
 * The app's Application: picks the random seed of this run and fetches the suggested apps.
 */
public class MyApplication extends Application {

    /**
     * Feed server address; the JVM system property feed.server points the app at another one.
     */
    public static String feedServer() {
        return System.getProperty("feed.server", "https://feed.example");
    }

    /**
     * Dims a view while it is pressed; the touch is not consumed, so the click still comes.
     */
    public static final View.OnTouchListener SYTLISH_TOUCH_LISTNER = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        }
    };

    /**
     * The apps list on screen, if any; its list is refreshed when the suggestions arrive.
     */
    public static AppsListActivity appsListActivity;
    /**
     * Picked once each time the app starts, so the feed keeps one order for the whole run.
     */
    public static int myRandomSeed;

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        myRandomSeed = new Random().nextInt(Integer.MAX_VALUE);
        new FetchSuggestions().execute(feedServer() + "/AppsRelated/suggestions.php");
    }

    /**
     * Caches the suggested-apps JSON in default preferences under "suggestionEntries"; a failed
     * fetch keeps what was cached.
     */
    private class FetchSuggestions extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(args[0]).openConnection();
                return new Scanner(urlConnection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (urlConnection != null) {urlConnection.disconnect();}
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {return;}
            PreferenceManager.getDefaultSharedPreferences(MyApplication.this).edit().putString("suggestionEntries", result).apply();
            if (appsListActivity != null) {
                appsListActivity.initializeSuggestedAppsList();
                appsListActivity.mySuggestedAppsListAdapter.notifyDataSetChanged();
            }
        }
    }
}
