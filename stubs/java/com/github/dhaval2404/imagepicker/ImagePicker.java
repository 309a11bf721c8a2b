// Replacement for the image picker library (com.github.dhaval2404:imagepicker), which the registries
// here do not serve. Holds only what the app calls: with(fragment).crop(x, y).compress(kb)
// .maxResultSize(w, h).start(), RESULT_ERROR and getError(Intent). The work is done by
// ImagePickerActivity, which returns the file Uri of the cropped, scaled and compressed JPEG.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class ImagePicker {
    /** Request code the picker is started with; the result reaches the fragment's onActivityResult. */
    public static final int REQUEST_CODE = 4711;
    /** Result code of a pick that failed; getError(Intent) tells why. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    static final String EXTRA_ERROR = "imagepicker.error";
    static final String EXTRA_CROP_X = "imagepicker.crop_x";
    static final String EXTRA_CROP_Y = "imagepicker.crop_y";
    static final String EXTRA_MAX_WIDTH = "imagepicker.max_width";
    static final String EXTRA_MAX_HEIGHT = "imagepicker.max_height";
    static final String EXTRA_MAX_SIZE_KB = "imagepicker.max_size_kb";

    /** The form Java callers use: ImagePicker.Companion.with(...), ImagePicker.Companion.getError(...). */
    public static final Companion Companion = new Companion();

    public static Builder with(Fragment fragment) {
        return Companion.with(fragment);
    }

    public static String getError(Intent data) {
        return Companion.getError(data);
    }

    public static final class Companion {
        private Companion() {
        }

        public Builder with(Fragment fragment) {
            return new Builder(fragment);
        }

        public String getError(Intent data) {
            String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
            return error != null ? error : "Unbekannter Fehler bei der Bildauswahl";
        }
    }

    public static final class Builder {
        private final Fragment mFragment;
        private float mCropX;
        private float mCropY;
        private int mMaxWidth;
        private int mMaxHeight;
        private int mMaxSizeKb;

        private Builder(Fragment fragment) {
            mFragment = fragment;
        }

        /** Centre-crops the picked image to the ratio x:y. */
        public Builder crop(float x, float y) {
            mCropX = x;
            mCropY = y;
            return this;
        }

        /** Compresses the result to a JPEG of at most maxSizeKb kilobytes. */
        public Builder compress(int maxSizeKb) {
            mMaxSizeKb = maxSizeKb;
            return this;
        }

        /** Scales the result down until it fits into width x height. */
        public Builder maxResultSize(int width, int height) {
            mMaxWidth = width;
            mMaxHeight = height;
            return this;
        }

        public void start() {
            Intent intent = new Intent(mFragment.requireContext(), ImagePickerActivity.class)
                    .putExtra(EXTRA_CROP_X, mCropX)
                    .putExtra(EXTRA_CROP_Y, mCropY)
                    .putExtra(EXTRA_MAX_WIDTH, mMaxWidth)
                    .putExtra(EXTRA_MAX_HEIGHT, mMaxHeight)
                    .putExtra(EXTRA_MAX_SIZE_KB, mMaxSizeKb);
            mFragment.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
