/*
 * Supplies a wallpaper grid that fetches its items page by page from a JSON feed. The backing list
 * imagesArray, the page counter and totalImages are static, so every adapter instance shares them.
 * loadNextPage and refresh each start a getData task and show a progress dialog. The task's
 * onPostExecute parses the reply into imagesArray, advances pageNumber and dismisses the dialog.
 * getView starts the next fetch when the last cell of a full page is drawn.
 */
package cybenix.shah.soloanimewallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cybenix.shah.soloanimewallpapers.Model.Wallpaper;

public class GridViewAdapter extends ArrayAdapter<Wallpaper> {

    public static ArrayList<Wallpaper> imagesArray = new ArrayList<>();

    private Context mContext;
    private int layoutResourceId;
    private ProgressDialog progress;

    public String tag;
    private String FEED_BASE_URL = MyApplication.feedServer() + "/AppsRelated/booruTools/get_images.php";
    /**
     * Serves as both the page size sent to the server and the divisor in getView's full-page test.
     */
    private static final int limit = 60;
    /**
     * Stays at -1 until the first reply, and since size < -1 is never true, getView does not page
     * before then.
     */
    private static int totalImages = -1;
    private static int pageNumber = 0;

    public GridViewAdapter(Context mContext, int layoutResourceId, String tag) {

        // Passes the static imagesArray to ArrayAdapter, so the rows that parseResult appends are
        // the ones the adapter counts.
        super(mContext, layoutResourceId, imagesArray);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.tag = tag;
    }

    public void loadNextPage() {

        Log.e("Wallpapers", "Loading Page:" + pageNumber);
        // The task's onPostExecute runs on the main thread after this method returns, so progress
        // is always assigned before it tries to dismiss it.
        new getData().execute(feedUrl());

        String loadingString = "Loading Wallpapers ...";
        if (pageNumber > 0) {loadingString = "Loading More Wallpapers ...";}
        progress = ProgressDialog.show(mContext, "Loading",loadingString, true);
    }

    /**
     * The feed address of page pageNumber of tag, in this run's random order.
     */
    private String feedUrl() {
        return FEED_BASE_URL + "?pid=" + pageNumber +"&limit=" + limit + "&tag=" + tag + "&random_seed=" + MyApplication.myRandomSeed;
    }

    public void clearImagesArray() {

        if (imagesArray != null) {
            imagesArray.clear();
        }
        notifyDataSetChanged();
        totalImages = -1;
        // After this reset the next request is page 0, and paging from getView stays off until a
        // reply sets totalImages again.
        pageNumber = 0;
    }

    public void refresh() {

        clearImagesArray();
        // Refresh asks for page 0 as loadNextPage does, so the full-page check in getView still
        // loads the next page, in the same order.
        new getData().execute(feedUrl());
        progress = ProgressDialog.show(mContext, "Refreshing","Refreshing Image Database ...", true);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        //Reaching the last item of a full page loads the next page, unless one is loading or
        //all totalImages are in
        if (position == imagesArray.size()-1 && imagesArray.size() % limit == 0 && imagesArray.size() < totalImages
                && (progress == null || !progress.isShowing())) {
            loadNextPage();
        }
        ViewHolder holder;
        if(row == null)
        {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) row.findViewById(R.id.imageView);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        //Getting the Wallpaper Instance
        Wallpaper item = imagesArray.get(position);

        //Loading the ImageView with the preview Image
        Picasso.with(mContext).load(item.preview_url).placeholder(R.drawable.ic_loadingimage).error(R.drawable.ic_errorimage).into(holder.imageView);

        return row;
    }

    public class getData extends AsyncTask<String, String, String> {

        HttpURLConnection urlConnection;

        @Override
        protected String doInBackground(String... args) {
            // Any network failure leaves this empty, which onPostExecute treats as a connection
            // problem.
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch( Exception e) {
                e.printStackTrace();
            }
            finally {
                urlConnection.disconnect();
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (result != null && !result.isEmpty()) {

                    parseResult(result);

                } else {//Unable to retrieve data -> Retry/Cancel Dialog Box

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("Internet connection problem\nPlease connect and try again!");

                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // pageNumber is only advanced on a successful parse, so Retry asks for
                            // the same page that failed.
                            loadNextPage();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    builder.create();
                    builder.show();
                }

                // Dismissed in both branches, which re-enables the isShowing guard in getView.
                if (progress != null) {progress.dismiss();}

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }

    private void parseResult(String result) {

        try {
            JSONObject response = new JSONObject(result);
            // optInt yields 0 when the key is absent, so getView's size < totalImages test then
            // stops further paging.
            totalImages = response.optInt("totalImages");

            JSONArray posts = response.getJSONArray("imagesArray");

            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.optJSONObject(i);
                Wallpaper item = new Wallpaper();
                item.preview_url = post.optString("preview_url");
                item.sample_url = post.optString("sample_url");
                item.file_url = post.optString("file_url");
                item.tags = post.optString("tags");
                imagesArray.add(item);
            }

            // Incremented once per parsed reply, after all its items are added. A JSONException
            // skips it, so the next request repeats this page.
            pageNumber++;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even when parsing fails, so the grid always redraws against the current list.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView imageView;
    }
}
