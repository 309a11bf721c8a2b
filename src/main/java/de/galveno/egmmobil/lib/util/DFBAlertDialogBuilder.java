/*
 * Builds and shows an AlertDialog whose whole body is one inflated layout, with its own title,
 * message, custom, list and button views in place of the platform's. Setter methods inflate that
 * layout lazily and record flags, texts, items, adapters and listeners. show() reads those fields
 * to pick a message, custom, list, grid or RecyclerView body, sets view visibilities, then creates
 * and shows the dialog. The builder registers itself as the click, item-click and dismiss
 * listener, so button presses, item picks and dismissals flow back through onClick, onItemClick
 * and onDismiss. Those forward to the stored DialogInterface listeners, and a dismiss code in
 * mCallListenerOnDismiss decides which listener, if any, runs when the dialog closes.
 */
package de.galveno.egmmobil.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.DFBLibRecyclerViewAdapter;

import java.util.List;

/**
 * One instance holds the state of one dialog: the callbacks below read mAlertDialog and the
 * listener fields filled by the builder methods.
 */
public final class DFBAlertDialogBuilder extends AlertDialog.Builder implements View.OnClickListener, AdapterView.OnItemClickListener, DFBLibRecyclerViewAdapter.OnItemClickListener,
        DialogInterface.OnDismissListener {

    /**
     * Codes for dismiss(int) that choose what onDismiss calls: one button's listener, the default
     * order, or nothing. In this class they are compared only with each other, never with the
     * DialogInterface.BUTTON_ values.
     */
    public final static int CALL_LISTENER_POSITIVE = -95;
    public final static int CALL_LISTENER_NEUTRAL = -97;
    public final static int CALL_LISTENER_NEGATIVE = -96;
    public final static int CALL_LISTENER_DEFAULT = -98;
    public final static int CALL_LISTENER_NONE = -99;

    /**
     * Views from the dfbalertdialog layout, looked up once in inflate(); they stay null until a
     * setter or show() triggers inflation.
     */
    private View mDialog, mGroupTitle, mGroupContent, mMessageWrapper, mButtonBar, mButtonBarTop, mButtonBarBottom, mButtonBarDivider;
    private TextView mTitleView, mMessageView, mMessageRobotoView;
    private Button mButtonPositive, mButtonNeutral, mButtonNegative, mButtonBottomNegative;

    /**
     * Only stored by setMessage and written into a TextView in show(), so the last value set
     * before show() wins.
     */
    private CharSequence mMessage;
    private CharSequence[] mItems;
    /**
     * Drawable resource ids handed to the default item adapter when isIcons is set.
     */
    private Integer[] mIcons;
    private LinearLayout mGroupList;
    private List<String> mClubLogoUrls;
    private ListAdapter mListAdapter;
    private DFBBasicAdapter mDFBListAdapter;
    private DFBLibRecyclerViewAdapter mDFBRecyclerAdapter;
    /**
     * Container that custom views are added to; getCustomView returns this container, not the view
     * that was added.
     */
    private FrameLayout mCustomView;
    /**
     * Column count used both by the GridView and by the RecyclerView's GridLayoutManager.
     */
    private int mNumGridCols;
    /**
     * -1 means no preselection; any other value is passed to a DFB adapter and scrolled to in
     * show().
     */
    private int mPreselectedPosition = -1;
    /**
     * Pixel offset from the list top used when the ListView scrolls to the preselected row; read
     * from the list item height dimension in inflate().
     */
    private int mTopToPreselectedPositionDistance;
    /**
     * 0 means unset; only a non-zero value reaches the default adapter.
     */
    private int mTextAppearance = 0;
    /**
     * mListListener serves plain lists, grids and RecyclerViews alike and receives the item
     * position as its which argument.
     */
    private DialogInterface.OnClickListener mPositiveListener, mNeutralListener, mNegativeListener, mListListener;
    private DialogInterface.OnShowListener mShowListener;

    /**
     * isList and isGrid decide in show() whether a list body replaces the message; setGrid keeps
     * them opposite, but the array item setters leave both unchanged when given an empty array.
     * isAutoDissmiss starts true, so a button click closes the dialog unless it is turned off.
     */
    private boolean isPositiveVisible = false, isNeutralVisible = false, isNegativeVisible = false, isNegativeBottomVisible = false,
            isList = false, isGrid = false, isIcons = false, isClubLogosAvailable = false, isAutoDissmiss = true, isInflated = false;
    /**
     * dismiss(int) sets this just before dismissing and onDismiss resets it to DEFAULT afterwards,
     * so any dismissal not made through dismiss(int), such as cancelling, uses the default order.
     */
    private int mCallListenerOnDismiss = CALL_LISTENER_DEFAULT;
    private boolean isCustom = false;
    private boolean isRoboto = false;

    /**
     * Only set by setSoftKeyboardSupport; while null, show() and onDismiss leave the keyboard
     * alone.
     */
    private SoftKeyboardStateHelper softKeyboardStateHelper;
    /**
     * Created in show() and null before that; passed as the dialog argument to every forwarded
     * listener call.
     */
    private AlertDialog mAlertDialog;
    private Context mContext;

    /**
     * The dialog starts cancelable, so pressing back can close it, and that close reaches
     * onDismiss with the DEFAULT code.
     */
    public DFBAlertDialogBuilder(Context context) {
        super(context);
        this.mContext = context;
        setCancelable(true);
    }

    /**
     * Every setter that touches a view calls this first; the isInflated guard keeps repeated calls
     * from creating a second layout. setView hands the whole layout to the base builder as the
     * dialog's content.
     */
    private void inflate() {
        if (isInflated) {
            return;
        }

        mDialog = View.inflate(mContext, R.layout.dfbalertdialog, null);
        mGroupTitle = mDialog.findViewById(R.id.dialog_group_title);
        mGroupContent = mDialog.findViewById(R.id.dialog_group_content);
        mTitleView = (TextView) mDialog.findViewById(R.id.dialog_title);
        mMessageWrapper = mDialog.findViewById(R.id.dialog_message_wrapper);
        mMessageView = (TextView) mDialog.findViewById(R.id.dialog_message);
        mMessageRobotoView = (TextView) mDialog.findViewById(R.id.dialog_message_roboto);
        mCustomView = (FrameLayout) mDialog.findViewById(R.id.dialog_group_custom);
        mGroupList = (LinearLayout) mDialog.findViewById(R.id.dialog_group_list);
        mButtonBar = mDialog.findViewById(R.id.dialog_group_buttons);
        mButtonBarTop = mDialog.findViewById(R.id.dialog_group_buttons_top);
        mButtonBarBottom = mDialog.findViewById(R.id.dialog_group_buttons_bottom);
        mButtonBarDivider = mDialog.findViewById(R.id.dialog_group_divider);
        mButtonPositive = (Button) mDialog.findViewById(R.id.dialog_button_positive);
        mButtonNeutral = (Button) mDialog.findViewById(R.id.dialog_button_neutral);
        mButtonNegative = (Button) mDialog.findViewById(R.id.dialog_button_negative);
        mButtonBottomNegative = (Button) mDialog.findViewById(R.id.dialog_button_bottom_negative);

        // Only these two get the click listener here; the positive, neutral and negative setters
        // attach it again when called.
        mButtonPositive.setOnClickListener(this);
        mButtonNegative.setOnClickListener(this);

        mTopToPreselectedPositionDistance = mContext.getResources().getDimensionPixelSize(R.dimen.dfbnetListItemHeight);

        setView(mDialog);

        isInflated = true;
    }

    /**
     * Creates a throwaway builder and shows the message with a single OK button.
     */
    public static AlertDialog show(Context context, String message) {
        return new DFBAlertDialogBuilder(context).show(message);
    }

    public static AlertDialog show(Context context, int messageResId) {
        return new DFBAlertDialogBuilder(context).show(messageResId);
    }

    /**
     * Adds a neutral OK button only if none of the three top buttons was set; the bottom cancel
     * button does not count, so both can appear.
     */
    public AlertDialog show(String message) {
        setMessage(message);
        if (!isNegativeVisible && !isNeutralVisible && !isPositiveVisible) {
            setNeutralButton(android.R.string.ok, null);
        }

        return show();
    }

    public AlertDialog show(int messageResId) {
        setMessage(messageResId);
        if (!isNegativeVisible && !isNeutralVisible && !isPositiveVisible) {
            setNeutralButton(android.R.string.ok, null);
        }

        return show();
    }

    /**
     * setDefaults sets the title and the fallback OK button before the message is stored; show()
     * then lays out both.
     */
    public AlertDialog show(String title, String message) {
        setDefaults(title);
        setMessage(message);
        return show();
    }

    public AlertDialog show(int titleResId, int messageResId) {
        setDefaults(titleResId);
        setMessage(messageResId);
        return show();
    }

    /**
     * The info, warning and error variants differ only in the title resource; each keeps buttons
     * already set and adds OK only when none exist.
     */
    public AlertDialog showInfo(String message) {
        setDefaults(R.string.commonTitleInfo);
        setMessage(message);
        return show();
    }

    public AlertDialog showInfo(int messageResId) {
        setDefaults(R.string.commonTitleInfo);
        setMessage(messageResId);
        return show();
    }

    public AlertDialog showWarning(String message) {
        setDefaults(R.string.commonTitleWarning);
        setMessage(message);
        return show();
    }

    public AlertDialog showWarning(int messageResId) {
        setDefaults(R.string.commonTitleWarning);
        setMessage(mContext.getString(messageResId));
        return show();
    }

    public AlertDialog showError(String message) {
        setDefaults(R.string.commonTitleError);
        setMessage(message);
        return show();
    }
    
    /**
     * Unlike the other showError variants, this always adds a neutral OK button carrying the given
     * listener, replacing an earlier neutral button's text and listener.
     */
    public AlertDialog showError(String message, DialogInterface.OnClickListener positiveClickListener) {
        setTitle(R.string.commonTitleError);
        setMessage(message);
        setNeutralButton(android.R.string.ok, positiveClickListener);

        return show();
    }
    
    public AlertDialog showError(int messageResId, DialogInterface.OnClickListener positiveClickListener) {
        setTitle(R.string.commonTitleError);
        setMessage(messageResId);
        setNeutralButton(android.R.string.ok, positiveClickListener);

        return show();
    }

    public AlertDialog showError(int messageResId) {
        setDefaults(R.string.commonTitleError);
        setMessage(mContext.getString(messageResId));
        return show();
    }

    /**
     * With no positive, neutral or negative button configured, the fallback is a neutral OK
     * without listener, so a click on it only dismisses the dialog.
     */
    private void setDefaults(int titleResId) {
        setTitle(titleResId);
        if (!isNegativeVisible && !isNeutralVisible && !isPositiveVisible) {
            setNeutralButton(android.R.string.ok, null);
        }
    }

    private void setDefaults(String title) {
        setTitle(title);
        if (!isNegativeVisible && !isNeutralVisible && !isPositiveVisible) {
            setNeutralButton(android.R.string.ok, null);
        }
    }

    /**
     * When false, button clicks still call their listener but leave the dialog open; list item
     * clicks dismiss regardless.
     */
    public void setAutoDissmiss(boolean isAutoDissmiss) {
        this.isAutoDissmiss = isAutoDissmiss;
    }

    /**
     * show() opens the keyboard if the helper reports it closed, and onDismiss hides it and
     * destroys the helper if it reports it open.
     */
    public DFBAlertDialogBuilder setSoftKeyboardSupport(Activity activity) {
        softKeyboardStateHelper = new SoftKeyboardStateHelper(activity);
        return this;
    }

    /* DIALOG BUTTONS */

    @Override
    public DFBAlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // Resolves the text resource with the builder's context and routes it to the CharSequence
        // overload, which holds the real logic.
        setPositiveButton(mContext.getString(textId), listener);
        return this;
    }

    /**
     * Set an automatic positive button with the default android text "OK"
     */
    public DFBAlertDialogBuilder setPositiveButton(DialogInterface.OnClickListener listener) {
        setPositiveButton(mContext.getString(android.R.string.ok), listener);
        return this;
    }

    @Override
    public DFBAlertDialogBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        // Inflation comes first because the button view must exist before its text is set; the
        // flag makes show() reveal the button, and the listener is only stored, to be called from
        // onClick.
        inflate();

        isPositiveVisible = true;
        mButtonPositive.setText(text);
        mButtonPositive.setOnClickListener(this);
        mPositiveListener = listener;

        return this;
    }

    @Override
    public DFBAlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        setNeutralButton(mContext.getString(textId), listener);
        return this;
    }

    @Override
    public DFBAlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // The automatic OK button is this neutral button, so a later call here replaces that
        // default text and listener.
        inflate();

        isNeutralVisible = true;
        mButtonNeutral.setText(text);
        mButtonNeutral.setOnClickListener(this);
        mNeutralListener = listener;

        return this;
    }

    /**
     * Set an automatic Neutral button with the default android text "OK"
     */
    public DFBAlertDialogBuilder setNeutralButton(DialogInterface.OnClickListener listener) {
        setNeutralButton(mContext.getString(android.R.string.ok), listener);
        return this;
    }

    @Override
    public DFBAlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(mContext.getString(textId), listener);
        return this;
    }

    /**
     * Set an automatic Negative button with the library's "Cancel" text
     */
    public DFBAlertDialogBuilder setNegativeButton(DialogInterface.OnClickListener listener) {
        setNegativeButton(R.string.buttonCancel, listener);
        return this;
    }

    @Override
    public DFBAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        inflate();

        isNegativeVisible = true;
        mButtonNegative.setText(text);
        mButtonNegative.setOnClickListener(this);
        mNegativeListener = listener;

        return this;
    }

    /**
     * Set an automatic Negative button with the library's "Cancel" text
     *
     * @return this builder
     */
    public DFBAlertDialogBuilder setNegativeButton() {
        // Shows a cancel-labelled negative button but keeps whatever mNegativeListener already
        // holds, which may be null.
        inflate();

        isNegativeVisible = true;
        mButtonNegative.setText(R.string.buttonCancel);
        mButtonNegative.setOnClickListener(this);

        return this;
    }

    /**
     * Bottom button with the library's "Cancel" text
     *
     * @return this builder
     */
    public DFBAlertDialogBuilder setNegativeButtonBottom() {
        // The bottom button has no listener field; its id matches no branch in onClick, so a click
        // only dismisses the dialog when auto-dismiss is on, and onDismiss then calls no listener.
        inflate();

        isNegativeBottomVisible = true;
        mButtonBottomNegative.setText(R.string.buttonCancel);
        mButtonBottomNegative.setOnClickListener(this);

        return this;
    }

    /* MAIN CONTENT */

    @Override
    public DFBAlertDialogBuilder setTitle(CharSequence title) {
        // Written to the view at once; show() hides the title group when the text is empty.
        inflate();
        mTitleView.setText(title);
        return this;
    }

    @Override
    public DFBAlertDialogBuilder setTitle(int titleId) {
        inflate();
        mTitleView.setText(titleId);
        return this;
    }

    @Override
    public DFBAlertDialogBuilder setMessage(int messageId) {
        // Resolves the resource immediately, so a missing string fails here rather than in show().
        setMessage(mContext.getString(messageId));
        return this;
    }

    @Override
    public DFBAlertDialogBuilder setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    /**
     * Event on dialog buttons pressed
     * Will call the given DFB Listener onClick() with requested Dialog param
     */
    @Override
    public void onClick(View view) {
        // Maps the clicked view's id to its stored listener and the matching BUTTON_ code, so
        // callers get the same which values as from a stock AlertDialog.
        int id = view.getId();

        /** Callback mit den richtigen Codes füttern **/
        if (id == R.id.dialog_button_positive && mPositiveListener != null) {
            mPositiveListener.onClick(mAlertDialog, DialogInterface.BUTTON_POSITIVE);
        } else if (id == R.id.dialog_button_neutral && mNeutralListener != null) {
            mNeutralListener.onClick(mAlertDialog, DialogInterface.BUTTON_NEUTRAL);
        } else if (id == R.id.dialog_button_negative && mNegativeListener != null) {
            mNegativeListener.onClick(mAlertDialog, DialogInterface.BUTTON_NEGATIVE);
        }

        // Dismissing with NONE stops onDismiss from calling a button listener a second time, e.g.
        // the negative listener again after a negative click.
        if (isAutoDissmiss) {
            dismiss(CALL_LISTENER_NONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
        // The item position is passed as which; the dialog is then always dismissed with NONE, so
        // no button listener runs on an item pick, whatever isAutoDissmiss says.
        if (mListListener != null) {
            mListListener.onClick(mAlertDialog, position);
        }

        dismiss(CALL_LISTENER_NONE);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, int viewType) {
        // Same contract for RecyclerView items: position as which, then a dismissal that calls no
        // button listener.
        if (mListListener != null) {
            mListListener.onClick(mAlertDialog, position);
        }

        dismiss(CALL_LISTENER_NONE);
    }

    /**
     * Event OnDismiss to proof and trigger ClickListener which should be called on dismiss; by default the first
     * available of negative, neutral, positive listener is called
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The keyboard is only hidden, and the helper destroyed, when it reports the keyboard as
        // open.
        if (softKeyboardStateHelper != null && softKeyboardStateHelper.isSoftKeyboardOpened()) {
            Util.hideKeyboard(mContext);
            softKeyboardStateHelper.destroy();
        }

        // NONE consumes the request and calls nothing. Otherwise the first matching branch wins:
        // with DEFAULT that is the first non-null of negative, neutral, positive; with a specific
        // code only that button's listener can run. Example: negative null, neutral and positive
        // set, code DEFAULT calls neutral; code NEGATIVE calls nothing, since the other branches
        // need DEFAULT or their own code.
        if (mCallListenerOnDismiss == CALL_LISTENER_NONE) {
            mCallListenerOnDismiss = CALL_LISTENER_DEFAULT;
        } else if (mNegativeListener != null && (mCallListenerOnDismiss == CALL_LISTENER_DEFAULT || mCallListenerOnDismiss == CALL_LISTENER_NEGATIVE)) {
            mNegativeListener.onClick(mAlertDialog, DialogInterface.BUTTON_NEGATIVE);
        } else if (mNeutralListener != null && (mCallListenerOnDismiss == CALL_LISTENER_DEFAULT || mCallListenerOnDismiss == CALL_LISTENER_NEUTRAL)) {
            mNeutralListener.onClick(mAlertDialog, DialogInterface.BUTTON_NEUTRAL);
        } else if (mPositiveListener != null && (mCallListenerOnDismiss == CALL_LISTENER_DEFAULT || mCallListenerOnDismiss == CALL_LISTENER_POSITIVE)) {
            mPositiveListener.onClick(mAlertDialog, DialogInterface.BUTTON_POSITIVE);
        }

        // Reset so the next dismissal, e.g. after the dialog is shown again, starts from the
        // default order.
        mCallListenerOnDismiss = CALL_LISTENER_DEFAULT;
    }

    /**
     * Closes the dialog without calling any button listener; does nothing when the dialog was
     * never created or is already hidden.
     */
    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            dismiss(CALL_LISTENER_NONE);
        }
    }


    /**
     * Set which listener is called on dismiss and dismiss dialog
     */
    public void dismiss(int callListenerOnDismiss) {
        // The code is stored only while the dialog is showing, so a call on a hidden dialog leaves
        // the pending code untouched for the next dismissal.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mCallListenerOnDismiss = callListenerOnDismiss;
            mAlertDialog.dismiss();
        }
    }

    /**
     * Stored and attached to the dialog in show(), since the dialog does not exist before then.
     */
    public DFBAlertDialogBuilder setOnShowListener(DialogInterface.OnShowListener showListener) {
        this.mShowListener = showListener;
        return this;
    }

    /* CUSTOMIZED CONTENT */

    /**
     * Set a custom view from a layout resource.
     * A custom view replaces the default MessageView.
     */
    public DFBAlertDialogBuilder setCustomView(int layoutId) {
        // Inflated without a parent and passed to the View overload, which adds it to the custom
        // container.
        View view = View.inflate(mContext, layoutId, null);
        setCustomView(view);
        return this;
    }

    // Doku siehe Variante mit Ressource
    public DFBAlertDialogBuilder setCustomView(View customView) {
        // Each call adds another child to the container; isCustom makes show() hide the message
        // views instead of filling them.
        inflate();

        isCustom = true;
        mCustomView.addView(customView);

        return this;
    }

    public View getCustomView() {
        return mCustomView;
    }

    /* LIST CONTENT */

    @Override
    public DFBAlertDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        final CharSequence[] items = mContext.getResources().getTextArray(itemsId);
        return setItems(items, listener);
    }

    @Override
    public DFBAlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        // Items and listener are always stored, but the mode only switches to list for a non-empty
        // array; an empty array leaves isList and isGrid at their earlier values.
        this.mItems = items;

        if (items.length > 0) {
            isGrid = false;
            isList = true;
        }

        mListListener = listener;

        return this;
    }

    public DFBAlertDialogBuilder setItems(SparseArray<String> sparseArray, DialogInterface.OnClickListener listener) {
        // Wraps the sparse array in an adapter right away and always switches to list mode, unlike
        // the array overload.
        mDFBListAdapter = new DFBAlertSparseArrayAdapter(mContext, sparseArray);

        isList = true;
        isGrid = false;
        mListListener = listener;

        return this;
    }

    public DFBAlertDialogBuilder setGridItems(int itemsId, int numCols, DialogInterface.OnClickListener listener) {
        final CharSequence[] items = mContext.getResources().getTextArray(itemsId);
        return setGridItems(items, numCols, listener);
    }

    /**
     * Like setItems, but switches to grid mode for a non-empty array; numCols is stored either
     * way.
     */
    public DFBAlertDialogBuilder setGridItems(CharSequence[] items, int numCols, DialogInterface.OnClickListener listener) {
        this.mItems = items;
        this.mNumGridCols = numCols;

        if (items.length > 0) {
            isGrid = true;
            isList = false;
        }

        mListListener = listener;

        return this;
    }

    public DFBAlertDialogBuilder setPreselectedPosition(int preselectedPosition) {
        this.mPreselectedPosition = preselectedPosition;
        return this;
    }

    public DFBAlertDialogBuilder setTextAppearance(int textAppearance) {
        this.mTextAppearance = textAppearance;
        return this;
    }

    public DFBAlertDialogBuilder setRobotoText(boolean roboto) {
        isRoboto = roboto;
        return this;
    }

    /**
     * Icons only reach the default adapter show() builds from mItems; once a non-empty array is
     * given, isIcons stays true through later calls.
     */
    public DFBAlertDialogBuilder setIcons(Integer[] drawableRes) {
        this.mIcons = drawableRes;

        if (drawableRes.length > 0) {
            isIcons = true;
        }

        return this;
    }

    /**
     * A null or empty list turns club logos off again; otherwise show() hands the list to the
     * default adapter.
     */
    public DFBAlertDialogBuilder setIcons(List<String> clubLogoUrls) {
        this.mClubLogoUrls = clubLogoUrls;

        if (clubLogoUrls != null && !clubLogoUrls.isEmpty()) {
            isClubLogosAvailable = true;
        } else {
            isClubLogosAvailable = false;
        }

        return this;
    }

    /**
     * Grid mode set earlier is kept, otherwise list mode is set. When show() chooses the view, a
     * RecyclerView adapter wins over any ListView adapter.
     */
    public DFBAlertDialogBuilder setAdapter(DFBLibRecyclerViewAdapter adapter, DialogInterface.OnClickListener listener) {
        if (!isGrid) {
            isList = true;
        }

        this.mDFBRecyclerAdapter = adapter;
        mListListener = listener;

        return this;
    }

    @Deprecated
    public DFBAlertDialogBuilder setAdapter(DFBBasicAdapter adapter, DialogInterface.OnClickListener listener) {
        if (!isGrid) {
            isList = true;
        }

        this.mDFBListAdapter = adapter;
        mListListener = listener;

        return this;
    }

    @Override
    public DFBAlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        // A plain ListAdapter is only used when no DFB list adapter is set, and it never receives
        // the preselected position.
        if (!isGrid) {
            isList = true;
        }

        mListAdapter = adapter;
        mListListener = listener;

        return this;
    }

    /**
     * Sets both mode flags at once; setGrid(false, n) forces list mode even when no items were
     * set.
     */
    public DFBAlertDialogBuilder setGrid(boolean grid, int numCols) {
        this.isGrid = grid;
        this.isList = !grid;
        this.mNumGridCols = numCols;

        return this;
    }

    /* RESULT */

    @Override
    public AlertDialog show() {
        // Covers a show() call made without any prior setter.
        inflate();

        if (TextUtils.isEmpty(mTitleView.getText())) {
            mGroupTitle.setVisibility(View.GONE);
        }

        // List or grid mode replaces the message and custom content with a list body and forces
        // the cancel button.
        if (isList || isGrid) {
            // With no adapter given, a default adapter is built from mItems plus the icon, logo,
            // text appearance and Roboto options the setters collected.
            if (mListAdapter == null && mDFBListAdapter == null && mDFBRecyclerAdapter == null) {
                DFBAlertArrayAdapterWithIcons adapter = new DFBAlertArrayAdapterWithIcons(mContext);
                adapter.isGrid(isGrid);
                adapter.setItems(mItems);
                adapter.setRobotoText(isRoboto);

                if (isIcons) {
                    adapter.setIcons(mIcons);
                }

                if (isClubLogosAvailable) {
                    adapter.setClubIds(mClubLogoUrls);
                }

                if (mTextAppearance != 0) {
                    adapter.setTextAppearance(mTextAppearance);
                }
                mDFBListAdapter = adapter;
            }

            // The preselection goes to the DFB list adapter when one exists, otherwise to the
            // RecyclerView adapter; a plain ListAdapter gets none.
            if (mDFBListAdapter != null && mPreselectedPosition != -1) {
                mDFBListAdapter.setPreselectedPosition(mPreselectedPosition);
            } else if (mDFBRecyclerAdapter != null && mPreselectedPosition != -1) {
                mDFBRecyclerAdapter.setPreselectedPosition(mPreselectedPosition);
            }

            // A grid without a RecyclerView adapter gives a GridView, any RecyclerView adapter
            // gives a RecyclerView, and everything else a ListView. GridView and ListView fall
            // back to mListAdapter when no DFB list adapter exists.
            if (isGrid && mDFBRecyclerAdapter == null) {
                GridView gridView = (GridView) View.inflate(mContext, R.layout.dfbalertdialog_gridview, null);
                mGroupList.addView(gridView);

                gridView.setNumColumns(mNumGridCols);
                gridView.setAdapter(mDFBListAdapter != null ? mDFBListAdapter : mListAdapter);

                gridView.setOnItemClickListener(this);

                if (mPreselectedPosition != -1) {
                    gridView.smoothScrollToPosition(mPreselectedPosition);
                }

            } else if (mDFBRecyclerAdapter != null) {
                final RecyclerView recyclerView = (RecyclerView) View.inflate(mContext, R.layout.dfbalertdialog_recyclerview, null);
                recyclerView.setHasFixedSize(true);
                mGroupList.addView(recyclerView);

                recyclerView.setAdapter(mDFBRecyclerAdapter);
                // The builder registers as item listener so a tap reaches onItemClick and then
                // mListListener.
                mDFBRecyclerAdapter.setOnItemClickListener(this);

                // isList picks a vertical linear layout; otherwise a grid with mNumGridCols
                // columns.
                if (isList) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    linearLayoutManager.setAutoMeasureEnabled(true);
                    recyclerView.setLayoutManager(linearLayoutManager);
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(mContext, mNumGridCols));
                }

                mDFBRecyclerAdapter.notifyUpdate();

                if (mPreselectedPosition != -1) {
                    // Posted so the RecyclerView has its layout manager and adapter data in place
                    // before the layout manager scrolls to the adapter position.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(mPreselectedPosition);
                        }
                    });
                }

            } else {
                final ListView listView = (ListView) View.inflate(mContext, R.layout.dfbalertdialog_listview, null);
                mGroupList.addView(listView);

                mGroupList.setClickable(true);
                listView.setAdapter(mDFBListAdapter != null ? mDFBListAdapter : mListAdapter);

                listView.setOnItemClickListener(this);

                if (mPreselectedPosition != -1) {
                    // Posted 10 ms later on the calling thread's looper; the scroll runs over 1 ms
                    // and leaves the preselected row one item height below the list top.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.smoothScrollToPositionFromTop(mPreselectedPosition, mTopToPreselectedPositionDistance, 1);
                        }

                    }, 10);
                }
            }

            /** Default options set on top of old options **/
            mGroupContent.setVisibility(View.GONE);
            // The content group with message and custom view is hidden while the list group is
            // shown.
            mGroupList.setVisibility(View.VISIBLE);

            // Resets the negative button to the cancel text but keeps its listener; in list mode
            // only the negative button is made visible.
            setNegativeButton(R.string.buttonCancel, mNegativeListener);
            mButtonNegative.setVisibility(View.VISIBLE);
            mButtonBarTop.setVisibility(View.VISIBLE);
            mButtonBar.setVisibility(View.VISIBLE);
            mButtonBarDivider.setVisibility(mButtonBar.getVisibility());

        } else {
            // Buttons are only made visible here; any that no setter touched keep their visibility
            // from the inflated layout.
            if (isNegativeVisible) {
                mButtonNegative.setVisibility(View.VISIBLE);
            }

            if (isPositiveVisible) {
                mButtonPositive.setVisibility(View.VISIBLE);
            }

            if (isNeutralVisible) {
                mButtonNeutral.setVisibility(View.VISIBLE);
            }

            if (isNegativeBottomVisible) {
                mButtonBottomNegative.setVisibility(View.VISIBLE);
            }

            // A custom view hides both message views and leaves the wrapper unchanged; Roboto
            // without custom shows the Roboto view; otherwise the standard view gets the text.
            if (isCustom || isRoboto) {
                mMessageView.setVisibility(View.GONE);
            }

            if (isRoboto && !isCustom) {
                mMessageWrapper.setVisibility(View.VISIBLE);
                mMessageRobotoView.setVisibility(View.VISIBLE);
                mMessageRobotoView.setText(mMessage);
            } else if (!isCustom) {
                mMessageWrapper.setVisibility(View.VISIBLE);
                mMessageView.setText(mMessage);
            }

            // Show Buttons when any visible
            mButtonBarTop.setVisibility((isNegativeVisible || isNeutralVisible || isPositiveVisible) ? View.VISIBLE : View.GONE);
            mButtonBarBottom.setVisibility(isNegativeBottomVisible ? View.VISIBLE : View.GONE);
            mButtonBar.setVisibility((mButtonBarTop.getVisibility() == View.VISIBLE || mButtonBarBottom.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
            mButtonBarDivider.setVisibility(mButtonBar.getVisibility());
        }

        try {
            // super.create() builds the dialog from the view passed in inflate(); the show and
            // dismiss listeners are attached before show() so neither event is missed.
            mAlertDialog = super.create();
            if (mShowListener != null) {
                mAlertDialog.setOnShowListener(mShowListener);
            }

            // The builder itself is the dismiss listener, which is how the onDismiss logic runs.
            mAlertDialog.setOnDismissListener(this);
            mAlertDialog.show();

            // Opens the keyboard only when soft keyboard support was set up and the keyboard is
            // not already open.
            if (softKeyboardStateHelper != null && !softKeyboardStateHelper.isSoftKeyboardOpened()) {
                Util.openKeyboard(mContext);
            }

        } catch (WindowManager.BadTokenException e) {
            // window token no longer valid, dialog is not shown
        }


        // When showing fails on an invalid window token, the exception is swallowed and the
        // created but unshown dialog is still returned.
        return mAlertDialog;
    }


    /**
     * Adapter base for list and grid bodies: show() passes the preselected position through
     * setPreselectedPosition, which a plain ListAdapter cannot receive.
     */
    public static abstract class DFBBasicAdapter extends BaseAdapter implements ListAdapter {

        public abstract void setPreselectedPosition(int position);
    }
}
