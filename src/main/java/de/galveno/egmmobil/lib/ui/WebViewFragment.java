/*
 * Shows a web page chosen by a navigation item in an embedded WebView, optionally authenticated
 * with the stored OAuth token sent as an Authorization header and as cookies. The argument bundle
 * from newInstance, or one passed later to reloadData, sets the page, its title and the auth flag;
 * onCreateView clears cache, history and cookies and then loads the page. Inner clients drive the
 * progress display and mailto/tel links. They also handle file uploads, through the system picker
 * or a camera/gallery chooser after a permission request, and downloads through the system
 * DownloadManager. The pending upload callback file_path and the last DownloadInfo are shared
 * between those clients and the permission and activity-result callbacks that finish each flow.
 */
package de.galveno.egmmobil.lib.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.auth.TokenPersistenceService;
import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenDFBnet;
import de.galveno.egmmobil.lib.config.DFBnetConfiguration;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment;
import de.galveno.egmmobil.lib.ui.views.NestedWebView;
import de.galveno.egmmobil.lib.util.DFBActionHelper;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.util.PermissionsHelper;
import de.galveno.egmmobil.lib.util.Util;
import de.psdev.licensesdialog.LicensesDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class WebViewFragment extends DFBLibFragment {
    /**
     * Webview für die Application
     */
    private final static int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1;
    /**
     * Request codes route results: onRequestPermissionsResult treats the storage code as the
     * download flow and any other code as the camera flow, and onActivityResult treats
     * REQUEST_SELECT_FILE as the plain picker and any other code as the image chooser.
     */
    private final static int CAMERA_PERMISSION_REQUEST_CODE = 2;
    private final static int REQUEST_SELECT_FILE = 4912;
    private final static int REQUEST_SELECT_IMAGE_CHOOSER = 4913;

    private NestedWebView mWebView;
    private View mProgressSpinner;
    private MenuItem mRefreshItem;

    private PersistenceFacade mStorage;

    private DFBnetConfiguration mConfig;

    /**
     * Content URI of the temp file the camera writes into; showImageChooser sets it and
     * onActivityResult uses it when the result carries no data.
     */
    private Uri mImageURI = null;

    private PermissionsHelper mPermissionsHelper;

    private ValueCallback<Uri> file_data;
    /**
     * Pending upload callback from onShowFileChooser; the WebView expects it to be answered once,
     * with a URI array or null, after which it is cleared here.
     */
    private ValueCallback<Uri[]> file_path;

    private NaviItemType mWebPage;
    /**
     * When true, loadUrl sends the stored token and setProgress never shows the spinner.
     */
    private boolean mAuthorizationRequired;
    private String mPageUrl;
    private String mPageTitle;

    /**
     * Parameters of the most recent download, kept so downloadDialog can still run after the
     * permission callback returns.
     */
    private DownloadInfo mDownloadInfo;

    /**
     * Stores the navigation item under "webUrl" in the given bundle or a new one, so caller keys
     * such as menuItemAction stay beside it for reloadData.
     */
    public static WebViewFragment newInstance(NaviItemType webUrl, Bundle b) {
        WebViewFragment f = new WebViewFragment();
        if (b == null) {
            b = new Bundle();
        }
        b.putSerializable("webUrl", webUrl);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mConfig = DFBnetConfiguration.getInstance();
        mStorage = PersistenceFacadeFactory.getInstance(getActivity());

        mPermissionsHelper = new PermissionsHelper(this);

        // Only reads page, URL, title and auth flag here; refresh is false because the WebView is
        // not created until onCreateView, which loads the page.
        reloadData(getArguments(), false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers this page as the current fragment and restores the toolbar title each time the
        // fragment resumes.
        update();
    }

    @Override
    protected DFBLibLayoutConfig getConfig() {
        return new DFBLibLayoutConfig(R.layout.webview_dfb);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // If the base view setup throws, a known URL is opened outside the app and the landing
        // page is shown with the drawer open; returning null leaves this fragment without a view.
        try {
            super.onCreateView(inflater, container, savedInstanceState);
        }
        catch (Exception e) {
            if (mPageUrl != null) {
                DFBActionHelper.openURI(getActivity(), mPageUrl);
            }
            DFBLibApiClient lib = DFBLibApiClient.getInstance();
            lib.openFragment(NaviItemType.LANDING_PAGE);
            lib.openDrawer();

            return null;
        }
        mProgressSpinner = mRootView.findViewById(R.id.progress_webview);

        mWebView = mRootView.findViewById(R.id.webview);

        mWebView.setHorizontalScrollBarEnabled(false);
        // enable javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // enable dom storage
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setWebViewClient(new DFBnetWebViewClient());
        mWebView.setWebChromeClient(new DFBnetChromeClient());
        mWebView.setDownloadListener(new DFBnetDownloadListener());
        // Cache, history and all cookies are wiped before the first load so nothing from an
        // earlier page or session carries over; the auth cookies are set again in loadUrl.
        clearWebViewState();
        loadUrl();
        return mRootView;
    }

    @SuppressWarnings("deprecation")
    private void loadUrl() {
        // Does nothing until view, configuration, URL and storage all exist; reloadData with
        // refresh can reach this before onCreateView, while mWebView is still null.
        if (mWebView != null && mConfig != null && mPageUrl != null && mStorage != null) {
            if (mAuthorizationRequired) {
                if (!mStorage.isToken()) { // Nicht weiterladen, wenn kein Token da ist
                    return;
                }
            }
            // Stays empty for public pages, so those load with no extra headers.
            Map<String, String> extraHeaders = new HashMap<>();
            if (mAuthorizationRequired) {
                OAuthTokenDFBnet token = TokenPersistenceService.getInstance().loadDFBnetToken(getActivity());
                String company = mConfig.getCompany();
                // The header value is the token type and access token joined by one space, for
                // example type Bearer and token abc give "Bearer abc".
                extraHeaders.put("Authorization", token.getType() + " " + token.getAccessToken());
                String baseUrl = mConfig.getBaseUrlInfo();

                // When Util.isLollipop() is true the cookies are flushed and the WebView sends
                // them itself; otherwise they are synced and also copied into an explicit Cookie
                // header.
                if (Util.isLollipop()) {
                    CookieManager manager = CookieManager.getInstance();
                    manager.setCookie(baseUrl, "accesstoken=" + token.getAccessToken());
                    manager.setCookie(baseUrl, "dmg_lang=" + Util.getCurrentLocale().getLanguage());
                    // damit wird der Header ausgeblendet
                    manager.setCookie(baseUrl, "dmg_showheader=false");
                    manager.setCookie(baseUrl, "dmg_company=" + company);
                    manager.flush();
                    Log.d("dfbnetmobil", "cookie >= 5.0 ------> set");
                }
                else {
                    CookieSyncManager.createInstance(getActivity());
                    CookieManager manager = CookieManager.getInstance();
                    manager.setCookie(baseUrl, "accesstoken=" + token.getAccessToken());
                    manager.setCookie(baseUrl, "dmg_lang=" + Util.getCurrentLocale().getLanguage());
                    manager.setCookie(baseUrl, "dmg_showheader=false");
                    manager.setCookie(baseUrl, "dmg_company=" + company);
                    CookieSyncManager.getInstance().sync();
                    // The header carries every cookie stored for baseUrl, including the four just
                    // set.
                    extraHeaders.put("Cookie", manager.getCookie(baseUrl));
                    Log.d("dfbnetmobil", "cookie < 5.0 ------> set");
                }
            }
            mWebView.loadUrl(mPageUrl, extraHeaders);
        }
    }

    @SuppressWarnings("deprecation")
    private void clearWebViewState() {
        mWebView.clearCache(true);
        mWebView.clearHistory();
        CookieManager manager = CookieManager.getInstance();
        if (Util.isLollipop()) {
            manager.removeAllCookies(null);
        }
        else {
            manager.removeAllCookie();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage code leads to the download dialog; every other code is handled as the
        // camera request made in onShowFileChooser.
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadDialog();
            }
        }
        else {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    showImageChooser();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                // permission denied
                ValueCallback<Uri[]> f = file_path;
                // On denial the pending upload is still completed with null so the WebView's file
                // input is released.
                f.onReceiveValue(null);
                file_path = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Upload results are delivered only when Util.isLollipop() is true and a callback is
        // pending; the super call still runs for every result.
        if (Util.isLollipop()) {
            if (file_path == null) {
                return;
            }
            if (requestCode == REQUEST_SELECT_FILE) {
                // parseResult turns the picker's result code and intent into a URI array, or null
                // when the pick was cancelled.
                file_path.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
            else { // image chooser
                if (resultCode != Activity.RESULT_OK) {
                    file_path.onReceiveValue(null);
                }
                else {
                    Uri[] uris = null;
                    // A camera capture returns no intent or no data because the photo was written
                    // to EXTRA_OUTPUT. In that case the URI created in showImageChooser is used. A
                    // gallery pick returns its URI as the data string.
                    if (intent == null || intent.getDataString() == null) {
                        // If no camera URI was created, uris stays null and the upload completes
                        // empty.
                        if (mImageURI != null) {
                            uris = new Uri[] { mImageURI };
                        }
                    }
                    else {
                        String data = intent.getDataString();
                        if (data != null) {
                            uris = new Uri[] { Uri.parse(data) };
                        }
                    }
                    file_path.onReceiveValue(uris);
                }
            }
            // Cleared after every delivery, so the same callback is never answered twice and the
            // next chooser starts fresh.
            file_path = null;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Reads mDownloadInfo, so onDownloadStart must have set it first; it is public so the
     * permission callback can call it after a grant.
     */
    public void downloadDialog() {
        final String url = mDownloadInfo.getUrl();
        final String contentDisposition = mDownloadInfo.getContentDisposition();
        final String mimetype = mDownloadInfo.getMimetype();
        final String userAgent = mDownloadInfo.getUserAgent();
        // guess filename from url, content disposition and mimetype
        final String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);

        // The message names the guessed file so the user confirms the actual download before
        // anything is enqueued.
        String message = mContext.getString(R.string.commonDownload, filename);

        new DFBAlertDialogBuilder(getActivity())
                .setNegativeButton(R.string.buttonNo, null)
                .setPositiveButton(R.string.buttonYes, (dialog, which) -> {
                    // Runs only on Yes: the request carries the WebView's cookies and user agent
                    // for the URL, so a download that needs the page session also works outside
                    // the WebView.
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));

                    request.setMimeType(mimetype);

                    request.addRequestHeader("Accept", mimetype);

                    request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));

                    request.addRequestHeader("User-Agent", userAgent);

                    request.setDescription("Downloading file...");

                    request.setTitle(filename);

                    request.allowScanningByMediaScanner();

                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    // Saves into the public Downloads folder under the guessed name, and the
                    // system notification remains after completion.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                    DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    if (dm != null) {
                        dm.enqueue(request);
                    }
                })
                .showInfo(message);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Only the AGB page also inflates the imprint menu; every page gets the refresh item.
        if (mWebPage == NaviItemType.AGB) {
            inflater.inflate(R.menu.imprint_menu, menu);
        }
        inflater.inflate(R.menu.refresh_progress_item, menu);
        mRefreshItem = menu.findItem(R.id.menuRefresh);
        mRefreshItem.setEnabled(true).setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menuRefresh) {
            // Swaps the refresh item for an indeterminate progress view until onPageFinished
            // restores it.
            setRefreshButtonState(true);
            mWebView.reload();
            return true;
        }
        if (id == R.id.menu_show_licenses) {
            new LicensesDialog.Builder(getActivity())
                    .setNotices(R.raw.licenses)
                    .setTitle(R.string.licenseTitle)
                    .setCloseText(R.string.buttonClose)
                    .build()
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setRefreshButtonState(final boolean isRefreshing) {
        if (mRefreshItem != null) {
            if (isRefreshing) {
                mRefreshItem.setActionView(R.layout.progress_actionbar_indeterminate);
            }
            else {
                mRefreshItem.setActionView(null);
            }
        }
    }

    /**
     * Authorized pages never show the spinner; any call that does not show it hides it when
     * visible, so finishing a page always clears it.
     */
    private void setProgress(boolean started) {
        if (started && !mAuthorizationRequired) {
            mProgressSpinner.setVisibility(View.VISIBLE);
        }
        else if (mProgressSpinner.getVisibility() == View.VISIBLE) {
            mProgressSpinner.setVisibility(View.GONE);
        }
    }

    private class DFBnetWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setProgress(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            setProgress(false);
            setRefreshButtonState(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // mailto and tel links go to other apps and always return true, so they never load in
            // the WebView even when no app can take them; other URLs get default handling.
            if (url == null) {
                return false;
            }
            if (url.startsWith("mailto:")) {
                // Only the recipient is copied into the send intent; other mailto fields such as a
                // subject are dropped.
                MailTo mailTo = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
                i.setType("message/rfc822");
                try {
                    view.getContext().startActivity(i);
                }
                catch (ActivityNotFoundException e) {
                    Log.w("dfbnetmobil", "no activity for mailto", e);
                }
                return true;
            }
            if (url.startsWith("tel:")) {
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    view.getContext().startActivity(i);
                }
                catch (ActivityNotFoundException e) {
                    Log.w("dfbnetmobil", "no activity for tel", e);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class DFBnetChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(
                WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (Util.isLollipop()) {
                // A callback still pending from an earlier chooser is answered with null first,
                // since file_path can track only one upload.
                if (file_path != null) {
                    ValueCallback<Uri[]> f = file_path;
                    f.onReceiveValue(null);
                    file_path = null;
                }
                file_path = filePathCallback;
                try {
                    // The camera/gallery chooser is used only when the configured application
                    // equals "DFBNET" and the joined accept types contain "image", e.g.
                    // [image/png] gives "[image/png]", which matches; otherwise the system picker
                    // opens with its type widened to any file.
                    if (Objects.equals(mConfig.getApplication(), "DFBNET") && Arrays.toString(fileChooserParams.getAcceptTypes()).contains("image")) {
                        // Without camera permission the chooser waits for
                        // onRequestPermissionsResult, which opens it on a grant or answers null on
                        // denial.
                        if (!mPermissionsHelper.hasPermission(Manifest.permission.CAMERA)) {
                            mPermissionsHelper.requestPermissions(new String[] { Manifest.permission.CAMERA },
                                    CAMERA_PERMISSION_REQUEST_CODE);
                        }
                        else {
                            showImageChooser();
                        }
                    }
                    else {
                        Intent intent = fileChooserParams.createIntent().setType("*/*");
                        startActivityForResult(intent, REQUEST_SELECT_FILE);
                    }
                }
                catch (ActivityNotFoundException e) {
                    // On failure the callback is dropped and false returned, which tells the
                    // WebView that this client will not answer it.
                    file_path = null;
                    DFBSnack.error(mRootView, R.string.errorUploadDocument);
                    return false;
                }
                catch (IOException e) {
                    file_path = null;
                    DFBSnack.error(mRootView, R.string.errorUploadDocument);
                    return false;
                }
                return true;
            }
            else {
                DFBSnack.info(mRootView, "Only Android 5");
                return false;
            }
        }
    }

    private class DFBnetDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(final String url,
                                    final String userAgent,
                                    final String contentDisposition,
                                    final String mimetype,
                                    final long contentLength) {
            // Stored before any dialog so downloadDialog can read it now or after the permission
            // result.
            mDownloadInfo = new DownloadInfo(url, userAgent, contentDisposition, mimetype);

            // From API 33 on no storage permission is asked for; below that,
            // WRITE_EXTERNAL_STORAGE must be granted before the dialog.
            if (Build.VERSION.SDK_INT >= 33) {
                downloadDialog();
            }
            else {
                if (mPermissionsHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    downloadDialog();
                }
                else {
                    mPermissionsHelper.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                }
            }
        }
    }

    private class DownloadInfo {
        private final String url;
        private final String contentDisposition;
        private final String mimetype;
        private final String userAgent;

        /**
         * Drops an encoded filename* parameter and everything after it, then a trailing semicolon,
         * so guessFileName sees only the plain filename. For 'attachment; filename="a.pdf";
         * filename*=UTF-8''a.pdf' the prefix 'attachment; filename="a.pdf"; ' is trimmed and its
         * last ';' removed, giving 'attachment; filename="a.pdf"'.
         */
        DownloadInfo(String url, String userAgent, String contentDisposition, String mimetype) {
            this.url = url;
            this.userAgent = userAgent;
            this.mimetype = mimetype;
            // Nach dem Encoding (UTF-8...) gibt es immer einen Filename zum Downloaden.
            if (contentDisposition.contains("filename*=")) {
                String fileNamePart = contentDisposition.substring(0, contentDisposition.indexOf("filename*="));
                // Vorhandene Semikolon (;) abschneiden
                fileNamePart = fileNamePart.trim();
                int lastIdx = fileNamePart.length() - 1;
                if (lastIdx >= 0 && fileNamePart.charAt(lastIdx) == ';') {
                    this.contentDisposition = fileNamePart.substring(0, lastIdx);
                }
                else {
                    this.contentDisposition = fileNamePart;
                }
            }
            else {
                this.contentDisposition = contentDisposition;
            }
        }

        public String getUrl() {
            return url;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public String getContentDisposition() {
            return contentDisposition;
        }

        public String getMimetype() {
            return mimetype;
        }
    }

    /**
     * Lets the host spend Back on the page history; false means there is no WebView or nothing to
     * go back to.
     */
    public boolean handleBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void reloadData(Bundle b, boolean refresh) {
        if (b!=null) {
            mWebPage = (NaviItemType) b.getSerializable("webUrl");
            // The AGB page takes its URL from the stored user's AGB info instead of the bundle; a
            // null bundle keeps the previous page, URL, title and auth flag.
            if (mWebPage==NaviItemType.AGB) {
                mPageUrl = mStorage.loadUser().getAgbinfo().getAgbUrl();
            } else {
                mPageUrl = b.getString("menuItemAction");
            }
            // Keeps the previous title when the bundle has no menuItemName.
            mPageTitle = b.getString("menuItemName", mPageTitle);
            // A missing key reads as false, so pages are public unless the flag is set.
            mAuthorizationRequired = b.getBoolean("menuItemActionAuth");
        }
        update();
        // Loads only on refresh; loadUrl returns early if the view does not exist yet.
        if (refresh) {
            loadUrl();
        }
    }

    private void update() {
        DFBLibApiClient.getInstance().setCurrentFragmentCode(mWebPage);
        setToolbarTitle(mPageTitle);
    }

    /**
     * Builds a chooser whose main choice is a local image picker and whose extra choice is the
     * camera writing to a new temp file; the result comes back to onActivityResult under
     * REQUEST_SELECT_IMAGE_CHOOSER.
     */
    public void showImageChooser() throws IOException {
        String action = MediaStore.ACTION_IMAGE_CAPTURE;
        Intent takePictureIntent = new Intent(action);
        mImageURI = createImageUri();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageURI);
        action = Intent.ACTION_GET_CONTENT;
        Intent getContentIntent = new Intent(action);
        getContentIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        getContentIntent.setType("image/*");
        Intent chooser = Intent.createChooser(getContentIntent, getString(R.string.imageChooserTitle));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePictureIntent });
        startActivityForResult(chooser, REQUEST_SELECT_IMAGE_CHOOSER);
    }

    public Uri createImageUri() throws IOException {
        // The file name starts with the current time to the second; createTempFile appends random
        // characters, so two captures within one second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // getUriForFile throws unless a FileProvider is declared with this authority and its paths
        // cover the playerImages folder in the cache directory.
        String authFileProvider = mContext.getApplicationContext().getPackageName() + ".fileprovider";
        File directory = new File(mContext.getApplicationContext().getCacheDir(), "playerImages");
        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdir();
        }
        File file = File.createTempFile(timeStamp, ".jpg", directory);
        return FileProvider.getUriForFile(getContext(), authFileProvider, file);
    }
}
