/*
 * Shows a dialog for adding or editing one liveticker player and hands the result back through
 * EditPlayerDialogListener. The caller configures it with setNewPlayer, setPlayer, setTeamId and
 * the listener before the view exists, because onCreateView reads these flags to fill and lock the
 * fields. onClick handles the lineup/substitution toggle and the cancel, save and delete buttons.
 * On save, checkInput validates the fields and getPlayer writes them back into the player object.
 * mListenerCalled makes sure that cancel, save or a later onDestroy reports to the listener only
 * once.
 */
package de.galveno.egmmobil.lib.ui.liveticker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.util.DFBImageLoader;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.util.DFBDialogFragment;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerVo;

@SuppressWarnings ("checkstyle:all")
public class PlayerEditDialogFragment extends DFBDialogFragment implements View.OnClickListener {

    // Save reports through onFinishEditDialog, but only after a valid save. Cancel, delete and any
    // other dismissal end up in onCanceled, either directly from onClick or from onDestroy.
    public interface EditPlayerDialogListener {
        void onCanceled();
        void onFinishEditDialog(LivetickerPlayerVo player);
    }

    private EditText mEditGivenName;
    private EditText mEditFamilyName;
    private EditText mEditJerseyNumber;
    private Button mButtonLineup;
    private Button mButtonSubstitution;
    private CheckBox mCheckCaptain;
    private CheckBox mCheckKeeper;
    private Button mButtonCancel;
    private Button mButtonSave;
    private LinearLayout mButtonDelete;
    private ViewGroup mRootView;
    private TextView mTitleMain;
    private ImageView mTitleIcon;
    private TextView mTitleAdditional;
    private View mPlayerPictureGroup;
    private ImageView mPlayerPicture;
    private EditPlayerDialogListener mListener;
    // This is the object passed to setPlayer, or one created by getPlayer. getPlayer changes this
    // same instance in place, so the caller's reference sees the edits.
    private LivetickerPlayerVo mPlayer;
    private boolean mNewPlayer = false;
    // Set only by setPlayer when the player has a person id, and never reset. When true, the name
    // and number fields are disabled and the picture area is shown.
    private boolean mReadOnly = false;
    private String mTeamId;
    // Set just before a listener callback in onClick, so that onDestroy does not send a second
    // onCanceled.
    private boolean mListenerCalled = false;

    public static PlayerEditDialogFragment newInstance(Context context) {
        return new PlayerEditDialogFragment();
    }

    // Must be called before onCreateView. A new player gets the add icon and keeps empty fields
    // with the lineup default, because onCreateView only fills the fields when this is false.
    public void setNewPlayer(boolean isNew) {
        this.mNewPlayer = isNew;
        if (isNew) {
            this.setTitle(R.string.playerTitleAddPlayer);
        } else {
            this.setTitle(R.string.playerTitleEditPlayer);
        }
    }

    // player must not be null, because getPersonId is called on it. A non-empty person id marks
    // the player read-only, and calling again with an id-less player does not clear that flag.
    public void setPlayer(LivetickerPlayerVo player) {
        this.mPlayer = player;
        if (!TextUtils.isEmpty(player.getPersonId())) {
            this.mReadOnly = true;
        }
    }

    public void setTeamId(String teamId) {
        this.mTeamId = teamId;
    }

    public void setEditDialogPlayerListener(EditPlayerDialogListener l) {
        this.mListener = l;
    }

