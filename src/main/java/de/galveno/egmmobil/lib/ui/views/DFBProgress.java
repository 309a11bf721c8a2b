/*
 * Shows a looping frame animation as the view's background, starting it once during construction.
 */
package de.galveno.egmmobil.lib.ui.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.galveno.egmmobil.lib.R;

/**
 * ProgressView
 */
public class DFBProgress extends ImageView {
    public DFBProgress(Context context) {
        this(context, null);
    }

    public DFBProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DFBProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Setting the resource as the background and casting it requires communicating_progress to
        // be an AnimationDrawable, or the cast throws.
        setBackgroundResource(R.drawable.communicating_progress);
        ((AnimationDrawable)getBackground()).start();
    }
}
