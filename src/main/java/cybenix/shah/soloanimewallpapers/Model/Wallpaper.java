/*
 * Holds one wallpaper's three addresses (preview, sample and full file) and its tags, and carries
 * them through a Parcel. writeToParcel writes the four strings in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package cybenix.shah.soloanimewallpapers.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wallpaper of the feed. Parcelable, so that it can travel in a Bundle.
 */
public class Wallpaper implements Parcelable
{
    public String preview_url;
    public String sample_url;
    public String file_url;
    /**
     * Space-separated tags.
     */
    public String tags;

    public Wallpaper()
    {
    }

    protected Wallpaper(Parcel in)
    {
        // Reads must follow the order used in writeToParcel; since all four are strings, a swapped
        // pair would land in the wrong fields without any error.
        preview_url = in.readString();
        sample_url = in.readString();
        file_url = in.readString();
        tags = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(preview_url);
        dest.writeString(sample_url);
        dest.writeString(file_url);
        dest.writeString(tags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>()
    {
        @Override
        public Wallpaper createFromParcel(Parcel in)
        {
            return new Wallpaper(in);
        }

        @Override
        public Wallpaper[] newArray(int size)
        {
            return new Wallpaper[size];
        }
    };
}