    @Override
    public void onDestroy() {
        // Covers dismissals that did not go through cancel or save, such as delete or closing from
        // outside. In those cases the listener still learns that no edited player is coming.
        if (this.mListener != null && !this.mListenerCalled) {
            this.mListener.onCanceled();
        }
        this.mListener = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = (ViewGroup) super.onCreateView(
            inflater,
            container,
            savedInstanceState,
            R.layout.liveticker_player_edit
        );

        View headerMain = mRootView.findViewById(R.id.header_main);
        View headerAdditional = mRootView.findViewById(R.id.header_additional);

        this.mTitleMain = (TextView) headerMain.findViewById(R.id.header_text);
        this.mTitleIcon = (ImageView) headerMain.findViewById(R.id.header_icon);
        this.mTitleAdditional = (TextView) headerAdditional.findViewById(R.id.header_text);

        // button1 and button2 are the ids onClick compares against, for cancel and save.
        this.mButtonCancel = (Button) mRootView.findViewById(R.id.button1);
        this.mButtonSave = (Button) mRootView.findViewById(R.id.button2);
        this.mButtonSave.setText(R.string.buttonSave);
        this.mPlayerPictureGroup = (View) mRootView.findViewById(R.id.player_picture_group);
        this.mPlayerPicture = (ImageView) mRootView.findViewById(R.id.player_picture);
        this.mEditGivenName = (EditText) mRootView.findViewById(R.id.given_name);
        this.mEditFamilyName = (EditText) mRootView.findViewById(R.id.family_name);
        this.mEditJerseyNumber = (EditText) mRootView.findViewById(R.id.jersey_number);
        this.mButtonLineup = (Button) mRootView.findViewById(R.id.button_lineup);
        this.mButtonSubstitution = (Button) mRootView.findViewById(R.id.button_substitution);
        this.mCheckCaptain = (CheckBox) mRootView.findViewById(R.id.check_captain);
        this.mCheckKeeper = (CheckBox) mRootView.findViewById(R.id.check_keeper);
        this.mButtonDelete = (LinearLayout) mRootView.findViewById(R.id.button_delete);
        TextView deleteButton = (TextView) this.mButtonDelete.findViewById(R.id.text1);
        deleteButton.setText(R.string.buttonPlayerRemove);

        this.mTitleMain.setText(R.string.playerTitlePlayerdata);
        this.mTitleAdditional.setText(R.string.playerTitleAdditional);
        this.mTitleIcon.setImageResource(this.mNewPlayer ? R.drawable.ic_title_addplayer : R.drawable.ic_title_player);

        this.mButtonLineup.setOnClickListener(this);
        // The default is the starting eleven. onClick keeps the two buttons mutually exclusive,
        // and getPlayer reads only mButtonLineup.isSelected.
        this.mButtonLineup.setSelected(true);
        this.mButtonSubstitution.setOnClickListener(this);
        this.mButtonCancel.setOnClickListener(this);
        this.mButtonSave.setOnClickListener(this);
        this.mButtonDelete.setOnClickListener(this);

        // Fields are prefilled only for an existing player. A null jersey number leaves the field
        // empty, which checkInput will then reject on save.
        if (!mNewPlayer && this.mPlayer != null) {
            if (!this.mPlayer.isInStartingEleven()) {
                this.mButtonLineup.setSelected(false);
                this.mButtonSubstitution.setSelected(true);
            }
            this.mCheckCaptain.setChecked(this.mPlayer.isCaptain());
            this.mCheckKeeper.setChecked(this.mPlayer.isKeeper());
            this.mEditGivenName.setText(this.mPlayer.getFirstname());
            this.mEditFamilyName.setText(this.mPlayer.getLastname());
            if (this.mPlayer.getJerseyNumber() != null) {
                this.mEditJerseyNumber.setText(String.valueOf(this.mPlayer.getJerseyNumber()));
            }

            // For a read-only player, the names and number can't be typed into and the soft
            // keyboard starts hidden. Only the lineup, captain and keeper controls stay editable.
            if (this.mReadOnly) {
                // The picture is loaded and shown only when a raw image is available. Otherwise
                // the group is visible but the image keeps its layout visibility.
                if (this.mPlayer.isImageRawAvailable()) {
                    DFBImageLoader.getInstance(getActivity()).setPlayerProfilePicture(
                        this.mPlayer.getImageRawUrl(),
                        this.mPlayerPicture
                    );
                    this.mPlayerPicture.setVisibility(View.VISIBLE);
                }
                this.mEditGivenName.setEnabled(false);
                this.mEditFamilyName.setEnabled(false);
                this.mEditJerseyNumber.setEnabled(false);
                this.mEditGivenName.setClickable(false);
                this.mEditFamilyName.setClickable(false);
                this.mEditJerseyNumber.setClickable(false);
                this.mPlayerPictureGroup.setVisibility(View.VISIBLE);

                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            } else {
                // For an editable existing player, the picture group is hidden, the delete button
                // is shown and the keyboard opens at once.
                this.mPlayerPictureGroup.setVisibility(View.GONE);
                this.mButtonDelete.setVisibility(View.VISIBLE);
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }

        return mRootView;
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.button_lineup) {
            mButtonLineup.setSelected(true);
            mButtonSubstitution.setSelected(false);
        } else if (v.getId() == R.id.button_substitution) {
            mButtonLineup.setSelected(false);
            mButtonSubstitution.setSelected(true);
        } else if (v.getId() == R.id.button1) {
            // The flag is set before the callback, so the onDestroy that follows dismiss does not
            // report cancel a second time.
            if (this.mListener != null) {
                this.mListenerCalled = true;
                this.mListener.onCanceled();
            }
            this.dismiss();
        } else if (v.getId() == R.id.button2) {

            // On invalid input, checkInput has already shown an error and focused the bad field.
            // The dialog then stays open, and the listener is not called.
            if (checkInput()) {
                if (this.mListener != null) {
                    this.mListenerCalled = true;
                    this.mListener.onFinishEditDialog(getPlayer());
                }
                this.dismiss();
            }
        } else if (v.getId() == R.id.button_delete) {
            // Delete passes the player id to ServiceManager and does not call the listener here.
            // The dismiss leads to onDestroy, which reports onCanceled. With no player set, the
            // dialog only closes.
            if (this.mPlayer != null) {
                if (this.mPlayer != null) {
                    ServiceManager.getInstance(getActivity()).deleteLivetickerPlayer(this.mPlayer.getId());
                }
            }
            this.dismiss();
        }
    }

