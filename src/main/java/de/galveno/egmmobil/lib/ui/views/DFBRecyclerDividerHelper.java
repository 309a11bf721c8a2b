/*
 * Wraps a RecyclerViewDivider builder with the app's divider presets. A static factory creates the
 * helper, which holds the builder and context, and applies one preset. Callers can chain further
 * methods that change which dividers are hidden, then call build to attach the decoration to a
 * RecyclerView. Another option is to take the builder from get and configure it further in the
 * library.
 */
package de.galveno.egmmobil.lib.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fondesa.recyclerviewdivider.RecyclerViewDivider;
import com.fondesa.recyclerviewdivider.manager.drawable.DrawableManager;
import com.fondesa.recyclerviewdivider.manager.visibility.VisibilityManager;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.util.Util;

public class DFBRecyclerDividerHelper {
    /**
     * Builder that every chained call changes; build turns it into the decoration.
     */
    private RecyclerViewDivider.Builder mBuilder;
    private Context mContext;

    public static DFBRecyclerDividerHelper withListDefaults(final Context context) {
        DFBRecyclerDividerHelper rdh = new DFBRecyclerDividerHelper(context);
        rdh.defaultListDivider();
        return rdh;
    }

    /**
     * Uses the list drawable and relies on the library's own option to hide the divider after the
     * last item.
     */
    public static DFBRecyclerDividerHelper withListLastHidden(final Context context) {
        DFBRecyclerDividerHelper rdh = new DFBRecyclerDividerHelper(context);
        rdh.defaultListDivider().hideLastDivider();
        return rdh;
    }

    public static DFBRecyclerDividerHelper withGridDefaults(final Context context) {
        DFBRecyclerDividerHelper rdh = new DFBRecyclerDividerHelper(context);
        rdh.defaultGridDivider();
        return rdh;
    }

    /**
     * Every list divider item gets the same drawable, whatever its group count or index.
     */
    public DFBRecyclerDividerHelper defaultListDivider() {
        if (null != mBuilder) {
            mBuilder.drawableManager(new DrawableManager() {
                @Override
                public Drawable itemDrawable(int groupCount, int groupIndex) {
                    return getDefaultDrawable(mContext);
                }
            });
        }
        return this;
    }

    public DFBRecyclerDividerHelper defaultGridDivider() {
        if (null != mBuilder) {
            // Grid dividers use a plain colour resource rather than the list drawable.
            mBuilder.color(ContextCompat.getColor(mContext, R.color.dfb_item_divider));
        }
        return this;
    }

    public DFBRecyclerDividerHelper hideFirstDivider() {
        if (null != mBuilder) {
            mBuilder.visibilityManager(new VisibilityManager() {
                @Override
                public long itemVisibility(int itemsCount, int position) {
                    // 0 hides the divider, 3 shows it
                    return position == 0 ? 0L : 3L;
                }
            });
        }
        return this;
    }

    public DFBRecyclerDividerHelper hideFirstLastDivider() {
        if (null != mBuilder) {
            // For 5 items, positions 0 and 4 are hidden and 1 to 3 shown; with a single item,
            // position 0 is both first and last and is hidden.
            mBuilder.visibilityManager(new VisibilityManager() {
                @Override
                public long itemVisibility(int itemsCount, int position) {
                    // 0 hides the divider, 3 shows it
                    return (position == 0 || position == itemsCount - 1)
                        ? 0L
                        : 3L;
                }
            });
        }
        return this;
    }

    public DFBRecyclerDividerHelper hideLastDivider() {
        if (null != mBuilder) {
            mBuilder.hideLastDivider();
        }
        return this;
    }

    /**
     * Exposes the builder so that callers can use library options this helper does not wrap.
     */
    public RecyclerViewDivider.Builder get() {
        return mBuilder;
    }

    public void build(RecyclerView recyclerView) {
        if (null != mBuilder) {
            // Builds a new decoration from the builder's current state and adds it to the given
            // RecyclerView.
            mBuilder.build().addTo(recyclerView);
        }
    }

    private DFBRecyclerDividerHelper(final Context context) {
        mContext = context;
        // The context is kept because the list drawable manager loads its drawable lazily.
        mBuilder = RecyclerViewDivider.with(context);
    }

    private Drawable getDefaultDrawable(Context context) {
        // If the resource yields null, only a warning is logged, and the null is passed on to the
        // drawable manager.
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.list_divider_silver);
        if (divider == null) {
            Util.logWarn("@android:attr/listDivider was not set in the theme used for this " +
                    "DividerItemDecoration.");
        }

        return divider;
    }

}
