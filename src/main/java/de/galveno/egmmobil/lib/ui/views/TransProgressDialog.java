/*
 * Dialog that shows only an indeterminate progress view on a transparent style, with no title, and
 * that taps outside it don't close.
 */
package de.galveno.egmmobil.lib.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import de.galveno.egmmobil.lib.R;

/**
 * Progress Dialog
 */
public class TransProgressDialog extends Dialog {
    public TransProgressDialog(Context context) {
        super(context, R.style.TransparentProgressDialog);
        // Android requires window features to be requested before any content is added, so this
        // goes in the constructor, ahead of show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // The progress content is inflated and added at each call, just before super.show makes
        // the window visible.
        View progressBar = ProgressBar.inflate(getContext(), R.layout.progress_content_indeterminate_blackback, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(progressBar, layoutParams);
        super.show();
    }
}
