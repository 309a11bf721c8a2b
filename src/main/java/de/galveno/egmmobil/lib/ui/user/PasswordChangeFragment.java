/*
 * Runs a password change screen whose checks go in numbered steps. Step 1 compares the old
 * password locally, step 2 asks the server to check the new password, step 3 compares the two new
 * entries, and step 4 submits the change. Pressing send sets mSendStep so each passed step moves
 * on to the next, and any error resets it to 0. Leaving a new-password field runs only that
 * field's check, because mSendStep stays 0. Server answers come back through ResultReceivers; they
 * rebuild mErrorMessages from persisted policy messages, and showMessages either shows the errors
 * or resumes the chain.
 */
package de.galveno.egmmobil.lib.ui.user;

import android.app.Fragment;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.config.DFBnetConfiguration;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBAnimationHelper;
import de.galveno.egmmobil.lib.vo.PolicyCriterionMessageVo;

import java.util.ArrayList;
import java.util.List;

public class PasswordChangeFragment extends Fragment {

    private String                    mUserName;
    /**
     * Current password passed in by the caller. Both server calls send this value, not the
     * old-password field text, and when it is non-empty the field is filled and hidden.
     */
    private String                    mUserPassword;

    private EditText                  mOldPassword;
    private EditText                  mPassword1;
    private EditText                  mPassword2;
    private Button                    mSend;
    private RelativeLayout            mProgress;
    private ImageView                 mLogo;
    private View                      mMessagesLayout;
    private TextView                  mMessages;

    /**
     * Non-compliant policy criteria plus any locally added error; parseMessages clears and
     * rebuilds it before each display.
     */
    List<PolicyCriterionMessageVo>    mErrorMessages      = new ArrayList<PolicyCriterionMessageVo>();
    private ResultReceiver            mCallback;
    /**
     * Progress of a send: 0 means no send is running (checks come from focus changes), 1 to 4 mark
     * the step reached; any error sets it back to 0.
     */
    private int                       mSendStep           = 0;
    private boolean                   mIsErrorText;

    private Context                   mContext;

