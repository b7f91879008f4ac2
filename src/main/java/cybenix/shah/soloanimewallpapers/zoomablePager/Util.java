/*
 * Converts a density-independent pixel count to whole screen pixels for the given resources,
 * dropping any fraction.
 */
package cybenix.shah.soloanimewallpapers.zoomablePager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util
{
    public static int dpToPx(final Resources res, final int aDp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aDp, res.getDisplayMetrics());
    }
}
