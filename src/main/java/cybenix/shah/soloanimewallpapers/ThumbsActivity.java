/*
 * Shows wallpaper thumbnails in a grid, either for the default tag or for a search query passed
 * with ACTION_SEARCH, and opens the pager at the tapped wallpaper. GridViewAdapter holds the
 * wallpapers and loads pages, while the grid itself shows the ad controller's wrapper around it,
 * so grid positions can differ from wallpaper indexes. Swipe-to-refresh and the refresh menu item
 * reload the list, and back and home empty the static image list before closing.
 */
package cybenix.shah.soloanimewallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cybenix.shah.soloanimewallpapers.Model.Wallpaper;

public class ThumbsActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Extra key for the search text; TagListDialogFragment sends it when a tag is tapped.
     */
    public static final String INTENT_EXTRA_SEARCH_QUERY = "com.example.soloanimewallpapers.SearchQuery";
    private static final String TAG = ThumbsActivity.class.getSimpleName();
    private GridView                mGridView;
    private GridViewAdapter         mGridAdapter;
    private SwipeRefreshLayout 		swipeRefreshLayout;
    public MyAdController myAdController = null;
    private BaseAdapter nativeAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thumbs);
        Intent intent = getIntent();
        String searchString;
        loadEnum load;

        // A search starts with a refresh and a "<query> thumbs" title; a plain launch uses the tag
        // string resource and loads the next page.
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchString = intent.getStringExtra(INTENT_EXTRA_SEARCH_QUERY);
            load = loadEnum.Refresh;
            setTitle(searchString.concat(" thumbs"));
        } else {
            searchString = getString(R.string.tag);
            load = loadEnum.Start;
        }
        // A restored instance keeps its query and title, and starts no load here.
        if (savedInstanceState != null) {
            load = loadEnum.DoNothing;
        }


        mGridView = (GridView) findViewById(R.id.gridView);
        mGridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, searchString);
        // Set here so the first load below runs with an adapter attached; the ad wrapper replaces
        // it at the end of onCreate.
        mGridView.setAdapter(mGridAdapter);
        switch (load) {
            case Start:
                mGridAdapter.loadNextPage();
                break;
            case Refresh:
                mGridAdapter.refresh();
                break;
            default:
                break;
        }

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Grid positions also count ad cells, so the tapped item is looked up in the
                // static imagesArray to get the index the pager expects; if getItem or the cast
                // throws, the raw grid position is sent instead.
                int basePosition = position;
                if (nativeAdapter != null) {
                    try {
                        Wallpaper theWallpaper = (Wallpaper) ThumbsActivity.this.nativeAdapter.getItem(position);
                        basePosition = GridViewAdapter.imagesArray.indexOf(theWallpaper);
                    } catch (Exception e) {
                        basePosition = position;
                    }
                }
                Intent intent = new Intent(ThumbsActivity.this, PagerActivity.class);
                intent.putExtra("Position", basePosition);
                startActivity(intent);
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        //Get AdController instance
        myAdController = new MyAdController(this);
        //Add banner ad to banner_layout RelativeLayout
        RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
        myAdController.displayBannerInLayout(bannerLayout);
        //Add native ads in the adapter
         nativeAdapter = myAdController.adapterForNativeAds(mGridAdapter);
         mGridView.setAdapter(nativeAdapter);
    }

    @Override
    public void onRefresh() {
        mGridAdapter.refresh();
        // The spinner is cleared as soon as refresh returns.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_thumbs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch(item.getItemId()){
            case android.R.id.home:
                // The static image list is emptied before closing, the same as in onBackPressed.
                mGridAdapter.clearImagesArray();
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            case R.id.action_refresh:
                onRefresh();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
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
    protected void onDestroy() {
        myAdController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        mGridAdapter.clearImagesArray();
        myAdController.onBackPressed();
        super.onBackPressed();

        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    /**
     * Chooses the first load in onCreate: the next page, a full refresh, or none for a restored
     * instance.
     */
    public enum loadEnum    {Start, Refresh, DoNothing };
}
