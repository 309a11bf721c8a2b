/*
 * Shows the information page of one match: cancellation, kickoff, referee team, venue, spectators
 * and division data. It also lets the user add the match to a calendar, open a map, dial the
 * referee or edit the spectator count. newInstance stores the arguments, onCreate reads them and
 * gets the storage, and onCreateView binds the views and hides the optional rows. Data arrives
 * later through onDataSetChanged, which builds a MatchTickerInfo from storage and hands it to
 * refreshData. The click listeners read the same matchTickerInfo, mLiveticker and mMatchDetails
 * fields, and a saved spectator edit reloads everything through onDataSetChanged.
 */
package de.galveno.egmmobil.lib.ui.match;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.MatchListParser;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.MatchTickerInfo;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.ScrollTabFragment;
import de.galveno.egmmobil.lib.util.DFBActionHelper;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.DivisionVo;
import de.galveno.egmmobil.lib.vo.LivetickerVo;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;
import de.galveno.egmmobil.lib.vo.MatchVo;

/**
 * Fragment class for the match information page for ticker and results.
 */
public class MatchInfoFragmentNew extends ScrollTabFragment {

	/**
	 * Obtained in onCreate; every match, liveticker and match list object shown here is loaded
	 * from it in onDataSetChanged.
	 */
	private PersistenceFacade mStorage;

	/**
	 * Read from the "liveticker" argument; picks the data source in onDataSetChanged and decides
	 * whether the spectator count can be edited.
	 */
	private boolean isLiveticker = false;
	/**
	 * Read from the "matchOfficials" argument; when true, onCreateView hides the whole referee
	 * group.
	 */
	private boolean isMatchOfficial = false;
	/**
	 * Key used to look the match up in the stored match list, which happens only in liveticker
	 * mode.
	 */
	private String mMatchId;

	// ticker info data
	private LivetickerVo mLiveticker;
	/**
	 * Assigned only when match details are loaded. In liveticker mode with a match list it is not
	 * reassigned, so it stays null on a first load there and the referee comment row stays hidden.
	 */
	private MatchDetailsVo mMatchDetails;
	/**
	 * Common view model built from whichever source was loaded; refreshData and all click
	 * listeners read it, and it is null until onDataSetChanged first runs.
	 */
	private MatchTickerInfo matchTickerInfo;

	// visible views
	private View mContent;
	/**
	 * Shown until data is loaded; both onDataSetChanged and onDataSetInvalidated hide it.
	 */
	private View mProgressIndicator;

	/**
	 * Kept so the snackbars in isOnline and in the save callback have a view to attach to.
	 */
	private View mRootView;

	/**
	 * Row shown only when the match is cancelled, either by the manager or with a stated reason.
	 */
	private RelativeLayout mButtonCancelation;
	private TextView mCancellationReason;

	// KICK OFF
	private TextView mKickoffDate;

	// ADD TO CALENDAR
	private RelativeLayout mButtonAddCal;

	// REFEREE
	private View mRefereeGroup;
	/**
	 * Head referee line, filled from a role format string and the name.
	 */
	private TextView mReferee1;
	/**
	 * Phone number row; when it is shown, tapping the referee group opens the dialer.
	 */
	private TextView mReferee1Phone;
	/**
	 * Its visibility doubles as the enabled flag that onPhoneClick checks.
	 */
	private ImageView mIconPhone;
	private TextView mReferee2;
	private TextView mReferee3;
	private TextView mReferee4;
	/**
	 * Placeholder row that refreshData shows only when no referee is available.
	 */
	private TextView mReferee5;

	// STADIUM
	private TextView mVenue;
	/**
	 * Made clickable only when a street or a postcode and city is known.
	 */
	private RelativeLayout mButtonVenueMaps;
	private TextView mVenueStreet;
	/**
	 * INVISIBLE rather than GONE when there is no address, and onMapsClick treats its visibility
	 * as the enabled flag.
	 */
	private ImageView mIconVenueMaps;
	private TextView mVenuePostcodeZip;
	private TextView mVenueType;

