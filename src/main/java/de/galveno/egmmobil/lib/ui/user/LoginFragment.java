/*
 * Runs the login screen: it takes a username and password, starts a LoginTask and then follows a
 * chain of service results that all arrive at receivers built by getLoginCallback. A returned
 * token is stored and the user is checked; a valid user who has not accepted the terms sees a
 * terms dialog, and the API configuration is fetched once the terms are accepted. The caller is
 * then told the login succeeded and the fragment removes itself. The mIsRunning, mLoginTask and
 * mUserIntent fields are shared by these steps: they block a second submission and let the back
 * button stop whatever step is running. The arguments bundle can pre-fill both fields, and when
 * both are filled the login starts at once.
 */
package de.galveno.egmmobil.lib.ui.user;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galveno.egmmobil.lib.AgbviewDialog;
import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.auth.OAuthTokenHelper;
import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenDFBnet;
import de.galveno.egmmobil.lib.config.DFBnetConfiguration;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.LoginTask;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.vo.UserVo;

public class LoginFragment extends Fragment {

	// Receives the result codes of the login process.
	private ResultReceiver mCallback;

	// Needed for accessing persistence and starting services.
	private Context mContext;

	// Background task to achieve the login.
	private LoginTask mLoginTask;

	// All the visual objects.
	private EditText mUsername;
	private EditText mPassword;
	private ImageButton mPVisible;
	private Button mForgotPassword;
	private Button mLogin;
	private RelativeLayout mProgress;

	// runtime variables
	private boolean isPVisible = false;
	/**
	 * Only setProgress changes this; it is true from a submit until a step ends in success,
	 * failure or cleanup.
	 */
	private boolean mIsRunning = false;

	/**
	 * Intent returned by ServiceManager for the service step now running, kept so
	 * backButtonPressed can stop that service.
	 */
	private Intent mUserIntent;

	public LoginFragment() {
	}

