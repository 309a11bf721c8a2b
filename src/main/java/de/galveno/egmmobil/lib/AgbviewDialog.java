/*
 * Shows a confirmation dialog whose body is a WebView loading the given URL, and reports the
 * user's choice through AgbviewDialogListener. The agree and reject buttons call onAgree or
 * onDecline and then dismiss the dialog, and cancelling with back also counts as a decline. If the
 * page fails to load, onError receives a localized message and the dialog is closed. The
 * constructor only stores the builder, URL and listener; show() builds the WebView and the dialog.
 */
package de.galveno.egmmobil.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgbviewDialog implements DialogInterface.OnCancelListener {

    /**
     * Full-size layout params shared by every instance and applied to the WebView.
     */
    static final ViewGroup.LayoutParams MATCH = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private AlertDialog mDialog;
    private AlertDialog.Builder mDialogBuilder;
    private WebView mWebView;
    private String mUrl;
    private AgbviewDialogListener mListener;

    public interface AgbviewDialogListener {
        public void onAgree();

        public void onDecline();

        public void onError(String string);
    }
    public AgbviewDialog(Context context, String url, AgbviewDialogListener listener) {
        mDialogBuilder = new AlertDialog.Builder(context);
        mUrl = url;
        mListener = listener;
    }

    public void show() {
        mDialogBuilder.setCancelable(true);
        mDialogBuilder.setTitle(R.string.agbConfirmTitle);

        mDialogBuilder.setOnCancelListener(this);
        mDialogBuilder.setPositiveButton(R.string.agbAgree, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                mListener.onAgree();
                // mDialog is assigned in show() before the dialog appears, so it is set by the
                // time a button fires.
                mDialog.dismiss();
            }
        });
        mDialogBuilder.setNegativeButton(R.string.agbReject, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                mListener.onDecline();
                mDialog.dismiss();
            }
        });

        mWebView = new WebView(mDialogBuilder.getContext());
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new AgbinfoWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(MATCH);
        // The WebView must be set on the builder before create(), or the dialog would have no
        // body.
        mDialogBuilder.setView(mWebView);

        mDialog = mDialogBuilder.create();
        mDialog.show();
    }

    public void onCancel(DialogInterface dialog) {
        // click back == cancel
        mListener.onDecline();
    }

    private class AgbinfoWebViewClient extends WebViewClient {
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // The listener hears about the error before the dialog is dismissed.
            mListener.onError(mDialogBuilder.getContext().getString(R.string.errorAgbLoading));
            try {
                // If dismiss throws, the exception is caught and loading is stopped instead, so
                // the error path does not propagate it.
                mDialog.dismiss();
            } catch (Exception e) {
                mWebView.stopLoading();
            }
        }
    }
}
