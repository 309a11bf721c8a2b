// Part of the replacement for the image picker library (com.github.dhaval2404:imagepicker): a
// window-less activity that lets the user pick an image (ACTION_GET_CONTENT, image/*), centre-crops
// it to the requested ratio, scales it into the maximum size, compresses it as JPEG below the size
// limit, writes it into the cache dir and returns its file Uri as the result data.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePickerActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the pick is already running
        }
        // This stub offers only the gallery or document picker. The library, by default, lets the
        // user choose between camera and gallery.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            finishWithError("Keine App zur Bildauswahl gefunden");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        Uri source = data != null ? data.getData() : null;
        if (resultCode != RESULT_OK || source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(process(source))));
            finish();
        } catch (IOException | RuntimeException e) {
            finishWithError("Das Bild konnte nicht gelesen werden");
        }
    }

    private void finishWithError(String message) {
        setResult(ImagePicker.RESULT_ERROR, new Intent().putExtra(ImagePicker.EXTRA_ERROR, message));
        finish();
    }

    private File process(Uri source) throws IOException {
        Intent request = getIntent();
        float cropX = request.getFloatExtra(ImagePicker.EXTRA_CROP_X, 0f);
        float cropY = request.getFloatExtra(ImagePicker.EXTRA_CROP_Y, 0f);
        int maxWidth = request.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = request.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        int maxSizeKb = request.getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        int sourceWidth = bounds.outWidth;
        int sourceHeight = bounds.outHeight;
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            throw new IOException("not an image: " + source);
        }

        // the centred part of the source with the ratio cropX:cropY
        int cropWidth = sourceWidth;
        int cropHeight = sourceHeight;
        // This stub applies a fixed centre crop with no crop screen. The library lets the user
        // adjust the crop area before returning.
        if (cropX > 0 && cropY > 0) {
            if ((float) sourceWidth / sourceHeight > cropX / cropY) {
                cropWidth = Math.max(1, Math.round(sourceHeight * cropX / cropY));
            } else {
                cropHeight = Math.max(1, Math.round(sourceWidth * cropY / cropX));
            }
        }

        // the result size: the crop, scaled down to fit into maxWidth x maxHeight
        float scale = 1f;
        if (maxWidth > 0) {
            scale = Math.min(scale, (float) maxWidth / cropWidth);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, (float) maxHeight / cropHeight);
        }
        int outWidth = Math.max(1, Math.round(cropWidth * scale));
        int outHeight = Math.max(1, Math.round(cropHeight * scale));

        // decode no larger than needed
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (cropWidth / (options.inSampleSize * 2) >= outWidth
                && cropHeight / (options.inSampleSize * 2) >= outHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = decode(source, options);
        if (decoded == null) {
            throw new IOException("cannot decode " + source);
        }
        float factor = (float) decoded.getWidth() / sourceWidth;
        int left = Math.round((sourceWidth - cropWidth) / 2f * factor);
        int top = Math.round((sourceHeight - cropHeight) / 2f * factor);
        int width = Math.max(1, Math.min(decoded.getWidth() - left, Math.round(cropWidth * factor)));
        int height = Math.max(1, Math.min(decoded.getHeight() - top, Math.round(cropHeight * factor)));
        Matrix matrix = new Matrix();
        matrix.setScale((float) outWidth / width, (float) outHeight / height);
        Bitmap bitmap = Bitmap.createBitmap(decoded, left, top, width, height, matrix, true);

        // lower the quality, then the size, until the JPEG fits into maxSizeKb
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        int quality = 90;
        while (true) {
            jpeg.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            if (maxSizeKb <= 0 || jpeg.size() <= maxSizeKb * 1024L) {
                break;
            }
            if (quality > 10) {
                quality -= 10;
            } else if (bitmap.getWidth() > 1 || bitmap.getHeight() > 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 3 / 4),
                        Math.max(1, bitmap.getHeight() * 3 / 4), true);
            } else {
                break;
            }
        }

        File dir = new File(getCacheDir(), "image_picker");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            jpeg.writeTo(out);
        }
        return file;
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            if (in == null) {
                throw new FileNotFoundException(source.toString());
            }
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
