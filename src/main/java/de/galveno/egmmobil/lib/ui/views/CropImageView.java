/*
 * Crops a drawable so that it fills the view's padded area, like a centre crop, but with a chosen
 * offset into the part that does not fit. The three ways this class builds the image matrix are
 * onSizeChanged, setFrame and the MATRIX scale type that setup sets. Both overrides compute a
 * source rectangle in drawable pixels from the offset fields and map it onto the content area.
 * setOffset only stores new fractions, which take effect the next time either override rebuilds
 * the matrix.
 */
package de.galveno.egmmobil.lib.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import de.galveno.egmmobil.lib.R;

public class CropImageView extends AppCompatImageView {

    /**
     * Fractions of the excess drawable width and height to skip: 0 keeps the left or top edge, 1
     * keeps the right or bottom edge, and values between them shift the crop linearly.
     */
    float mWidthPercent = 0;
    float mHeightPercent = (float)0;

    public CropImageView(Context context) {
        super(context);
        setup();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor reads the civOffset attributes from XML, falling back to the field
        // defaults of 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
        mWidthPercent = a.getFloat(R.styleable.CropImageView_civOffsetWidth, mWidthPercent);
        mHeightPercent = a.getFloat(R.styleable.CropImageView_civOffsetHeight, mHeightPercent);
        a.recycle();

        setup();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Does not rebuild the matrix itself, so the new offset shows only after the next size or
     * frame change.
     */
    public void setOffset(float widthPercent, float heightPercent) {
        mWidthPercent = widthPercent;
        mHeightPercent = heightPercent;
    }

    private void setup() {
        // MATRIX makes the view draw with the image matrix that the two overrides build, instead
        // of a scale type of its own.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        /*
         * Called when the size of the *view* changes; rebuilds the
         * crop matrix for the new view size.
         */

        Matrix matrix = getImageMatrix();

        int viewWidth = w - getPaddingLeft() - getPaddingRight();
        int viewHeight = h - getPaddingTop() - getPaddingBottom();

        int drawableWidth = 0;
        int drawableHeight = 0;
        if (getDrawable() != null) {
            drawableWidth = getDrawable().getIntrinsicWidth();
            drawableHeight = getDrawable().getIntrinsicHeight();
        }
        float scale;

        // Check if we're limited by width or height, and then scale to
        // completely fill the view bounds.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWidth;
        }

        // The visible window measured in drawable pixels, for example a 100x200 view with a
        // 400x400 drawable: 400*200 > 400*100, so scale is 0.5 and the window is 200x400.
        float scaledWidth = (float) viewWidth / scale;
        float scaledHeight = (float) viewHeight / scale;

        // Continuing the example, only the width has excess (400 - 200 = 200), so a width fraction
        // of 0.5 gives left 100 and top stays 0.
        float left = mWidthPercent * (drawableWidth - scaledWidth);
        float top = mHeightPercent * (drawableHeight - scaledHeight);

        // FILL maps the window exactly onto the view; the scale came from the limiting side, so
        // the aspect ratio still matches.
        matrix.setRectToRect(new RectF(left, top, scaledWidth + left, scaledHeight + top),
                new RectF(0, 0, (float)viewWidth, (float)viewHeight), Matrix.ScaleToFit.FILL);

        setImageMatrix(matrix);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        /*
         * Rebuilds the crop matrix from the current view bounds before
         * the frame is applied.
         */

        Matrix matrix = getImageMatrix();

        // getWidth and getHeight still give the frame before super.setFrame applies l, t, r, b; a
        // new size reaches the matrix through onSizeChanged, which setFrame calls when the size
        // changes.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        int drawableWidth = 0;
        int drawableHeight = 0;
        if (getDrawable() != null) {
            drawableWidth = getDrawable().getIntrinsicWidth();
            drawableHeight = getDrawable().getIntrinsicHeight();
        }

        float scale;

        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWidth;
        }

        float scaledWidth = (float) viewWidth / scale;
        float scaledHeight = (float) viewHeight / scale;

        float left = mWidthPercent * (drawableWidth - scaledWidth);
        float top = mHeightPercent * (drawableHeight - scaledHeight);

        matrix.setRectToRect(new RectF(left, top, scaledWidth + left, scaledHeight + top), 
                new RectF(0, 0, (float)viewWidth, (float)viewHeight), Matrix.ScaleToFit.FILL);

        setImageMatrix(matrix);
        // The matrix is set before the frame changes, so the first draw after layout already uses
        // it.
        return super.setFrame(l, t, r, b);
    }
}