	// EXTRA INFO
	private TextView mSpectators;
	/**
	 * Spectators row; it doubles as the edit button in liveticker mode.
	 */
	private RelativeLayout mButtonEditSpectators;
	/**
	 * Replaced each time the edit dialog opens; setNewSpectators reads the typed value from it.
	 */
	private EditText mEditSpectators;
	private ImageView mIconEditSpectators;

	// MATCH INFO
	private TextView mInfoId;
	private TextView mInfoDivision;
	private TextView mInfoTeamType;
	private TextView mInfoArea;
	private TextView mInfoCompetition;
	private TextView mInfoRefereeComment;

	private boolean isKeyboardVisible;

	/**
	 * Creates the fragment for a match with the match-officials flag set to false, so the referee
	 * group stays visible.
	 */
	public static Fragment newInstance(String matchId, boolean isLiveticker) {
		Fragment fragment = new MatchInfoFragmentNew();
		Bundle arguments = new Bundle();
		arguments.putString("matchId", matchId);
		arguments.putBoolean("liveticker", isLiveticker);
		arguments.putBoolean("matchOfficials", false);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Like the two-argument factory, but the caller decides whether the match-officials view is
	 * wanted, which hides the referee group.
	 */
	public static Fragment newInstance(String matchId, boolean isLiveticker,
			boolean isMatchOfficial) {
		Fragment fragment = new MatchInfoFragmentNew();
		Bundle arguments = new Bundle();
		arguments.putString("matchId", matchId);
		arguments.putBoolean("liveticker", isLiveticker);
		arguments.putBoolean("matchOfficials", isMatchOfficial);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before the storage is fetched; mMatchId keeps its current value (null
		// on a fresh instance) when the key is missing.
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// get parameters from arguments
			mMatchId = args.getString("matchId", mMatchId);
			isLiveticker = args.getBoolean("liveticker");
			isMatchOfficial = args.getBoolean("matchOfficials");
		}
		// init storage
		mStorage = PersistenceFacadeFactory.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate main layout from xml
		mRootView = inflater.inflate(R.layout.match_ticker_info_new, container,
				false);

		/*
		 * Find visible views
		 */
		// container views
		mContent = mRootView.findViewById(R.id.content);

		// progress indicator
		mProgressIndicator = mRootView.findViewById(R.id.progress_indicator);

		// cancelation
		mButtonCancelation = (RelativeLayout) mRootView
				.findViewById(R.id.button_cancellation);
		// Views are only looked up here; their contents are filled later by refreshData.
		mCancellationReason = (TextView) mRootView
				.findViewById(R.id.cancellationReason);

		// KICK OFF

		// kickoff date
		mKickoffDate = (TextView) mRootView.findViewById(R.id.kickoff_date);

		// ADD TO CALENDAR

		// button
		mButtonAddCal = (RelativeLayout) mRootView.findViewById(R.id.button_cal);

		// REFEREE

		// group
		mRefereeGroup = mRootView.findViewById(R.id.col_referee);

		// referee 1 aka Leiter Team
		mReferee1 = (TextView) mRootView.findViewById(R.id.referee_1);
		mReferee1Phone = (TextView) mRootView.findViewById(R.id.referee_1_phone);
		mIconPhone = (ImageView) mRootView.findViewById(R.id.icon_phone);

		mReferee2 = (TextView) mRootView.findViewById(R.id.referee_2);

		mReferee3 = (TextView) mRootView.findViewById(R.id.referee_3);

		mReferee4 = (TextView) mRootView.findViewById(R.id.referee_4);
		mReferee5 = (TextView) mRootView.findViewById(R.id.referee_5);

		// STADIUM

		mVenue = (TextView) mRootView.findViewById(R.id.venue);

		// button street name
		mVenueStreet = (TextView) mRootView.findViewById(R.id.venueStreet);
		// button zip
		mVenuePostcodeZip = (TextView) mRootView
				.findViewById(R.id.venuePostcodeZip);
		// button venue type aka tribuene
		mVenueType = (TextView) mRootView.findViewById(R.id.venueType);

		// button maps
		mButtonVenueMaps = (RelativeLayout) mRootView
				.findViewById(R.id.button_maps);
		// button maps icon
		mIconVenueMaps = (ImageView) mRootView.findViewById(R.id.icon_maps);

		// EXTRA INFO

		// spectators
		mSpectators = (TextView) mRootView.findViewById(R.id.spectators);
		// button
		mButtonEditSpectators = (RelativeLayout) mRootView
				.findViewById(R.id.button_spectators);
		// edit icon
		mIconEditSpectators = (ImageView) mRootView.findViewById(R.id.icon_edit);

		// set GONE,as default
		mButtonCancelation.setVisibility(View.GONE);

		// Optional rows start hidden so that only the rows refreshData finds data for become
		// visible.
		mReferee1.setVisibility(View.GONE);
		mReferee1Phone.setVisibility(View.GONE);

		mReferee2.setVisibility(View.GONE);
		mReferee3.setVisibility(View.GONE);
		mReferee4.setVisibility(View.GONE);
		mReferee5.setVisibility(View.GONE);

		mVenueStreet.setVisibility(View.GONE);
		mVenuePostcodeZip.setVisibility(View.GONE);
		mVenueType.setVisibility(View.GONE);

		// MATCH INFO
		mInfoId = (TextView) mRootView.findViewById(R.id.match_info_id);
		mInfoDivision = (TextView) mRootView
				.findViewById(R.id.match_info_division);
		mInfoTeamType = (TextView) mRootView
				.findViewById(R.id.match_info_team_type);
		mInfoArea = (TextView) mRootView.findViewById(R.id.match_info_area);
		mInfoCompetition = (TextView) mRootView
				.findViewById(R.id.match_info_competition);
		mInfoRefereeComment = (TextView) mRootView
				.findViewById(R.id.match_info_referee_comment);

		/*
		 * Set listener for action buttons
		 */
		mButtonAddCal.setOnClickListener(onCalClick);
		// The listeners are set once here, but each one checks the loaded data or an icon's
		// visibility before it acts.
		mButtonVenueMaps.setOnClickListener(onMapsClick);
		mButtonEditSpectators.setOnClickListener(onSpectatorsClick);
		// The whole referee group is the tap target for dialing; refreshData makes it clickable
		// only when a phone number exists.
		mRefereeGroup.setOnClickListener(onPhoneClick);

		// Decided once from the arguments, independent of the loaded data.
		mRefereeGroup.setVisibility(isMatchOfficial ? View.GONE : View.VISIBLE);

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDataSetChanged() {
		// In liveticker mode the stored match list, when present, is the main source and the match
		// details are only a fallback; normal results always use the match details.
		if (isLiveticker) {
			// LIVETICKER

			// load additional objects
			mLiveticker = mStorage.loadLiveticker();
			MatchListParser matchListParser = mStorage.loadMatchListParser();
			// No stored match list, so the ticker info is built from the match details combined
			// with the liveticker.
			if (matchListParser == null) {
				// use match details if no match list is available
				mMatchDetails = mStorage.loadMatchDetails();
				matchTickerInfo = new MatchTickerInfo(mMatchDetails,
						mLiveticker);
			} else {
				// use match list as primary source for match information if
				// available
				MatchVo match = matchListParser.getMatch(mMatchId);
				// The division comes from the same parser via the match's division id, so the
				// match info section can show it.
				matchTickerInfo = new MatchTickerInfo(match, mLiveticker,
						matchListParser.getDivision(match.getDivisionId()));
			}
		} else {
			// NORMAL RESULT

			// load match object
			mMatchDetails = mStorage.loadMatchDetails();
			// No liveticker here, so the ticker info wraps only the loaded match details.
			matchTickerInfo = new MatchTickerInfo(mMatchDetails);
		}
		// refresh data displayed in stored views
		refreshData();
		// hide indicator
		mProgressIndicator.setVisibility(View.GONE);
		// show the content
		mContent.setVisibility(View.VISIBLE);

	}

	@Override
	public void onDataSetInvalidated() {
		// Only the indicator is hidden; the content keeps whatever state it had.
		mProgressIndicator.setVisibility(View.GONE);
	}

	/**
	 * Refresh the displayed data in the views.
	 */
	private void refreshData() {
		// Guards calls made before any data has been loaded.
		if (matchTickerInfo == null) {
			return;
		}

		// A cancellation by the manager wins over a textual reason: if both exist, the fixed
		// string is shown, not the reason.
		if (matchTickerInfo.isMatchCancelledByManager()) {
			mCancellationReason
					.setText(getString(R.string.matchResultCancelledByManager));
			mButtonCancelation.setVisibility(View.VISIBLE);
		} else if (!TextUtils
				.isEmpty(matchTickerInfo.getMatchCancellationReason())) {
			mCancellationReason.setText(matchTickerInfo
					.getMatchCancellationReason());
			mButtonCancelation.setVisibility(View.VISIBLE);
		} else {
			mButtonCancelation.setVisibility(View.GONE);
		}

		// KICK OFF
		mKickoffDate.setText(getString(R.string.matchInfoKickOffDateTime,
				matchTickerInfo.getKickoffWeekDay(),
				matchTickerInfo.getKickoffDate(),
				matchTickerInfo.getKickoffTime()));

		// EXTRA INFO

		if (!TextUtils.isEmpty(matchTickerInfo.getSpectators())) {
			// With a count the row is always visible. Without one, it is shown (with the empty
			// placeholder) only in liveticker mode so a count can be entered; for a normal result
			// it is hidden.
			mSpectators.setText(matchTickerInfo.getSpectators());

			mButtonEditSpectators.setVisibility(View.VISIBLE);
		} else {
			mSpectators.setText(R.string.commonContentEmpty);
			mButtonEditSpectators.setVisibility(isLiveticker ? View.VISIBLE
					: View.GONE);
		}

		// REFEREE

		// referee 1

		if (!matchTickerInfo.isRefereeAvailable()) {
			// Exactly one of the "no referee" placeholder and the referee state is signalled by
			// this row.
			mReferee5.setVisibility(View.VISIBLE);
		} else {
			mReferee5.setVisibility(View.GONE);
		}

		if (matchTickerInfo.getRefereeName() != null) {
			// The role resource is a format string that takes the name, so each official's label
			// depends on their role.
			mReferee1.setText(getString(matchTickerInfo.getRefereeRoleRessource(),
					matchTickerInfo.getRefereeName()));
			mReferee1.setVisibility(View.VISIBLE);
		} else {
			mReferee1.setVisibility(View.GONE);
		}
		if (matchTickerInfo.getRefereePhoneNumber() != null) {
			mReferee1Phone.setText(matchTickerInfo
					.getRefereePhoneNumber());
			mReferee1Phone.setVisibility(View.VISIBLE);
			mIconPhone.setVisibility(View.VISIBLE);
			// Clickability follows the phone number, so the group cannot be tapped when no number
			// is known.
			mRefereeGroup.setClickable(true);
		} else {
			mReferee1Phone.setVisibility(View.GONE);
			mIconPhone.setVisibility(View.GONE);
			mRefereeGroup.setClickable(false);
		}

		// assistants and fourth official

		if (matchTickerInfo.getAssistan1Name() != null) {
			// The assistants and the fourth official follow the same rule: a null name hides the
			// row, otherwise the role format string is filled with the name.
			mReferee2.setText(getString(matchTickerInfo.getAssistan1RoleRessource(),
							matchTickerInfo.getAssistan1Name()));
			mReferee2.setVisibility(View.VISIBLE);
		} else {
			mReferee2.setVisibility(View.GONE);
		}

		if (matchTickerInfo.getAssistan2Name() != null) {
			mReferee3.setText(getString(matchTickerInfo.getAssistan2RoleRessource(),
							matchTickerInfo.getAssistan2Name()));
			mReferee3.setVisibility(View.VISIBLE);
		} else {
			mReferee3.setVisibility(View.GONE);
		}

		if (matchTickerInfo.getFourthOfficialName() != null) {
			mReferee4.setText(getString(matchTickerInfo
					.getFourthOfficialRoleRessource(), matchTickerInfo
					.getFourthOfficialName()));
			mReferee4.setVisibility(View.VISIBLE);
		} else {
			mReferee4.setVisibility(View.GONE);
		}

		// STADIUM

		// venue
		if (!TextUtils.isEmpty(matchTickerInfo.getVenue())) {
			mVenue.setText(matchTickerInfo.getVenue());
		} else {
			mVenue.setText(R.string.commonContentEmpty);
		}

		// venue locations button
		if (matchTickerInfo.getVenueStreet() == null
				&& matchTickerInfo.getVenuePostcodeCity() == null) {
			// The icon is made INVISIBLE, keeping its space, and onMapsClick ignores taps while it
			// is not visible.
			mButtonVenueMaps.setClickable(false);
			mIconVenueMaps.setVisibility(View.INVISIBLE);
		} else {
			mIconVenueMaps.setVisibility(View.VISIBLE);
			mButtonVenueMaps.setClickable(true);
		}

		// venue street
		if (matchTickerInfo.getVenueStreet() != null) {
			mVenueStreet.setText(matchTickerInfo.getVenueStreet());
			mVenueStreet.setVisibility(View.VISIBLE);
		} else {
			mVenueStreet.setVisibility(View.GONE);
		}

		// venue city postcode
		if (matchTickerInfo.getVenuePostcodeCity() != null) {
			mVenuePostcodeZip
					.setText(matchTickerInfo.getVenuePostcodeCity());
			mVenuePostcodeZip.setVisibility(View.VISIBLE);
		} else {
			mVenuePostcodeZip.setVisibility(View.GONE);
		}

		// venue type
		if (matchTickerInfo.getVenueTypeName() != null) {
			mVenueType.setText(matchTickerInfo.getVenueTypeName());
			mVenueType.setVisibility(View.VISIBLE);
		} else {
			mVenueType.setVisibility(View.GONE);
		}

		// toggle edit button visibility for spectators
		if (isLiveticker) {
			// Editing is offered only in liveticker mode; onSpectatorsClick checks the flag again
			// before opening the dialog.
			mIconEditSpectators.setVisibility(View.VISIBLE);
			mButtonEditSpectators.setClickable(true);
		} else {
			mIconEditSpectators.setVisibility(View.INVISIBLE);
			mButtonEditSpectators.setClickable(false);
		}

		// MATCH INFO
		mInfoId.setText(matchTickerInfo.getMatchIdentifier());
		// The division, team type, area and competition rows are shown or hidden together,
		// depending on whether a division is known.
		DivisionVo division = matchTickerInfo.getDivision();
		if (division != null) {
			mInfoDivision.setText(division.getName());
			mInfoTeamType.setText(division.getTeamTypeName());
			mInfoArea.setText(division.getAreaName());
			mInfoCompetition.setText(division.getCompetitionBasicTypeName());

			mInfoDivision.setVisibility(View.VISIBLE);
			mInfoTeamType.setVisibility(View.VISIBLE);
			mInfoArea.setVisibility(View.VISIBLE);
			mInfoCompetition.setVisibility(View.VISIBLE);
		} else {
			mInfoDivision.setVisibility(View.GONE);
			mInfoTeamType.setVisibility(View.GONE);
			mInfoArea.setVisibility(View.GONE);
			mInfoCompetition.setVisibility(View.GONE);
		}
		// The referee comment is taken only from mMatchDetails, never from the match list.
		if (mMatchDetails != null && mMatchDetails.getRefereeComment() != null) {
			mInfoRefereeComment.setText(mMatchDetails.getRefereeComment());
			mInfoRefereeComment.setVisibility(View.VISIBLE);
		} else {
			mInfoRefereeComment.setVisibility(View.GONE);
		}
	}

	/*
	 * OnClick section
	 */

	private View.OnClickListener onCalClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each mode needs its own source object for the team names, plus the ticker info,
			// before an event can be built.
			if ((!isLiveticker && mMatchDetails == null)
					|| (isLiveticker && mLiveticker == null)
					|| matchTickerInfo == null) {
				return;
			}

			// get info
			DivisionVo division = matchTickerInfo.getDivision();
			// Without a division the team type part of the title is an empty string.
			String teamType = division != null ? division.getTeamTypeName() : "";

			String title = null;

			if (isLiveticker) {
				title = getString(R.string.matchInfoCalTitle, mLiveticker
						.getHome().getName(), mLiveticker.getAway().getName(),
						teamType);
			} else {
				title = getString(R.string.matchInfoCalTitle, mMatchDetails
						.getHomeTeam().getName(), mMatchDetails.getAwayTeam()
						.getName(), teamType);
			}

			// The address is "street, postcode city" with the separator only when both parts
			// exist; with street "A" and city "B" it becomes "A, B", and with only "B" it is just
			// "B".
			StringBuilder address = new StringBuilder();
			if (matchTickerInfo.getVenueStreet() != null) {
				address.append(matchTickerInfo.getVenueStreet());
			}
			if (matchTickerInfo.getVenuePostcodeCity() != null) {
				if (address.length() > 0) {
					address.append(", ");
				}
				address.append(matchTickerInfo.getVenuePostcodeCity());
			}

			// The venue name and venue type go on separate lines, joined by a newline only when
			// both exist.
			StringBuilder description = new StringBuilder();
			if (matchTickerInfo.getVenue() != null) {
				description.append(matchTickerInfo.getVenue());
			}
			if (matchTickerInfo.getVenueTypeName() != null) {
				if (description.length() > 0) {
					description.append("\n");
				}
				description.append(matchTickerInfo.getVenueTypeName());
			}

			// A kickoff of 0 is treated as unknown, and then no calendar event is created.
			long begin = matchTickerInfo.getKickoffDateTime();
			if (begin != 0) {
				long end = matchTickerInfo.getKickoffEndDateTime();
				// An empty address is passed as null so the event gets no location.
				DFBActionHelper.addEvent(getActivity(), title, begin, end,
						false, description.toString(),
						address.length() > 0 ? address.toString() : null);
			}
		}
	};

