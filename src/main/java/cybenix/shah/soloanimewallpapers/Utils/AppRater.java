/*
 * Counts launches in the private preferences file "apprater" and, from the fifth launch on, shows
 * a dialog asking for a rating; app_launched is the entry point and builds the dialog through
 * showRateDialog. A stored dont-show-again flag stops all counting. Rate and No thanks set that
 * flag, while Later puts the count back to zero, so five more launches are needed before the next
 * prompt.
 */
package cybenix.shah.soloanimewallpapers.Utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import cybenix.shah.soloanimewallpapers.R;

/**
 * Counts launches and, after enough of them, asks the user to rate the app.
 */
public class AppRater
{
    private static final String PREFS_NAME = "apprater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(Context mContext)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }

        // The count is saved before the check. Example: four earlier launches stored 4, this one
        // stores 5, and 5 >= 5 shows the dialog. A dialog closed with no button leaves the count
        // at 5, so the next launch stores 6 and asks again.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(mContext, prefs);
        }
    }

    private static void showRateDialog(final Context mContext, final SharedPreferences prefs)
    {
        final String appName = mContext.getString(R.string.app_name);

        new AlertDialog.Builder(mContext)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before any store is opened, so it holds even if
                        // neither link can be opened.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        String packageName = mContext.getPackageName();
                        try {
                            // A market: link needs a store app; where none handles it,
                            // ActivityNotFoundException leads to the https page of the same app,
                            // opened in a browser.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Counting starts over, so the prompt comes back after as many launches again.
                        prefs.edit().putLong(LAUNCH_COUNT, 0).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