    public static PasswordChangeFragment newInstance(Bundle extras) {
        PasswordChangeFragment fragment = new PasswordChangeFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            // The default keeps the field's current value, so a missing key leaves it unchanged
            // (null on a first create).
            mUserName = extras.getString("userName", mUserName);
            mUserPassword = extras.getString("password", mUserPassword);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container.
        View layout = inflater.inflate(R.layout.password_change_page, null);
        mContext = getActivity();
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View logoSpacerTop = view.findViewById(R.id.login_logo_spacer_top);
        mLogo = (ImageView) view.findViewById(R.id.logo);
        mMessagesLayout = view.findViewById(R.id.messages_layout);
        mMessages = (TextView) view.findViewById(R.id.messages);
        mOldPassword = (EditText) view.findViewById(R.id.old_password);
        mPassword1 = (EditText) view.findViewById(R.id.new_password);
        mPassword2 = (EditText) view.findViewById(R.id.new_password_2);
        mSend = (Button) view.findViewById(R.id.change_send);
        mProgress = (RelativeLayout) view.findViewById(R.id.login_progress);

        // The IME send action on the second new-password field does the same as the send button.
        mPassword2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendLoginChange();
                    return true;
                }
                return false;
            }
        });

        mSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendLoginChange();
            }
        });

        mOldPassword.setText(mUserPassword);
        // A hidden old-password field makes the step 1 comparison pass, since that check runs only
        // for a visible field.
        if (!TextUtils.isEmpty(mUserPassword)) {
            mOldPassword.setVisibility(View.GONE);
            mOldPassword.setOnFocusChangeListener(onOldPasswordFocusChange);
        }
        mPassword1.setOnFocusChangeListener(onPassword1FocusChange);
        mPassword2.setOnFocusChangeListener(onPassword2FocusChange);

        // Version
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);
        // Debug builds show the flavored version name plus base URL info; other builds show only
        // the plain version name.
        DFBnetConfiguration config = DFBnetConfiguration.getInstance();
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
            // Kept so it can be handed on to the login screen after a successful change.
            mCallback = bundle.getParcelable("callback");
            String message = bundle.getString("logoutMessage");
            if (!TextUtils.isEmpty(message)) {
                DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(mContext);
                builder.showInfo(message);
            }

            if (bundle.getBoolean("showToolbarOnLogin")) {
                logoSpacerTop.setVisibility(View.GONE);
            }
        }
    }

    private View.OnFocusChangeListener onOldPasswordFocusChange = new View.OnFocusChangeListener() {
        @Override        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                checkPassword(1);
            }
        }
    };

    private View.OnFocusChangeListener onPassword1FocusChange = new View.OnFocusChangeListener() {
        @Override        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                checkPassword(2);
            }
        }
    };

    private View.OnFocusChangeListener onPassword2FocusChange = new View.OnFocusChangeListener() {
        @Override        public void onFocusChange(View view, boolean hasFocus) {
            // Runs only when the second field holds non-blank text, so leaving it empty reports no
            // mismatch.
            if (!hasFocus && !TextUtils.isEmpty(((EditText) view).getText().toString().trim())) {
                checkPassword(3);
            }
        }
    };

    private void checkPassword(int  step) {
        String oldPassword = mOldPassword.getText().toString();
        String newPassword1 = mPassword1.getText().toString();
        String newPassword2 = mPassword2.getText().toString();
        // Priority given to the messages created locally below.
        Integer priority = 1;

        if (step == 1) {
            // parseMessages(0) runs first, so persisted non-compliant criteria are listed together
            // with the wrong-old-password message.
            if (mOldPassword.getVisibility() == View.VISIBLE && !oldPassword.equals(mUserPassword)) {
                parseMessages(0);
                mErrorMessages.add(new PolicyCriterionMessageVo("OLD_PASSWORD_WRONG", mContext.getString(R.string.passwordNotMatch), false, priority));
                mSendStep = 0;
                showMessages();
                return;
            }
            // During a send mSendStep goes from 1 to 2, which tells later steps to keep chaining;
            // on a focus change it stays 0 and only the local step becomes 2.
            if (mSendStep != 0) {
                step = ++mSendStep;
            } else {
                step = step + 1;
            }
        }

        // With a blank first new password neither the step 2 nor the step 3 branch runs, so
        // nothing happens and mSendStep keeps its value.
        if (step == 2 && !TextUtils.isEmpty(newPassword1.trim())) {
            setProgress(true, false);

             // The chain continues in the check callback: if showMessages finds no errors while
             // mSendStep is 2, it raises it to 3 and calls checkPassword(3).
             ServiceManager.getInstance(mContext).checkPasswort(getCheckCallback(), mUserName, mUserPassword, newPassword1);
            return;

        } else if (step == 3 && !TextUtils.isEmpty(newPassword1.trim())) {
            if (!newPassword1.equals(newPassword2)) {
                // The progress shown here is hidden again right away by the setProgress(false,
                // false) inside showMessages.
                setProgress(true, false);
                parseMessages(0);
                mErrorMessages.add(new PolicyCriterionMessageVo("PASSWORDS_NOT_EQUAL", mContext.getString(R.string.passwordsMustBeIdentical), false, priority));
                mSendStep = 0;
                showMessages();
                return;
            } else {
                toggleErrorText(false);
                // During a send this turns 3 into 4 and falls through to the submit below; a
                // focus-triggered check leaves mSendStep at 0 and stops here.
                if (mSendStep != 0) {
                    step = ++mSendStep;
                }
            }
        }

        if (step == 4) {
            // Same swap as toggleErrorText(false), hiding old messages before the submit.
            DFBAnimationHelper.toggleViewAlphaAnimated(mMessagesLayout, mLogo, true);
            // Unlike the check in step 2, the submit also disables all three input fields until a
            // result or dialog close re-enables them.
            setProgress(true, true);
            ServiceManager.getInstance(mContext).changePasswort(getChangeCallback(), mUserName, mUserPassword, newPassword1,
                    newPassword2);
        }
    }

    /**
     * Starting at mSendStep 1 makes the checks chain through to submission when each one passes.
     */
    private void sendLoginChange() {
        mSendStep = 1;
        checkPassword(1);
    }

    private void setProgress(boolean active, boolean toggleUserInput) {
        mProgress.setVisibility(active ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the button's layout space while the progress view covers it.
        mSend.setVisibility(active ? View.INVISIBLE : View.VISIBLE);
        mSend.setEnabled(!active);

        if (toggleUserInput) {
            mOldPassword.setEnabled(!active);
            mPassword1.setEnabled(!active);
            mPassword2.setEnabled(!active);
        }
    }

    private ResultReceiver getCheckCallback() {
        return new DfbnetResultReceiver(getActivity()) {
            @Override protected void onReceiveDfbnetResult(final int resultCode, final Bundle resultData) {
                // The result only drives the display: parseMessages rebuilds the errors from
                // persisted messages, and showMessages then shows them or continues the send
                // chain.
                parseMessages(resultCode);
                showMessages();
            }

            @Override protected void onDialogClose(int resultCode, Bundle resultData) {
                // Only the button is restored here, because the check never disabled the input
                // fields.
                setProgress(false, false);
            }
        };
    }

    private ResultReceiver getChangeCallback() {
        return new DfbnetResultReceiver(getActivity()) {
            @Override protected void onReceiveDfbnetResult(final int resultCode, final Bundle resultData) {
                // On success the login screen opens with the user name, the new password from the
                // first field and the forwarded callback.
                if (resultCode == Constants.RESULT_OK) {// success change password
                    Bundle data = new Bundle();
                    data.putString("userName", mUserName);
                    data.putString("password", mPassword1.getText().toString());
                    if (mCallback != null) {
                        data.putParcelable("callback", mCallback);
                    }
                    DFBLibApiClient.getInstance().openFragment(NaviItemType.LOGIN, data);
                } else {
                    setProgress(false, true);
                }
            }

            @Override protected void onDialogClose(int resultCode, Bundle resultData) {
                // Re-enables the button and inputs that setProgress(true, true) disabled for the
                // submit.
                setProgress(false, true);
            }
        };
    }

    /**
     * Collects every non-null persisted message whose criterion is not compliant.
     */
    private void parseMessages(int returnCode) {
        List<PolicyCriterionMessageVo> savedMessages = PersistenceFacadeFactory.getInstance(getActivity())
                .loadPolicyCriterionMessages();
        mErrorMessages.clear();
        if (savedMessages != null && savedMessages.size() > 0) {
            for (PolicyCriterionMessageVo message : savedMessages) {
                if (message != null && !message.isCompliant()) {
                    mErrorMessages.add(message);
                }
            }
        }

        if (mErrorMessages.size() > 0) {
            // Any error stops a running send chain.
            mSendStep = 0;
        }
    }

    private void showMessages() {
        StringBuilder sb = new StringBuilder();
        mIsErrorText = false;

        if (mErrorMessages.size() > 0) {
            mIsErrorText = true;
            for (int i = 0; i < mErrorMessages.size(); i++) {
                // Only the first two errors are listed; with 5 errors the text is two "-
                // criterion" lines plus "- ... (+3)".
                if (i < 2) {
                    PolicyCriterionMessageVo message = mErrorMessages.get(i);
                    if (i > 0) {
                        sb.append("\n");
                    }
                    sb.append("- ");
                    sb.append(message.getCriterion());
                }
            }
        }

        // Runs before either branch, so progress is hidden even when the chain goes on to the next
        // step.
        setProgress(false, false);
        if (mIsErrorText) {
            mSendStep = 0;
            int moreCount = mErrorMessages.size() - 2;
            if (moreCount > 0) {
                sb.append("\n- ... (+" + moreCount + ")");
            }
            mMessages.setText(sb);
            toggleErrorText(true);
        } else {
            // Example: after a passed step 2 check, mSendStep 2 becomes 3 and checkPassword(3)
            // runs; with mSendStep 0 (no send) the error area is hidden instead.
            if (mSendStep > 0 && mSendStep < 4) {
                mSendStep++;
                checkPassword(mSendStep);
            } else {
                toggleErrorText(false);
            }
        }
    }

    /**
     * true swaps the messages area in for the logo and false swaps the logo back, by the argument
     * order passed to DFBAnimationHelper.
     */
    private void toggleErrorText(boolean show) {
        if (show) {
            DFBAnimationHelper.toggleViewAlphaAnimated(mLogo, mMessagesLayout, true);
        } else {
            DFBAnimationHelper.toggleViewAlphaAnimated(mMessagesLayout, mLogo, true);
        }
    }
}
