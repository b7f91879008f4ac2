package cybenix.shah.soloanimewallpapers.zoomablePager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that turns its pages with a transition effect while the user drags between them.
 * The adapter records each page with setObjectForPosition, so that the effect can find it.
 */
public class JazzyViewPager extends ViewPager
{
    public enum TransitionEffect
    {
        CubeOut
    }

    private TransitionEffect mEffect;
    private final HashMap<Integer, Object> mObjs = new HashMap<>();

    public JazzyViewPager(Context context)
    {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect)
    {
        mEffect = effect;
    }

    public void setObjectForPosition(Object obj, int position)
    {
        mObjs.put(position, obj);
    }

    /**
     * The child view that shows the page recorded for the position, or null.
     */
    private View findViewFromObject(int position)
    {
        Object o = mObjs.get(position);
        if (o == null || getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (getAdapter().isViewFromObject(v, o)) {
                return v;
            }
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels)
    {
        if (offset == 0) {
            // At rest: every page lies flat.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setRotationY(0);
            }
        } else if (mEffect == TransitionEffect.CubeOut) {
            animateCube(findViewFromObject(position), findViewFromObject(position + 1), offset);
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    /**
     * Turns the leaving page and the coming page like the outside of a cube, each on their shared edge.
     */
    private void animateCube(View left, View right, float offset)
    {
        if (left != null) {
            left.setPivotX(left.getMeasuredWidth());
            left.setPivotY(left.getMeasuredHeight() * 0.5f);
            left.setRotationY(90.0f * offset);
        }
        if (right != null) {
            right.setPivotX(0);
            right.setPivotY(right.getMeasuredHeight() * 0.5f);
            right.setRotationY(-90.0f * (1 - offset));
        }
    }
}
