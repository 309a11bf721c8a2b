package de.galveno.egmmobil.lib.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import de.galveno.egmmobil.lib.R;

/**
 * Base dialog fragment that inflates a dialog layout and shows a title in it.
 *
 */
public class DFBDialogFragment extends DialogFragment {

  /**
   * The style is set in the constructor so it is already in place when the dialog is created.
   */
  public DFBDialogFragment() {
    super();
    // Default style for this fragment
    setStyle(STYLE_NO_TITLE, R.style.DialogWhenLarge);
  }

  private CharSequence mTitle = null;
  private int mTitleResId = 0;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args == null) {
      args = new Bundle();
    }
    // Arguments overwrite both fields, so setTitle(CharSequence) called before onCreate is lost. A
    // "title" argument wins. The resource id is used only when that title is missing or empty.
    mTitle = args.getString("title");
    mTitleResId = args.getInt("title_res_id", mTitleResId);
    if (mTitleResId != 0 && TextUtils.isEmpty(mTitle)) {
      mTitle = getText(mTitleResId);
    }
  }

  /**
   * This is an overload, not the framework callback. With a non-null container the layout is
   * attached to it and the container itself is returned. The title view must exist whenever mTitle
   * is set.
   */
  public ViewGroup onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState, int layoutResId) {
    // inflate the specified dialog layout and apply the title
    ViewGroup contents = (ViewGroup) inflater.inflate(layoutResId, container);
    TextView title = (TextView) contents.findViewById(R.id.dialog_title);
    if (mTitle != null) {
      title.setText(mTitle);
    }
    return contents;
  }

  /**
   * The title of the specified resource id.
   *
   * @param resStringId The resource id of the text to set.
   */
  public void setTitle(int resStringId) {
    mTitleResId = resStringId;
  }

  /**
   * The title of the specified text.
   *
   * @param text The text to set.
   */
  public void setTitle(CharSequence text) {
    mTitle = text;
  }
}
