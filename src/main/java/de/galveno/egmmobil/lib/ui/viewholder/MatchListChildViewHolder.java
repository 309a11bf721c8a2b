/*
 * Binds one match to a match-list row: team names and logos, kickoff time, result or status icon,
 * division details, a referee role icon and a three-button context menu. List type and user
 * permissions, given at construction, decide which parts show: competition lists hide division
 * rows, referee lists show the current official's role and contact options, and other lists gate
 * the center and right buttons by permission. bind must run before any click, since it stores the
 * match id and the flags that the shared button listener reads. Whether the context menu is open
 * is set from outside through setContextOpen and applied on the next bind, which reports changes
 * back to the context-click listener.
 */
package de.galveno.egmmobil.lib.ui.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.MatchListAdapter;
import de.galveno.egmmobil.lib.data.util.CompetitionBasicType;
import de.galveno.egmmobil.lib.data.util.DFBImageLoader;
import de.galveno.egmmobil.lib.model.MatchListItem;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.vo.DivisionVo;
import de.galveno.egmmobil.lib.vo.MatchResultVo;
import de.galveno.egmmobil.lib.vo.MatchVo;
import de.galveno.egmmobil.lib.vo.RefereeVo;
import de.galveno.egmmobil.lib.vo.UserPermissionInfoVo;

