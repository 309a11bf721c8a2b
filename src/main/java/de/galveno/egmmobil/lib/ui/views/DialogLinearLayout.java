/*
 * LinearLayout for a dialog body that caps its own height at each measure. The cap is the screen
 * height minus the dialog's title group, minus its visible button bar and minus a fixed margin, so
 * the whole dialog stays on screen.
 */
package de.galveno.egmmobil.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.util.Util;

public class DialogLinearLayout extends LinearLayout {
    private int mAvailableHeight;

    public DialogLinearLayout(Context context) {
        super(context);
    }

    public DialogLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both ids must be found in the same root view, or the lookups return null and the next call
     * throws; heights are those from the last layout pass.
     */
    private void calcAvailableHeight() {
        View root = getRootView();
        int titleHeight = ((LinearLayout)root.findViewById(R.id.dialog_group_title)).getHeight();
        LinearLayout buttonBar = root.findViewById(R.id.dialog_group_buttons);
        int buttonsHeight = (buttonBar.getVisibility() != GONE) ? buttonBar.getHeight() : 0;

        // For example, a 1920 screen, a 150 title, 120 buttons and 200 for the margin leave 1450;
        // a gone button bar adds its 120 back.
        mAvailableHeight  = Util.getScreenHeight(getContext()) - titleHeight - buttonsHeight - Util.calcToPX(getContext(), 80);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        calcAvailableHeight();
        // AT_MOST replaces the height the parent offered, so the layout may be shorter than the
        // cap but never taller.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mAvailableHeight, MeasureSpec.AT_MOST));
    }
}
