package cybenix.shah.soloanimewallpapers.Utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Puts images into the gallery.
 */
public class MediaImages
{
    /**
     * Stores the bitmap in MediaStore.Images as a JPEG and returns the new entry's URI. Throws when
     * the entry can't be made or written; an entry that could not be written is removed.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) throws IOException
    {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (url == null) {
            throw new IOException("The gallery made no entry for " + title);
        }
        try (OutputStream out = cr.openOutputStream(url)) {
            if (out == null || !source.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Could not write " + url);
            }
        } catch (IOException | RuntimeException e) {
            cr.delete(url, null, null);
            throw e;
        }
        return url.toString();
    }
}
