/*
 * Supplies the zoomable full-screen pages of a wallpaper pager, one page per entry in the static
 * wallpaper list shared with GridViewAdapter. Each page loads a preview image first and then a
 * larger sample image into a PhotoView, and hides its spinner when loading ends either way. When
 * the pager settles on a page, setPrimaryItem records the position, reports it to an optional
 * listener and wires single-tap and double-tap handling onto that page's PhotoView. The context
 * must be a PagerActivity and the container a JazzyViewPager, because both are cast directly.
 */
package cybenix.shah.soloanimewallpapers.zoomablePager;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cybenix.shah.soloanimewallpapers.GridViewAdapter;
import cybenix.shah.soloanimewallpapers.Model.Wallpaper;
import cybenix.shah.soloanimewallpapers.PagerActivity;
import cybenix.shah.soloanimewallpapers.R;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Page objects are the inflated layout views themselves, which is why isViewFromObject compares
 * them directly and destroyItem removes the object as a view.
 */
public class MyZoomablePagerAdapter extends PagerAdapter {


    /**
     * Fired only when the primary page moves to a different position, not on every repeated
     * setPrimaryItem call for the same page.
     */
    public interface OnItemChangeListener
    {
        public void onItemChange(int currentPosition);
    }

    /**
     * Starts at -1 so the first setPrimaryItem call always counts as a change, even for position
     * 0.
     */
    protected int mCurrentPosition = -1;
    protected final Context mContext;
    protected OnItemChangeListener mOnItemChangeListener;
    private LayoutInflater mInflater;
    /**
     * The PhotoView of the page most recently made primary; null until setPrimaryItem first runs
     * with a page.
     */
    public PhotoView mCurrentPhotoView;

    /**
     * Leaves the context and inflater unset, so instantiateItem and the tap handlers need an
     * adapter built with the other constructor.
     */
    public MyZoomablePagerAdapter()
    {
        mContext = null;
    }

    /**
     * The inflater is fetched once here and reused for every page.
     */
    public MyZoomablePagerAdapter(final Context context, final Cursor cur) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // Reads the shared list directly, so any change to that list needs the pager to be
        // notified before it next lays out pages.
        return GridViewAdapter.imagesArray.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup view, int position) {
        View imageLayout = mInflater.inflate(R.layout.item_pager_image, view, false);
        final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.pagerImage);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        // The position indexes the shared list directly, so a position past its size throws here.
        final Wallpaper currentWallpaper = GridViewAdapter.imagesArray.get(position);

        spinner.setVisibility(View.VISIBLE);

        // Two-stage load: the preview fills the view first, and only on its success is the sample
        // requested; if the preview fails, the error drawable stays and no sample is loaded.
        Picasso.with(mContext).load(currentWallpaper.preview_url).placeholder(R.drawable.ic_loadingimage).error(R.drawable.ic_errorimage).into(imageView, new Callback() {
            @Override
            public void onSuccess()
            {
                // No placeholder here, so the preview stays on screen until the sample replaces
                // it.
                Picasso.with(mContext).load(currentWallpaper.sample_url).noPlaceholder().into(imageView, new Callback() {
                    @Override
                    public void onSuccess()
                    {
                        spinner.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        spinner.setVisibility(View.INVISIBLE);
                    }
                });


            }

            @Override
            public void onError() {
                spinner.setVisibility(View.INVISIBLE);
            }
        });

        // Adds the page at index 0 and registers it under its position with the container, which
        // must be a JazzyViewPager.
        view.addView(imageLayout, 0);
        ((JazzyViewPager) view).setObjectForPosition(imageLayout, position);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Nothing is saved and restoreState ignores what it gets, so pages are rebuilt from the shared
     * list after recreation.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        // A null page object has no view to wire, so the current position stays as it was.
        if (object == null)
            return;

        super.setPrimaryItem(container, position, object);
        // This can run many times for the same page; the check stops the listener from firing
        // again and the tap handlers from being reattached.
        if (mCurrentPosition == position)
            return;
        // The page object is the root returned by instantiateItem and is assumed to be a
        // FrameLayout holding the PhotoView.
        FrameLayout someView = (FrameLayout) object;
        mCurrentPhotoView = (PhotoView) someView.findViewById(R.id.pagerImage);

        mCurrentPosition = position;
        if (mOnItemChangeListener != null) {
            mOnItemChangeListener.onItemChange(mCurrentPosition);
        }

        // A single tap while the activity's play timer exists only cancels it; otherwise it shows
        // or hides the action bar.
        mCurrentPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                PagerActivity pagerActivity = ((PagerActivity)mContext);
                if (pagerActivity.playTimer != null)
                    pagerActivity.cancelPlayTimer();
                else
                    pagerActivity.toggleActionBar();
            }
        });

        // Replaces the library's default double-tap behaviour with a two-state toggle between the
        // maximum and minimum scale.
        mCurrentPhotoView.setOnDoubleTapListener(new DefaultOnDoubleTapListener((PhotoViewAttacher) mCurrentPhotoView.getIPhotoViewImplementation())
        {
            @Override
            public boolean onDoubleTap(MotionEvent ev)
            {
                // The attacher is looked up again at tap time rather than reusing the one given to
                // the constructor.
                PhotoViewAttacher attacher = (PhotoViewAttacher) mCurrentPhotoView.getIPhotoViewImplementation();

                if (null == attacher) {
                    return false;
                }

                boolean wasHandled = true;

                try {
                    float scale = attacher.getScale();
                    float x = ev.getX();
                    float y = ev.getY();

                    // Double tap zooms straight to maximum at the tap point, or from maximum back
                    // to minimum. The animated zoom stops a hair short of the maximum, so a scale
                    // that close counts as the maximum.
                    if (scale < attacher.getMaximumScale() - 0.01f) {
                        // Example: with scale 1.0 and maximum 3.0, 1.0 < 2.99, so the image zooms
                        // to 3.0 around the tap; a scale of 2.995 instead goes back to the
                        // minimum.
                        attacher.setScale(attacher.getMaximumScale(), x, y, true);
                    } else {
                        attacher.setScale(attacher.getMinimumScale(), x, y, true);
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    // Ignored; the tap still counts as handled
                }
                return wasHandled;

            }
        });
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Gives null, after printing the stack trace, when the position is -1 or out of the list's
     * range, as before any page has become primary.
     */
    public Wallpaper getCurrentWallpaper()
    {
        Wallpaper wallpaper = null;
        try {
            wallpaper = GridViewAdapter.imagesArray.get(mCurrentPosition);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return wallpaper;
    }

    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        mOnItemChangeListener = onItemChangeListener;
    }
}
