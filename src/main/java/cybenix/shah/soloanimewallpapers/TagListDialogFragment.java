/*
 * Shows the tags of one wallpaper as a list in a dialog and turns a tapped tag into a search.
 * newInstance packs the wallpaper into the fragment arguments; onCreateDialog reads it back,
 * splits its tag string and backs a ListView with the resulting array. A tap starts ThumbsActivity
 * as a new task searching for that tag, then dismisses the dialog.
 */
package cybenix.shah.soloanimewallpapers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cybenix.shah.soloanimewallpapers.Model.Wallpaper;

public class TagListDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private Wallpaper wallpaper;
    /**
     * Argument key for the wallpaper; only this class writes and reads it.
     */
    private static final String BUNDLE_ID_WALLPAPER = "com.example.soloanimewallpapers.Wallpaper";
    private String[] tagsArray;

    public static TagListDialogFragment newInstance(Wallpaper wallpaper) {
        TagListDialogFragment fragment = new TagListDialogFragment();
        Bundle arguments = new Bundle();
        // Arguments survive fragment re-creation, so the dialog can rebuild its list after
        // rotation.
        arguments.putParcelable(BUNDLE_ID_WALLPAPER, wallpaper);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        wallpaper = getArguments().getParcelable(BUNDLE_ID_WALLPAPER);
        // tagsArray is filled here, before the list and its adapter read it.
        tagsArray = TagListDialogFragment.tagArrayFromString(wallpaper.tags);

        ListView tagsListView =  new ListView(getActivity());
        tagsListView.setOnItemClickListener(this);
        tagsListView.setAdapter(new TagListAdapter());

        AlertDialog tagDialog = new AlertDialog.Builder(getActivity())
                .setView(tagsListView)
                .setPositiveButton(R.string.dialog_tags_closeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();

        tagDialog.setCanceledOnTouchOutside(true);
        return tagDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // getActivity is null once the fragment is detached, and with no tags there is nothing to
        // search.
        if (getActivity() != null && tagsArray.length > 0) {
            Intent intent = new Intent(getActivity(), ThumbsActivity.class);
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra(ThumbsActivity.INTENT_EXTRA_SEARCH_QUERY, tagsArray[position]);
            // CLEAR_TASK together with NEW_TASK clears the current task, so the search grid
            // becomes its only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            dismiss();
        }
    }

    private class TagListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows when there is no wallpaper or no tags.
            return (wallpaper != null && tagsArray.length > 0) ? tagsArray.length : 0;
        }

        @Override
        public String getItem(int position) {
            return tagsArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View recycleView, ViewGroup parent) {
            String tag = getItem(position);
            TextView tagView = (TextView) recycleView;
            if (tagView == null) {
                // Reuses the recycled row when given one; the tag_listitem root must be a TextView
                // for both casts.
                tagView = (TextView) getLayoutInflater(null).inflate(R.layout.tag_listitem, parent, false);
            }
            tagView.setText(tag);
            return tagView;
        }
    }

    /**
     * Null or empty gives an empty array; otherwise the string is trimmed and split on single
     * spaces, so " cat dog " gives [cat, dog] while a blank " " gives one empty tag.
     */
    public static String[] tagArrayFromString(String tagsString) {
        return (tagsString != null && !tagsString.isEmpty()) ? tagsString.trim().split(" ") : new String[]{};
    }
}