	private View.OnClickListener onMapsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Relies on refreshData having made the icon visible only when a street or postcode
			// and city exist.
			if (mIconVenueMaps.getVisibility() == View.VISIBLE) {
				String address = "";
				if (matchTickerInfo.getVenueStreet() != null) {
					address = matchTickerInfo.getVenueStreet();
				}
				if (matchTickerInfo.getVenuePostcodeCity() != null) {
					if (!TextUtils.isEmpty(address)) {
						address += ", ";
					}
					address += matchTickerInfo.getVenuePostcodeCity();
				}

				if (!TextUtils.isEmpty(address)) {
					// The venue name goes along with the address as a label for the map.
					DFBActionHelper.openMap(getActivity(), address,
							matchTickerInfo.getVenue());
				}
			}
		}
	};

	private View.OnClickListener onPhoneClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dials only when the phone row is shown and the number is non-empty.
			if (mIconPhone.getVisibility() == View.VISIBLE
					&& !TextUtils.isEmpty(matchTickerInfo
							.getRefereePhoneNumber())) {
				DFBActionHelper.openDialer(getActivity(),
						matchTickerInfo.getRefereePhoneNumber());
			}
		}
	};

	private View.OnClickListener onSpectatorsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When offline, isOnline shows a hint and no dialog opens.
			if (isLiveticker && isOnline()) {
				// open edit dialog
				View view = View.inflate(getActivity(),
						R.layout.liveticker_spectators_edit, null);
				// A new EditText per dialog, pre-filled with the current count when there is one.
				mEditSpectators = (EditText) view.findViewById(R.id.text1);
				if (!TextUtils.isEmpty(matchTickerInfo.getSpectators())) {
					mEditSpectators
							.setText(matchTickerInfo.getSpectators());
				}

				final DFBAlertDialogBuilder dialog = new DFBAlertDialogBuilder(
						getActivity());
				dialog.setTitle(R.string.matchInfoSpectatorsEditTitle)
						.setCustomView(view)
						.setNegativeButton(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The negative button passes false, and setNewSpectators then does
								// nothing.
								setNewSpectators(false);
							}
						}).setPositiveButton(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setNewSpectators(true);
							}
						}).setOnShowListener(new DialogInterface.OnShowListener() {

							@Override
							public void onShow(DialogInterface dialog) {
								// Puts the cursor after the pre-filled text once the dialog is
								// visible.
								int position = mEditSpectators.getText()
										.length();
								mEditSpectators.setSelection(position,
										position);
							}
						}).setSoftKeyboardSupport(getActivity()).show();

				mEditSpectators
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {
								// The keyboard's Done action closes the dialog as the positive
								// button does, so the new count is saved.
								if (actionId == EditorInfo.IME_ACTION_DONE) {
									dialog.dismiss(DFBAlertDialogBuilder.CALL_LISTENER_POSITIVE);
									return true;
								}
								return false;
							}
						});
			}
		}
	};

	/**
	 * Check for a network connection and show a hint if none is available.
	 * 
	 * @return true if the device is online
	 */
	private boolean isOnline() {
		// Returns true when a connection exists; otherwise shows a snackbar on the root view and
		// returns false.
		if (Util.isOnline(getActivity())) {
			return true;
		}
		DFBSnack.info(mRootView, R.string.errorNoConnectionAvailable);
		return false;
	}

	/**
	 * Set the new value for spectators on DFB.NET.
	 * 
	 * @param isPositive
	 *            indicates if the spectators count should be saved (true) or if
	 *            writing is canceled (false).
	 */
	private void setNewSpectators(boolean isPositive) {
		// Only the positive path saves. Empty or non-numeric input becomes null and is still
		// posted. A number equal to the stored count stops early: with a current count of 250,
		// typing "250" sends nothing.
		if (isPositive) {
			String newValue = mEditSpectators.getText().toString();
			Integer currentSpectators = mLiveticker.getSpectators();
			Integer newSpectators = null;
			if (!TextUtils.isEmpty(newValue)) {
				try {
					// Integer.valueOf accepts only whole numbers within int range; anything else
					// throws and is treated as no value.
					newSpectators = Integer.valueOf(newValue);
				} catch (NumberFormatException e) {
					// invalid input, handled as no value
				}
			}
			// The equality check runs only for a parsed value, so a null entry is posted even when
			// the current count is null too.
			if (newSpectators != null && newSpectators.equals(currentSpectators)) {
				// no change, cancel
				return;
			}

			// start background task for dfb.net data
			ServiceManager.getInstance(getActivity())
					.postMatchTickerInfo(getCallback(), mLiveticker.getId(),
							newSpectators, mLiveticker.getVenue());
		}
	}

	/**
	 * Get a callback for dfbnet data for this fragment.
	 * 
	 * @return resultReceiver
	 */
	private ResultReceiver getCallback() {
		// The receiver ignores the dialog close. When the service reports a result it shows a
		// success snackbar and reloads all data from storage through onDataSetChanged.
		return new DfbnetResultReceiver(getActivity(), this) {

			@Override
			protected void onDialogClose(int resultCode, Bundle resultData) {
				// not used
			}

			@Override
			protected void onReceiveDfbnetResult(int resultCode,
					Bundle resultData) {
				DFBSnack.success(mRootView,
						R.string.matchInfoSaveSuccsessfull);
				// Rebuilds matchTickerInfo from storage and refreshes the views, so the new count
				// is shown.
				onDataSetChanged();
			}

		};
	}

}