    // Checks run in a fixed order: given name, family name, jersey number presence, then jersey
    // number range. The returnVal guard stops at the first failure, so only one error snack
    // appears and focus goes to that field.
    private boolean checkInput() {
        boolean returnVal = true;

        if (TextUtils.isEmpty(mEditGivenName.getText().toString().trim())) {
            DFBSnack.error(mRootView, R.string.errorNoGivenName);
            mEditGivenName.requestFocus();
            returnVal = false;
        }

        if (returnVal == true && TextUtils.isEmpty(mEditFamilyName.getText().toString().trim())) {
            DFBSnack.error(mRootView, R.string.errorNoFamilyName);
            mEditFamilyName.requestFocus();
            returnVal = false;
        }

        if (returnVal == true && TextUtils.isEmpty(mEditJerseyNumber.getText().toString().trim())) {
            DFBSnack.error(mRootView, R.string.errorNoJerseyNumber);
            mEditJerseyNumber.requestFocus();
            returnVal = false;
        }

        // The trimmed text must parse as an integer from 1 to 99. For example, " 7 " passes, while
        // "0", "100" and "7a" all show the wrong-number error.
        if (returnVal == true && !TextUtils.isEmpty(mEditJerseyNumber.getText().toString().trim())) {
            String number = mEditJerseyNumber.getText().toString().trim();
            try {
                Integer tNumber = Integer.valueOf(number);
                if (tNumber == null || tNumber < 1 || tNumber > 99) {
                    // Throwing here sends out-of-range values into the same catch as text that
                    // does not parse, so both get one error message.
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                DFBSnack.error(mRootView, R.string.errorWrongJerseyNumber);
                mEditJerseyNumber.requestFocus();
                returnVal = false;
            }
        }

        return returnVal;
    }

    // Writes the trimmed field values and toggle states into mPlayer, creating it if none was set,
    // and returns it. Because checkInput already validated the number, the parse here normally
    // succeeds.
    private LivetickerPlayerVo getPlayer() {
        Integer number = null;
        String stringNumber = mEditJerseyNumber.getText().toString().trim();
        if (!TextUtils.isEmpty(stringNumber)) {
            try {
                number = Integer.valueOf(stringNumber);
            } catch (NumberFormatException e) {
                // an unparsable number leaves the jersey number unset
            }
        }
        if (this.mPlayer == null) {
            this.mPlayer = new LivetickerPlayerVo();
        }
        this.mPlayer.setFirstname(mEditGivenName.getText().toString().trim());
        this.mPlayer.setLastname(mEditFamilyName.getText().toString().trim());
        this.mPlayer.setJerseyNumber(number);
        this.mPlayer.setInStartingEleven(this.mButtonLineup.isSelected());
        this.mPlayer.setCaptain(this.mCheckCaptain.isChecked());
        this.mPlayer.setKeeper(this.mCheckKeeper.isChecked());
        // The team is only overwritten when setTeamId supplied one. Otherwise an existing player
        // keeps its current team.
        if (this.mTeamId != null) {
            this.mPlayer.setTeam(this.mTeamId);
        }
        return this.mPlayer;
    }
}