public class MatchListChildViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private MatchListAdapter.ListType listType;
    private UserPermissionInfoVo perm;
    private MatchListAdapter.OnContextClickListener contextButtonClickListener;
    private DFBImageLoader imageLoader;
    /**
     * Null until a bind runs with a context listener set; read only by the right button's click
     * handling.
     */
    private Boolean mIsLivertickerAllowed = null;
    /**
     * Set only when a bind in a referee list finds a current match official; read by the center
     * button's click handling.
     */
    private Boolean mIsRefereeConfirmed = null;
    /**
     * Captured in bind and sent in every context button Bundle under the key matchId.
     */
    private String mMatchId;
    /**
     * Desired menu state; it changes nothing on screen until bind applies it.
     */
    private boolean isContextOpen = false;

    public ImageView homeIcon;
    public TextView homeName;
    public ImageView awayIcon;
    public TextView awayName;

    public TextView time;
    public TextView matchIdentifier;

    public TextView divisionName;
    public TextView teamType;
    public TextView competitionBasicTypeName;
    public ImageView competitionBasicTypeIcon;

    public ImageView resultIcon;
    public TextView result;
    public TextView resultHalf;

    public ImageView refereeConfirmedIcon;
    public ImageView refereeTypeIcon;

    public View contextMenuToggler;
    public RelativeLayout matchContextMenu;
    public Button buttonLeft;
    public Button buttonCenter;
    public Button buttonRight;

    /**
     * The holder keeps the context, list type, permissions and image loader for its whole life, so
     * one holder serves only the list type it was built for.
     */
    public MatchListChildViewHolder(Context context, View itemView, MatchListAdapter.ListType listType, UserPermissionInfoVo perm, DFBImageLoader imageLoader) {
        super(itemView);
        this.mContext = context;
        this.listType = listType;
        this.perm = perm;
        this.imageLoader = imageLoader;

        time = (TextView) itemView.findViewById(R.id.match_time);
        matchIdentifier = (TextView) itemView.findViewById(R.id.match_identifier);

        divisionName = (TextView) itemView.findViewById(R.id.division_name);
        teamType = (TextView) itemView.findViewById(R.id.team_type);
        competitionBasicTypeName = (TextView) itemView.findViewById(R.id.competition_basic_type_name);
        competitionBasicTypeIcon = (ImageView) itemView.findViewById(R.id.competition_basic_type_icon);
        refereeConfirmedIcon = (ImageView) itemView.findViewById(R.id.referee_confirmed_icon);
        refereeTypeIcon = (ImageView) itemView.findViewById(R.id.referee_type_icon);

        contextMenuToggler = itemView.findViewById(R.id.context_menu_toggler);
        matchContextMenu = (RelativeLayout) itemView.findViewById(R.id.match_context_menu);
        buttonLeft = (Button) itemView.findViewById(R.id.context_button_left);
        buttonCenter = (Button) itemView.findViewById(R.id.context_button_center);
        buttonRight = (Button) itemView.findViewById(R.id.context_button_right);

        ViewStub viewStub = (ViewStub) itemView.findViewById(R.id.match_teams);
        viewStub.setLayoutResource(R.layout.inc_match_teams_light);
        viewStub.inflate(); // inflate once when the view holder is created

        // The team views exist only after the ViewStub above is inflated, so these lookups must
        // follow the inflate call.
        View viewHome = itemView.findViewById(R.id.team_home);
        View viewAway = itemView.findViewById(R.id.team_away);

        homeIcon = (ImageView) viewHome.findViewById(R.id.icon1);
        homeName = (TextView) viewHome.findViewById(R.id.name);
        awayIcon = (ImageView) viewAway.findViewById(R.id.icon1);
        awayName = (TextView) viewAway.findViewById(R.id.name);
        resultIcon = (ImageView) itemView.findViewById(R.id.result_report_icon);
        result = (TextView) itemView.findViewById(R.id.match_result);
        resultHalf = (TextView) itemView.findViewById(R.id.match_result_halftime);

        // All three buttons share one listener logic; onClick tells them apart by view id.
        buttonLeft.setOnClickListener(getOnClickListener());
        buttonCenter.setOnClickListener(getOnClickListener());
        buttonRight.setOnClickListener(getOnClickListener());
    }

    public void setContextButtonClickListener(MatchListAdapter.OnContextClickListener contextButtonClickListener) {
        this.contextButtonClickListener = contextButtonClickListener;
    }

    /**
     * Only stored; call it before bind, since bind is what shows or hides the menu.
     */
    public void setContextOpen(boolean open) {
        isContextOpen = open;
    }


    /**
     * Builds the row in a fixed order: result area, division texts, referee or competition icon,
     * logos, context menu, button permissions, then the data the click handler needs.
     */
    public void bind(final MatchListItem item) {

        // A null item returns at once and leaves the previous bind's content in place.
        if (item == null) return;

        homeName.setText(item.getHomeTeam().getName());
        awayName.setText(item.getAwayTeam().getName());

        MatchVo match = item.getMatch();

        time.setText(match.getKickoffTime());
        matchIdentifier.setText(match.getMatchIdentifier());

        MatchResultVo resultHomeTeam = match.getResultHome();
        MatchResultVo resultAwayTeam = match.getResultAway();

        Integer resultHome = null;
        Integer resultAway = null;
        Integer resultHomeHalftime = null;
        Integer resultAwayHalftime = null;

        Resources res = mContext.getResources();

        boolean showResultIcon = false;

        // Text size, halftime visibility and button icons and labels are reset on each bind,
        // because the branches below change them only in some cases.
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.matchResultDefaultTextSize));

        resultHalf.setVisibility(View.INVISIBLE);
        buttonLeft.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info, 0, 0);
        buttonCenter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_result, 0, 0);
        buttonCenter.setText(R.string.matchlistReportResult);

        if (TextUtils.isEmpty(match.getSpecialRatingTypeName())) { // no spec rating given

            // Without full-time goals for both teams, a match counts as cancelled when it is
            // cancelled by a manager or its cancellation reason id is above 0; it then shows the
            // cancellation icon in place of text, otherwise the empty-result string.
            if (resultHomeTeam == null || resultAwayTeam == null || resultHomeTeam.getGoals() == null || resultAwayTeam.getGoals() == null) { // no result yet?
                if (match.isCancelledByManager() || match.getCancellationReasonId() > 0) {
                    resultIcon.setImageResource(R.drawable.ic_match_cancellation);
                    buttonLeft.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_match_cancellation_light, 0, 0);
                    showResultIcon = true;
                } else {
                    result.setText(R.string.commonMatchResultEmpty);
                }
            } else {
                resultHome = resultHomeTeam.getGoals();
                resultAway = resultAwayTeam.getGoals();

                if (resultHome != null && resultAway != null) {
                    result.setText(mContext.getString(R.string.commonResult, resultHome.toString(), resultAway.toString()));

                    // The halftime line appears only when both halftime values exist; for example
                    // halftime goals 1 and 0 fill commonResultHalftime with "1" and "0".
                    if (resultHomeTeam != null && resultAwayTeam != null && resultHomeTeam.getGoalsAtHalfTime() != null && resultAwayTeam.getGoalsAtHalfTime() != null) {
                        resultHomeHalftime = resultHomeTeam.getGoalsAtHalfTime();
                        resultAwayHalftime = resultAwayTeam.getGoalsAtHalfTime();

                        resultHalf.setText(mContext.getString(R.string.commonResultHalftime, resultHomeHalftime.toString(), resultAwayHalftime.toString()));
                        resultHalf.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else { // special rating result instead of goals
            showResultIcon = true;
            resultIcon.setImageResource(R.drawable.ic_match_rating);
            buttonCenter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_match_rating_light, 0, 0);
            buttonCenter.setText(R.string.matchlistShowSpecialRating);
        }

        // The result text and the result icon are mutually exclusive; showResultIcon is set by the
        // cancelled and special-rating cases.
        if (showResultIcon) {
            result.setVisibility(View.GONE);
            resultIcon.setVisibility(View.VISIBLE);
        } else {
            result.setVisibility(View.VISIBLE);
            resultIcon.setVisibility(View.GONE);
        }

        DivisionVo division = item.getDivision();

        // Competition lists hide team type and division name; the division row is also shrunk to a
        // height of 1 pixel.
        if (listType == MatchListAdapter.ListType.COMPETITION) {
            teamType.setVisibility(View.INVISIBLE);
            divisionName.setVisibility(View.INVISIBLE);
            divisionName.setHeight(1);
        } else if (listType == MatchListAdapter.ListType.TEAM || listType == MatchListAdapter.ListType.REFEREE) {
            if (division != null) {
                teamType.setText(division.getTeamTypeName());
                divisionName.setText(division.getName());
                // Only teamType's visibility is checked, and the two views are made visible
                // together.
                if (teamType.getVisibility() != View.VISIBLE) {
                    teamType.setVisibility(View.VISIBLE);
                    divisionName.setVisibility(View.VISIBLE);
                }
            }
        }

        if (division != null)
            competitionBasicTypeName.setText(division.getCompetitionBasicTypeName());

        // Referee lists show the current official's role icon in place of the competition type
        // icon, and fit the center and right buttons to that official.
        if (listType == MatchListAdapter.ListType.REFEREE) {
            RefereeVo refereeVo = match.getCurrentMatchOfficial();
            // With no current official, the referee-only buttons are hidden and the confirmed flag
            // keeps its previous value.
            if (refereeVo == null) {
                if (refereeTypeIcon.getVisibility() == View.VISIBLE)
                    refereeTypeIcon.setVisibility(View.GONE);
                buttonCenter.setVisibility(View.GONE);
                buttonRight.setVisibility(View.GONE);

            } else {
                mIsRefereeConfirmed = refereeVo.isConfirmed();
                buttonCenter.setVisibility(View.VISIBLE);
                buttonRight.setVisibility(View.VISIBLE);

                if (refereeTypeIcon.getVisibility() == View.GONE) {
                    competitionBasicTypeIcon.setVisibility(View.GONE);
                    refereeConfirmedIcon.setVisibility(View.GONE);
                    refereeTypeIcon.setVisibility(View.VISIBLE);
                }

                // Role icons come from separate confirmed and unconfirmed lookups keyed by role
                // id, with ic_rfr_unknown when the role has no entry.
                Integer defaultRoleIcon = Constants.REFEREE_ROLE_ICONS_UNCONFIRMED.get(refereeVo.getRoleId(), R.drawable.ic_rfr_unknown);
                Integer roleIcon = (mIsRefereeConfirmed) ?
                        Constants.REFEREE_ROLE_ICONS_CONFIRMED.get(refereeVo.getRoleId(), R.drawable.ic_rfr_unknown) :
                        defaultRoleIcon;

                refereeTypeIcon.setImageResource(roleIcon);

                // An unconfirmed official gets a confirm button; a confirmed one gets a
                // referee-team button instead.
                int centerButtonResId = R.drawable.ic_checkcircle_white;
                int centerButtonStrResId = R.string.buttonConfirmRefereeContext;

                if (mIsRefereeConfirmed) {
                    centerButtonResId = R.drawable.ic_team_white;
                    centerButtonStrResId = R.string.buttonRefereeTeam;
                }

                buttonCenter.setCompoundDrawablesWithIntrinsicBounds(0, centerButtonResId, 0, 0);
                buttonCenter.setText(centerButtonStrResId);

                // The contact button picks its icon from the appointer's data: neither phone nor
                // email gives the disabled icon and a disabled button, phone only gives the phone
                // icon, email only the mail icon, and both keep the generic contact icon.
                int rightButtonResId = R.drawable.ic_contact_white;
                boolean hasPhone = false;
                String phoneNumber = refereeVo.getAppointerPhoneNumber();
                String phoneEmail = refereeVo.getAppointerPhoneEmail();

                if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(phoneEmail)){
                    rightButtonResId = R.drawable.ic_contact_white_disabled;
                } else {
                    hasPhone = true;
                    if (!TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(phoneEmail))
                        rightButtonResId = R.drawable.ic_contact_phone_white;
                    else if (TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(phoneEmail))
                        rightButtonResId = R.drawable.ic_contact_mail_white;
                }
                buttonRight.setCompoundDrawablesWithIntrinsicBounds(0, rightButtonResId, 0, 0);
                buttonRight.setText(R.string.buttonContactRefereeAppointer);
                buttonRight.setEnabled(hasPhone);
            }

        } else {
            // Outside referee lists the competition type icon shows, with ic_empty when no
            // division exists or CompetitionBasicType returns resource 0.
            if (refereeTypeIcon.getVisibility() == View.VISIBLE)
                refereeTypeIcon.setVisibility(View.GONE);

            if (division != null) {
                int resId = CompetitionBasicType.getResource(division.getCompetitionBasicTypeId());

                if (competitionBasicTypeIcon.getVisibility() == View.GONE)
                    competitionBasicTypeIcon.setVisibility(View.VISIBLE);

                if (resId == 0)
                    competitionBasicTypeIcon.setImageResource(R.drawable.ic_empty);
                else competitionBasicTypeIcon.setImageResource(resId);

            } else {
                competitionBasicTypeIcon.setImageResource(R.drawable.ic_empty);
            }
        }

        // Logos load only when an image loader was passed; without one, the icons keep whatever
        // they showed before.
        if (imageLoader != null) {
            imageLoader.setClubLogo(item.getHomeTeam().getLogoUrl(), homeIcon, item.getHomeTeam().isLogoAvailable());
            imageLoader.setClubLogo(item.getAwayTeam().getLogoUrl(), awayIcon, item.getAwayTeam().isLogoAvailable());
        }

        // When open, the listener is told true on every bind; when closed, it is told false only
        // if the menu was visible until now, so a menu that is already closed reports nothing.
        if (isContextOpen) {
            if (matchContextMenu.getVisibility() != View.VISIBLE) {
                matchContextMenu.setVisibility(View.VISIBLE);
            }
            if (contextButtonClickListener != null)
                contextButtonClickListener.onContextClick(getAdapterPosition(), true);
        } else {
            if (matchContextMenu.getVisibility() == View.VISIBLE) {
                matchContextMenu.setVisibility(View.GONE);
                if (contextButtonClickListener != null)
                    contextButtonClickListener.onContextClick(getAdapterPosition(), false);
            }
        }

        // In non-referee lists, permissions decide the buttons: center needs result-report rights,
        // right needs liveticker-edit rights. With null permissions the buttons keep their earlier
        // visibility.
        if (perm != null && listType != MatchListAdapter.ListType.REFEREE) {
            buttonCenter.setVisibility((perm.isResultReportAllowed()) ? View.VISIBLE : View.GONE);
            buttonRight.setVisibility((perm.isLivetickerEditAllowed()) ? View.VISIBLE : View.GONE);
        }

        // The match id and liveticker flag are stored only when a listener exists, since only the
        // listener path of onClick reads them.
        if (contextButtonClickListener != null) {
            mMatchId = match.getId();
            mIsLivertickerAllowed = match.isLivetickerAllowed();
        }
    }

    /**
     * Each button gets its own listener instance, but all of them act only on state stored by the
     * latest bind.
     */
    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isRefConfirmed = null;
                Boolean isLTAllowed = null;

                // Only the center button passes on the referee confirmed flag and only the right
                // button the liveticker flag; the other flag stays null for that click.
                if (v.getId() == R.id.context_button_center) {
                    isRefConfirmed = mIsRefereeConfirmed;
                } else if (v.getId() == R.id.context_button_right) {
                    isLTAllowed = mIsLivertickerAllowed;
                }

                // Outside referee lists, a right-button click on a match whose liveticker flag is
                // explicitly false shows an info dialog and is not forwarded; a null flag is
                // forwarded.
                if (listType != MatchListAdapter.ListType.REFEREE && v.getId() == R.id.context_button_right && isLTAllowed != null && !isLTAllowed) {
                    new DFBAlertDialogBuilder(mContext).showInfo(R.string.livetickerNotAllowed);

                } else {
                    if (contextButtonClickListener != null) {
                        Bundle data = new Bundle();

                        // A click on the center button for an unconfirmed official adds
                        // menuItemAction confirmRefereeAppointment to the Bundle; all other clicks
                        // carry only matchId.
                        if (isRefConfirmed != null && !isRefConfirmed) {
                            data.putString("menuItemAction", "confirmRefereeAppointment");
                        }
                        data.putString("matchId", mMatchId);

                        contextButtonClickListener.onContextButtonClick(v, data);
                    }
                }
            }
        };
    }


}
