/*
 * Shows a password reset form that takes a user name and a mail address and asks the server
 * through ServiceManager to reset the password. The send button and the IME send action on the
 * mail field both call sendLoginReset, which does nothing unless both fields are filled. While the
 * request runs, the form is disabled and a progress view covers the button. The result receiver
 * then shows a success or error info dialog and re-enables the form; on success, the dialog's
 * neutral button opens the login screen.
 */
package de.galveno.egmmobil.lib.ui.user;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.config.DFBnetConfiguration;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;

public class PasswordResetFragment extends Fragment {

    private EditText        mUsername;
    private EditText        mMailAddress;
    private Button          mSend;
    private RelativeLayout  mProgress;

    private Context         mContext;

    public static PasswordResetFragment newInstance(Bundle extras) {
        PasswordResetFragment fragment = new PasswordResetFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container.
        View layout = inflater.inflate(R.layout.password_reset_page, null);
        mContext = getActivity();
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View spacerTop = view.findViewById(R.id.login_logo_spacer_top);
        mUsername = (EditText) view.findViewById(R.id.username);
        mMailAddress = (EditText) view.findViewById(R.id.mail);
        mSend = (Button) view.findViewById(R.id.reset_send);
        mProgress = (RelativeLayout) view.findViewById(R.id.login_progress);

        mMailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendLoginReset();
                    return true;
                }
                return false;
            }
        });

        mSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendLoginReset();
            }
        });

        // Version
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);
        DFBnetConfiguration config = DFBnetConfiguration.getInstance();
        // Debug builds show the flavored version name plus base URL info; other builds show only
        // the plain version name.
        if (config.isDebugMode()) {
            text1.setText("Version " + config.getVersionNameFlavored());
            text2.setText(config.getBaseUrlInfo());
            text2.setVisibility(View.VISIBLE);
        } else {
            text1.setText("Version " + config.getVersionName());
            text2.setVisibility(View.GONE);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When the caller shows a toolbar, the top spacer is removed.
            if (bundle.getBoolean("showToolbarOnLogin")) {
                spacerTop.setVisibility(View.GONE);
            }
        }
    }

    private void sendLoginReset() {
        String username = mUsername.getText().toString().trim();
        // The user name is trimmed but the mail address is not, so a mail field holding only
        // spaces still passes the empty check below.
        String email = mMailAddress.getText().toString();
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(email)) {
            setProgress(true);
            // Controls stay disabled until the callback receives a result or its dialog closes.
            ServiceManager.getInstance(mContext).resetPasswort(getResetCallback(), username, email);
        }
    }

    private void setProgress(boolean active) {
        mProgress.setVisibility(active ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the button's layout space; the button and both input fields are toggled
        // together.
        mSend.setVisibility(active ? View.INVISIBLE : View.VISIBLE);
        mSend.setEnabled(!active);
        mUsername.setEnabled(!active);
        mMailAddress.setEnabled(!active);
    }

    private ResultReceiver getResetCallback() {
        return new DfbnetResultReceiver(getActivity()) {
            @Override protected void onReceiveDfbnetResult(final int resultCode, final Bundle resultData) {
                // Uses the activity context captured in onCreateView.
                DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(PasswordResetFragment.this.mContext);
                if (resultCode == Constants.RESULT_OK) {// success
                    // Only the success dialog gets a button action; it opens the login screen with
                    // an empty bundle.
                    builder.setNeutralButton(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle data = new Bundle();
                            DFBLibApiClient.getInstance().openFragment(NaviItemType.LOGIN, data);
                        }
                    });
                    builder.showInfo(R.string.passwordRequestSuccess);
                } else {
                    builder.showInfo(R.string.passwordRequestError);
                }
                // The form is re-enabled right after the dialog is shown, whatever the result.
                setProgress(false);
            }

            @Override protected void onDialogClose(int resultCode, Bundle resultData) {
                // Also restores the form on this path, so it never stays disabled.
                setProgress(false);
            }
        };
    }
}
