/*
 * SwipeRefreshLayout that always uses the app's two loading colours for its refresh indicator.
 */
package de.galveno.egmmobil.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.galveno.egmmobil.lib.R;

public class DFBnetSwipeRefreshLayout extends SwipeRefreshLayout {
    @SuppressWarnings("unused")
    public DFBnetSwipeRefreshLayout(Context context) {
        super(context);
        // Both constructors set the same scheme, so the colours match whether the view is made in
        // code or from XML.
        setColorSchemeResources(R.color.loading_indicator, R.color.dark_grey);
    }

    @SuppressWarnings("unused")
    public DFBnetSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.loading_indicator, R.color.dark_grey);
    }
}