	/**
	 * The bundle may hold the keys read in onViewCreated: "callback", "userName", "password",
	 * "logoutMessage" and "showToolbarOnLogin".
	 */
	public static LoginFragment newInstance(final Bundle bun) {
		LoginFragment fragment = new LoginFragment();
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.login_page, null);
		// The activity is kept as the context because the receivers and dialogs created later use
		// it.
		mContext = getActivity();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		View logoSpacerTop = view.findViewById(R.id.login_logo_spacer_top);
		mUsername = (EditText) view.findViewById(R.id.login_username);
		mPassword = (EditText) view.findViewById(R.id.login_password);
		mPVisible = (ImageButton) view.findViewById(R.id.login_visible);
		mLogin = (Button) view.findViewById(R.id.login_send);
		mForgotPassword = (Button) view.findViewById(R.id.forgot_password);
		mProgress = (RelativeLayout) view.findViewById(R.id.login_progress);

		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's send action submits; returning false for other actions
				// leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendLogin();
					return true;
				} else {
					return false;
				}
			}
		});

		mLogin.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendLogin();
			}
		});

		mPVisible.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View view) {
				isPVisible = !isPVisible;

				if (isPVisible) {
					mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Puts the cursor after the last character once the input type has changed, so
				// typing goes on at the end.
				mPassword.setSelection(mPassword.getText().toString().length());
				mPVisible.setSelected(isPVisible);
			}
		});

		mForgotPassword.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				DFBLibApiClient.getInstance().openFragment(NaviItemType.PASSWORD_RESET);
			}
		});

		TextView text1 = (TextView) view.findViewById(R.id.text1);
		TextView text2 = (TextView) view.findViewById(R.id.text2);

		DFBnetConfiguration config = DFBnetConfiguration.getInstance();

		// Debug builds show the flavored version and the base URL info line; other builds hide
		// that second line.
		if (config.isDebugMode()) {
			text1.setText("Version " + config.getVersionNameFlavored());
			text2.setText(config.getBaseUrlInfo());
			text2.setVisibility(View.VISIBLE);
		} else {
			text1.setText("Version " + config.getVersionName());
			text2.setVisibility(View.GONE);
		}

		Bundle bun = getArguments();
		if (null != bun) {
			mCallback = bun.getParcelable("callback");
			String username = bun.getString("userName");
			String password = bun.getString("password");

			if (!TextUtils.isEmpty(username)) {
				mUsername.setText(username);
			}

			if (!TextUtils.isEmpty(password)) {
				mPassword.setText(password);
			}

			String logoutMessage = bun.getString("logoutMessage");
			if (!TextUtils.isEmpty(logoutMessage)) {
				new DFBAlertDialogBuilder(mContext).showInfo(logoutMessage);
			}

			// Auto-submits only when both values were supplied and are non-empty, after any logout
			// message dialog has been shown.
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				sendLogin();
			}

			// Yields false when the key is absent, so the top logo spacer stays visible by
			// default.
			boolean showToolbarOnLogin = bun.getBoolean("showToolbarOnLogin");
			if (showToolbarOnLogin) {
				logoSpacerTop.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called when the back button on the device is hit.
	 */
	public void backButtonPressed() {
		// Cancelling only happens while a login is in progress, but the caller gets
		// REQUEST_CANCELLED either way; any failure to stop the service is only printed.
		if (mIsRunning) {
			if (mLoginTask != null) {
				if (mLoginTask.isCancelled() == false) {
					mLoginTask.cancel(true);
				}
			}

			if (mUserIntent != null) {
				try {
					mContext.stopService(mUserIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (mCallback != null) {
			mCallback.send(Constants.REQUEST_CANCELLED, null);
		}
	}

	/**
	 * Sends the login data to the LoginTask. The login data is taken from the corresponding EditText values, it is
	 * also possible to pre-set the username and password values via Bundle.
	 */
	private void sendLogin() {
		// getting username and password
		String username = mUsername.getText().toString().trim();
		// The username is trimmed but the password is not, so leading or trailing spaces in a
		// password are kept.
		String password = mPassword.getText().toString();

		// before starting, validate both inputs if empty
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			// A submit with an empty field, or one made while a login is running, is silently
			// ignored, so only one LoginTask exists at a time.
			if (!mIsRunning) {
				setProgress(true);
				mLoginTask = new LoginTask(mContext, getLoginCallback());
				mLoginTask.execute(username, password);
			}
		}
	}

	/**
	 * Ending progress also drops the task and service intent, so a later back press only notifies
	 * the caller. The button turns INVISIBLE rather than GONE, so it keeps its space while the
	 * spinner shows.
	 */
	private void setProgress(boolean isRunning) {
		mIsRunning = isRunning;

		if (!mIsRunning) {
			mLoginTask = null;
			mUserIntent = null;
		}

		mProgress.setVisibility(isRunning ? View.VISIBLE : View.GONE);
		mLogin.setVisibility(isRunning ? View.INVISIBLE : View.VISIBLE);

		mLogin.setEnabled(!isRunning);
		mPVisible.setEnabled(!isRunning);
		mUsername.setEnabled(!isRunning);
		mPassword.setEnabled(!isRunning);
	}

	/**
	 * Removes the stored token and users so a failed, refused or cancelled login leaves no partial
	 * session, then unlocks the form.
	 */
	private void deletePersistence() {
		PersistenceFacade dataManager = PersistenceFacadeFactory.getInstance(mContext);
		dataManager.deleteToken();
		dataManager.deleteUsers();
		setProgress(false);
	}

	private void sendCallbackOk() {
		if (mCallback != null) {
			mCallback.send(Constants.RESULT_LOGIN_OK, null);
		}
		setProgress(false);
		if (isAdded() && getActivity() != null) {
			// Removal is skipped when the fragment is detached; commitAllowingStateLoss still lets
			// it run after the activity has saved its state.
			getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	private void getConfiguration() {
		// The intent is stored so the back button can stop the configuration request.
		mUserIntent = ServiceManager.getInstance(mContext).getApiConfiguration(getLoginCallback());
	}

	/**
	 * The callback that gets positive or negative results from the login process.
	 */
	private ResultReceiver getLoginCallback() {
		// A handler on the main looper makes every result run on the UI thread, where the views
		// and dialogs can be touched.
		return new ResultReceiver(new Handler(mContext.getMainLooper())) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(mContext);
				PersistenceFacade dataManager = PersistenceFacadeFactory.getInstance(mContext);
				switch (resultCode) {
					case Constants.RESULT_TOKEN_OK: // A token was returned, now check the user.
						// Only a token without an error is saved, yet the user check below runs in
						// both cases.
						OAuthTokenDFBnet token = OAuthTokenHelper.parseDFBnetTokenbyUrl(resultData.getString("result_data"));
						if (token.isError() == false) {
							dataManager.saveToken(token);
						} else {
							builder.showInfo(R.string.errorTokenPersistence);
						}
						mUserIntent = ServiceManager.getInstance(mContext).checkUser(getLoginCallback());
						break;
					case Constants.RESULT_ERROR_NOT_AUTHORIZED:
					case Constants.RESULT_USER_UNAUTHORIZED: // Something went wrong during login.
						// Stays null when no data came back; if data came back without the key,
						// getInt gives 0, which falls through to the generic message.
						Integer errorcode = null;
						if (null != resultData) {
							errorcode = resultData.getInt("result_errorcode");
						}
						deletePersistence();
						if (null != errorcode && errorcode == Constants.RESULT_DFBNET_CODE_ACCOUNT_DEACTIVATED) {
							builder.showInfo(R.string.loginNotAuthorizedDeactivated);
						} else if (null != errorcode && (errorcode == Constants.RESULT_DFBNET_CODE_CREDENTIALS_EXPIRED || errorcode == Constants.RESULT_DFBNET_CODE_POLICIES_VIOLATED)) {
							builder.setNegativeButton(new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									mPassword.setText("");
								}
							});
							builder.setPositiveButton(R.string.passwordSubmitButton,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int i) {
											Bundle bun = new Bundle();
											bun.putString("userName", mUsername.getText().toString());
											bun.putString("password", mPassword.getText().toString());
											DFBLibApiClient.getInstance().openFragment(NaviItemType.PASSWORD_CHANGE, bun);
										}
									});
							// For example, a policies-violated code shows
							// loginNotAuthorizedPolicies, while an expired-credentials code shows
							// loginNotAuthorizedExpired.
							int textId = (errorcode == Constants.RESULT_DFBNET_CODE_POLICIES_VIOLATED) ? R.string.loginNotAuthorizedPolicies
									: R.string.loginNotAuthorizedExpired;
							builder.showInfo(textId);
						} else if (null != errorcode && errorcode == Constants.RESULT_DFBNET_CODE_ACCOUNT_LOCKED) {
							builder.showInfo(R.string.loginLockedAccount);
						} else {
							builder.showInfo(R.string.loginNotAuthorized);
						}
						break;
					case Constants.RESULT_ERROR_NOT_FOUND:
					case Constants.RESULT_ERROR_SERVICE_NOT_AVAILABLE: // The service is not reachable.
						setProgress(false);
						builder.showInfo(R.string.errorServiceNotAvailable);
						break;
					case Constants.RESULT_USER_OK:
						// A user that fails the validity check is refused and all stored data is
						// removed.
						if (!dataManager.isUserValid()) {
							builder.showError(R.string.loginNoPermission);
							deletePersistence();
							break;
						}
						UserVo userVo = dataManager.loadUser();
						// With the terms already confirmed, the flow goes straight to the
						// configuration request; otherwise the dialog decides what happens next.
						if (userVo.getAgbinfo().isConfirmed()) {
							getConfiguration();
						} else {
							AgbviewDialog agbviewDialog = new AgbviewDialog(mContext,
									userVo.getAgbinfo().getAgbUrl(),
									new AgbviewDialog.AgbviewDialogListener() {

										@Override
										public void onError(String errorMessage) {
											setProgress(false);
											new DFBAlertDialogBuilder(mContext).showInfo(errorMessage);
										}

										@Override
										public void onDecline() {
											deletePersistence();
										}

										@Override
										public void onAgree() {
											// Saving the acceptance reports back through a new
											// receiver, and its RESULT_SAVEAGB_OK then leads on to
											// getConfiguration.
											ServiceManager.getInstance(mContext)
													.saveUserAgb(getLoginCallback(), userVo.getAgbinfo().getAgbId());
										}
									});
							agbviewDialog.show();
						}
						break;
					case Constants.RESULT_SAVEAGB_OK:
						getConfiguration();
						break;
					case Constants.RESULT_APICONFIGURATION_OK:
						// This is the only path to success: token, user, terms and configuration
						// have all succeeded.
						sendCallbackOk();
						break;
					case Constants.RESULT_NO_CONNECTION:
						setProgress(false);
						builder.showError(R.string.errorNoConnectionAvailable);
						break;
					case Constants.RESULT_SERVICE_API_VERSION_ERROR:
						// This branch reads resultData without a null check, so the service is
						// expected to send an "errorMessage" with this code.
						String errorMessage = resultData.getString("errorMessage");
						setProgress(false);
						builder.showInfo(errorMessage);
						break;
					case Constants.REQUEST_CANCELLED:
						// A cancel reported by a service step clears stored data just like a
						// refusal.
						deletePersistence();
						break;
					default: // An unknown error occured.
						String errorServer = null;
						if (null != resultData) {
							errorServer = resultData.getString("result_data");
						} else {
							// getString needs an attached fragment; when detached, the empty
							// message means no dialog is shown.
							if (isAdded()) {
								errorServer = getString(R.string.errorCommonError);
							} else {
								errorServer = "";
							}
						}
						setProgress(false);
						if (false == TextUtils.isEmpty(errorServer)) {
							builder.showError(errorServer);
						}
						break;
				}
			}
		};
	}

}
