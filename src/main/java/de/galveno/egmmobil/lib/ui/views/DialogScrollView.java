/*
 * NestedScrollView for dialog content that limits its measured height to the screen space left
 * over. That space is the screen height minus the status bar height, the title group, any visible
 * button bar and a fixed margin. Content taller than this scrolls.
 */
package de.galveno.egmmobil.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.util.Util;

public class DialogScrollView extends NestedScrollView {
    private int mAvailableHeight;

    public DialogScrollView(Context context) {
        super(context);
    }

    public DialogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void calcAvailableHeight() {
        View root = getRootView();
        int titleHeight = ((LinearLayout)root.findViewById(R.id.dialog_group_title)).getHeight();
        LinearLayout buttonBar = root.findViewById(R.id.dialog_group_buttons);
        int buttonsHeight = (buttonBar.getVisibility() != GONE) ? buttonBar.getHeight() : 0;

        // Also subtracts the statusBarHeight dimension, which DialogLinearLayout does not: with a
        // 1920 screen, a 60 status bar, a 150 title, 120 buttons and a 200 margin, the cap is
        // 1390.
        mAvailableHeight  = Util.getScreenHeight(getContext()) -
                getContext().getResources().getDimensionPixelSize(R.dimen.statusBarHeight) -
                titleHeight - buttonsHeight - Util.calcToPX(getContext(), 80);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        calcAvailableHeight();
        // Remeasured at every pass, so a button bar that turns visible or gone moves the cap.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mAvailableHeight, MeasureSpec.AT_MOST));
    }
}
