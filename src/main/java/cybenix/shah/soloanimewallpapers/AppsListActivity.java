package cybenix.shah.soloanimewallpapers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cybenix.shah.soloanimewallpapers.Model.SuggestedApp;
import cybenix.shah.soloanimewallpapers.Utils.AppRater;

//This activity is used to display the suggested apps in the google play store.
public class AppsListActivity extends AppCompatActivity {

    /**
     * Holds the same ArrayList as suggestedAppsList, so refilling that list changes what this
     * adapter reports.
     */
    public SuggestedAppsAdapter mySuggestedAppsListAdapter;
    private ArrayList<SuggestedApp> suggestedAppsList;

    private AbsListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so ThumbsActivity is launched on every creation of this
        // activity and is what the user sees first.
        startThumbsActivity();

        setContentView(R.layout.activity_apps);
        //This is the button to open this app's wallpapers
        View mButton = findViewById(R.id.this_app_item);
        mButton.setOnTouchListener(MyApplication.SYTLISH_TOUCH_LISTNER);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startThumbsActivity();
            }
        });

        //This is the the button to see all my apps in play store
        View appsButton = findViewById(R.id.all_apps_item);
        appsButton.setOnTouchListener(MyApplication.SYTLISH_TOUCH_LISTNER);
        appsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String myDeveloperName = getString(R.string.developer_name);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + myDeveloperName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + myDeveloperName)));
                }
            }
        });

        suggestedAppsList = new ArrayList<>();
        // Must run before the adapter is built so the first layout already shows the stored
        // entries.
        initializeSuggestedAppsList();


        mySuggestedAppsListAdapter = new SuggestedAppsAdapter(this, suggestedAppsList, R.layout.apps_list_item);
        // Publishes this instance through a static field on MyApplication, so other code can reach
        // the activity and its adapter.
        MyApplication.appsListActivity = this;

        //Link the adapter with listView
        mListView = (AbsListView) findViewById(android.R.id.list);
        mListView.setAdapter(mySuggestedAppsListAdapter);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the position directly as an index into suggestedAppsList, which matches the
                // adapter because both share one list.
                SuggestedApp theApp = suggestedAppsList.get(position);

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + theApp.appID)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(theApp.appAddress)));
                }
            }
        });

        // Called once per onCreate, so each recreation of the activity counts as a launch.
        AppRater.app_launched(this);
    }

    public void startThumbsActivity() {
        Intent intent = new Intent(this, ThumbsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    /**
     * Clears and refills suggestedAppsList in place rather than replacing it, so the adapter's
     * reference stays valid. When the key is missing the list is left empty. A JSONException stops
     * the loop but keeps the entries already added, e.g. a bad third entry leaves two apps.
     */
    public void initializeSuggestedAppsList() {

        suggestedAppsList.clear();
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        // The contains check keeps the "" default from reaching the JSONObject parser.
        if (! mySharedPreferences.contains("suggestionEntries")) {return;}
        String suggestionEntriesJsonString = mySharedPreferences.getString("suggestionEntries","");
        JSONArray suggestedAppsJsonArray;

        try {
            JSONObject jsonObject = new JSONObject(suggestionEntriesJsonString);
            // The stored string is an object whose "suggestionEntries" key holds the array, not a
            // bare array.
            suggestedAppsJsonArray = jsonObject.getJSONArray("suggestionEntries");

            for (int i = 0; i < suggestedAppsJsonArray.length(); i++ ) {//Populate the suggested apps list
                JSONObject adObject = suggestedAppsJsonArray.getJSONObject(i);
                String appName = adObject.getString("s_appname");
                String appID = adObject.getString("s_appid");
                String appIconAddress = adObject.getString("s_appicon_address");
                String appAddress = adObject.getString("developer_store_id");
                int start = appAddress.lastIndexOf("..");
                appAddress = appAddress.substring(start + "..".length());//Takes the part after the last ".."
                // The web fallback address used on item click is built from the app ID.
                appAddress = "https://play.google.com/store/apps/details?id=" + appID;

                SuggestedApp suggestedApp = new SuggestedApp(appName, appIconAddress, appID, appAddress);
                suggestedAppsList.add(suggestedApp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class SuggestedAppsAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private Context mContext;
        private int mLayout;

        public ArrayList<SuggestedApp> mSuggestedAppsList;

        public SuggestedAppsAdapter(Context context, ArrayList<SuggestedApp> suggestedAppsList, int layout) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            mLayout = layout;
            mSuggestedAppsList = suggestedAppsList;
        }

        @Override
        public int getCount() { return (mSuggestedAppsList == null) ? 0 : mSuggestedAppsList.size(); }

        @Override
        public Object getItem(int i) {
            return mSuggestedAppsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row IDs are just positions, so they are not stable across a refill.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SuggestedApp theSuggestedApp = mSuggestedAppsList.get(position);

            ViewHolder holder = null;
            Boolean shoulCreateNewView = false;

            //Check if convertView is valid
            if (convertView != null) {
                //Check if Holder is valid
                try {
                    holder = (ViewHolder) convertView.getTag();
                } catch (Exception ex) {
                    shoulCreateNewView = true;
                }
            } else {
                shoulCreateNewView = true;
            }

            if (shoulCreateNewView) {
                convertView = mLayoutInflater.inflate(mLayout, parent, false);
                holder = new ViewHolder();
                holder.iconImageView = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.appTitle = (TextView) convertView.findViewById(R.id.app_title);
                holder.appDescription = (TextView) convertView.findViewById(R.id.app_description);
                convertView.setTag(holder);
            }

            //Populate the Objects
            String iconAddress = theSuggestedApp.appIconAddress;

            holder.appTitle.setText(theSuggestedApp.appName);
            // Every row shows the same fixed subtitle string; only the title and icon vary per
            // app.
            holder.appDescription.setText(getResources().getString(R.string.get_on_playstore));

            // Picasso shows the loading drawable while fetching and the error drawable if the icon
            // address fails to load.
            Picasso.with(mContext).load(iconAddress).placeholder(R.drawable.ic_loadingimage).error(R.drawable.ic_errorimage).into(holder.iconImageView);

            return convertView;
        }
    }


    private static class ViewHolder {
        ImageView iconImageView;
        TextView appTitle, appDescription;
    }
}
