package de.galveno.egmmobil.lib.ui.functionary;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Reports to the listener when the device is turned to another side, as the display rotation
 * plus one: 1 upright, 2 turned left (Surface.ROTATION_90), 3 upside down, 4 turned right
 * (Surface.ROTATION_270). Enabling reports the current side again.
 */
public class OrientationChangeListener extends OrientationEventListener {

    private final OnRotationChangeListener mListener;
    private int mRotation = 0;

    public OrientationChangeListener(Context context, OnRotationChangeListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public void enable() {
        mRotation = 0;
        super.enable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // The sensor angle grows clockwise, the display rotation counter-clockwise.
        int rotation;
        if (orientation >= 45 && orientation < 135) {
            rotation = 4;
        } else if (orientation >= 135 && orientation < 225) {
            rotation = 3;
        } else if (orientation >= 225 && orientation < 315) {
            rotation = 2;
        } else {
            rotation = 1;
        }
        if (rotation != mRotation) {
            mRotation = rotation;
            mListener.onRotationChange(rotation);
        }
    }
}
