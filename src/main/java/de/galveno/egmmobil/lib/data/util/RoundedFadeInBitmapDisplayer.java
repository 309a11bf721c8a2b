/*
 * Shows a loaded bitmap as a circular image with an optional white border. The Builder collects
 * the options, and build() copies them into the displayer's final fields. display() wraps each
 * bitmap in a new CircleDrawable and hands it to the view. Whenever the drawable's bounds change,
 * it recomputes the circle and the shader matrix, and draw() paints from that state.
 */
package de.galveno.egmmobil.lib.data.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a picture cropped to a circle, with an optional white border, and fades it in unless it
 * came from the memory cache. The circle fills the view bounds less the offset, times the scale.
 */
public class RoundedFadeInBitmapDisplayer implements BitmapDisplayer {

    private static final int FADE_IN_DURATION = 300; // ms

    private final Builder.ScaleType mScaleType;
    private final RectF mOffset;
    private final float mScale;
    private final int mBorderWidth;

    private RoundedFadeInBitmapDisplayer(Builder builder) {
        mScaleType = builder.scaleType;
        // Copied, so changing the builder's RectF afterwards leaves this displayer unchanged.
        mOffset = new RectF(builder.offset);
        mScale = builder.scale;
        mBorderWidth = builder.borderWidth;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new CircleDrawable(bitmap));
        // Images from the memory cache appear at once; every other source fades in over 300 ms.
        if (loadedFrom != LoadedFrom.MEMORY_CACHE) {
            FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), FADE_IN_DURATION);
        }
    }

    private class CircleDrawable extends RoundedBitmapDisplayer.RoundedDrawable {

        private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CircleDrawable(Bitmap bitmap) {
            // Radius and margin of the parent stay 0, because onBoundsChange and draw replace the
            // parent's rounding.
            super(bitmap, 0, 0);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(Color.WHITE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Example: bounds 0,0,200,100 with 10 px offsets give an area of 180 by 80; at scale 1
            // the diameter is 80, left is 60 and top is 10.
            RectF area = new RectF(bounds.left + mOffset.left, bounds.top + mOffset.top,
                    bounds.right - mOffset.right, bounds.bottom - mOffset.bottom);
            // Clamped at 0 for offsets larger than the bounds or a negative scale.
            float diameter = Math.max(0, Math.min(area.width(), area.height()) * mScale);
            float left = area.centerX() - diameter / 2;
            float top = area.centerY() - diameter / 2;
            mRect.set(left, top, left + diameter, top + diameter);

            // Center crop, except that TOP keeps the upper edge of the picture, where faces are.
            float bitmapWidth = mBitmapRect.width();
            float bitmapHeight = mBitmapRect.height();
            // Scales the shorter bitmap side to the diameter so the circle is fully covered;
            // max(1, ...) avoids dividing by zero. Example: a 400 by 600 bitmap with diameter 80
            // gives a factor of 0.2, so 80 by 120 pixels, and CENTER shifts it up by 20.
            float factor = diameter / Math.max(1, Math.min(bitmapWidth, bitmapHeight));
            float dx = left + (diameter - bitmapWidth * factor) / 2;
            float dy = mScaleType == Builder.ScaleType.TOP ? top : top + (diameter - bitmapHeight * factor) / 2;
            Matrix matrix = new Matrix();
            matrix.setScale(factor, factor);
            matrix.postTranslate(dx, dy);
            bitmapShader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            float radius = mRect.width() / 2;
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, paint);
            if (mBorderWidth > 0) {
                // The stroke is centred on the circle's edge, so half its width is taken off the
                // radius to keep it inside. A 4 px border on radius 40 covers radius 36 to 40.
                canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius - mBorderWidth / 2f, mBorderPaint);
            }
        }
    }

    public static class Builder {

        /**
         * Which part of a picture that is taller or wider than the circle stays visible.
         */
        public enum ScaleType {
            TOP,
            CENTER
        }

        /**
         * Defaults: centre crop, no inset, full size and no border.
         */
        private ScaleType scaleType = ScaleType.CENTER;
        private RectF offset = new RectF();
        private float scale = 1f;
        private int borderWidth = 0;

        public Builder scaleType(ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /**
         * @param offset insets in pixels between the view bounds and the circle's area
         */
        public Builder offset(RectF offset) {
            this.offset = offset;
            return this;
        }

        /**
         * Multiplies the diameter after the offsets; 0.5 gives a circle half the size of the inset
         * area.
         */
        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        /**
         * @param borderWidth in pixels, 0 for no border
         */
        public Builder borderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public RoundedFadeInBitmapDisplayer build() {
            return new RoundedFadeInBitmapDisplayer(this);
        }
    }
}
