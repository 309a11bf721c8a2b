/*
 * Binds one row of a match-official list, either for one referee or for a contact-the-whole-team
 * entry. For a referee it sets the role icon by confirmation state, the name and a contact button
 * whose icon and enabled state depend on phone and email data. The current user's own row gets a
 * bold black name and no contact action. The name's default typeface and colors, captured at
 * construction, are restored for every other referee, since a reused holder may have shown the
 * current user. Visibility is switched between VISIBLE and GONE on the whole item view.
 */
package de.galveno.egmmobil.lib.ui.viewholder;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.RefereeVo;

import java.util.List;

public class MatchOfficialRowViewHolder extends RecyclerView.ViewHolder {

    public View group;
    public ImageView typeIcon;

    public ImageView confirmedIcon;
    public TextView name;

    public View contactButton;
    public ImageView contactIcon;
    public View rowDivider;

    /**
     * Keeps its initial true; the constructor argument sets only the starting visibility, so
     * bind(RefereeVo) always ends by showing the row.
     */
    private boolean isInList = true;
    /**
     * Captured from the layout so that rows for other users can undo the bold black style applied
     * to the current user.
     */
    private Typeface defaultNameTypeface;
    private ColorStateList defaultNameColors;

    public MatchOfficialRowViewHolder(View itemView, boolean isInList) {
        super(itemView);
        typeIcon = (ImageView) itemView.findViewById(R.id.icon_referee_type);
        confirmedIcon = (ImageView) itemView.findViewById(R.id.icon_official_confirmed);
        name = (TextView) itemView.findViewById(R.id.text);
        defaultNameTypeface = name.getTypeface();
        defaultNameColors = name.getTextColors();
        contactButton = itemView.findViewById(R.id.contact_button);
        contactIcon = (ImageView) itemView.findViewById(R.id.icon_contact);
        rowDivider = itemView.findViewById(R.id.row_divider);

        // Rows built with isInList false start hidden until bind(RefereeVo) shows them.
        setVisibility(isInList);
    }

    /**
     * Confirmation state picks between the two role icon lookups, each falling back to
     * ic_rfr_unknown for an unknown role id.
     */
    public void bind(RefereeVo item) {
        Integer typeIconId = (item.isConfirmed()) ?
                Constants.REFEREE_ROLE_ICONS_CONFIRMED.get(item.getRoleId(), R.drawable.ic_rfr_unknown) :
                Constants.REFEREE_ROLE_ICONS_UNCONFIRMED.get(item.getRoleId(), R.drawable.ic_rfr_unknown);

        typeIcon.setImageResource(typeIconId);

        confirmedIcon.setEnabled(item.isConfirmed());
        name.setText(Util.concatStrings(item.getFirstname(), item.getLastname()));

        // The current user cannot contact themselves: the icon is hidden but keeps its space, and
        // the button stops taking clicks.
        if (item.isCurrentUser()) {
            contactIcon.setVisibility(View.INVISIBLE);
            contactButton.setClickable(false);
            name.setTypeface(null, Typeface.BOLD);
            name.setTextColor(Color.BLACK);
        } else {
            name.setTypeface(defaultNameTypeface);
            name.setTextColor(defaultNameColors);
            int contactIconId = R.drawable.selectable_phone;
            boolean hasPhone = false;
            String phoneNumber = item.getPhoneNumber();
            String phoneEmail = item.getEmail();

            // Neither phone nor email gives selectable_phone with contact disabled, phone only
            // gives the phone icon, email only the mail icon, and both keep selectable_phone with
            // contact enabled.
            if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(phoneEmail)) {
                // no contact data: keep the default icon, contact stays disabled
            } else {
                hasPhone = true;
                if (!TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(phoneEmail))
                    contactIconId = R.drawable.ic_contact_phone_action;
                else if (TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(phoneEmail))
                    contactIconId = R.drawable.ic_contact_mail_action;
            }

            contactIcon.setImageResource(contactIconId);

            contactIcon.setEnabled(hasPhone);
            contactButton.setEnabled(hasPhone);

            // Clickability and visibility are restored here because the current-user path turns
            // them off on a holder that may be reused.
            contactButton.setClickable(true);
            contactButton.setVisibility(View.VISIBLE);
            contactIcon.setVisibility(View.VISIBLE);
        }
        setVisibility(isInList);
    }

    /**
     * The team row appears only for a list of at least two contacts; null or shorter lists hide
     * the row. It always offers mail contact and hides the divider below it.
     */
    public void bind(List<String> contactTeam) {
        if (contactTeam != null && contactTeam.size()>=2) {
            typeIcon.setImageResource(R.drawable.ic_team_black);

            confirmedIcon.setVisibility(View.INVISIBLE);

            name.setText(R.string.contactRefereeTeam);

            int contactIconId = R.drawable.ic_contact_mail_action;
            contactIcon.setImageResource(contactIconId);
            contactIcon.setEnabled(true);
            contactButton.setEnabled(true);
            contactButton.setVisibility(View.VISIBLE);
            rowDivider.setVisibility(View.GONE);
            setVisibility(true);

        } else {
            setVisibility(false);
        }
    }

    /**
     * Uses View.isShown, which is true only when the item view and all its ancestors are visible
     * and it is attached to a window.
     */
    public boolean isShown() {
        return itemView.isShown();
    }

    /**
     * Hidden rows use GONE, so they take no space in the list.
     */
    public void setVisibility(boolean visible) {
        itemView.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }
}
