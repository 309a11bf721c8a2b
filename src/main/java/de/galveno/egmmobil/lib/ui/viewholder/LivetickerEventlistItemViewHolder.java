/*
 * Binds one liveticker event to a list row: marker views for queued or failed entries, an event
 * icon, the minute, title and comment texts and the club logo of the team the event belongs to.
 * The event icon comes from the event type, except for kick-off and final-whistle events, whose
 * icon depends on the match section and the section count that LivetickerTimesManager reports. The
 * minute label is formatted by the same manager. Home and away teams are passed in with each bind
 * so the row can match the event's team id against them.
 */
package de.galveno.egmmobil.lib.ui.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.util.DFBImageLoader;
import de.galveno.egmmobil.lib.interfaces.LivetickerEventlistInterface;
import de.galveno.egmmobil.lib.model.EventTypes;
import de.galveno.egmmobil.lib.model.MatchSections;
import de.galveno.egmmobil.lib.ui.liveticker.helper.LivetickerTimesManager;
import de.galveno.egmmobil.lib.vo.LivetickerTeamVo;

public class LivetickerEventlistItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView eventIcon;
    public TextView minute;
    public TextView title;
    public TextView comment;
    public ImageView clubLogo;
    public ImageButton buttonSort;
    public View markerQueue;
    public View markerError;

    public LivetickerEventlistItemViewHolder(View itemView) {
        super(itemView);
        eventIcon = (ImageView) itemView.findViewById(R.id.event_icon);
        minute = (TextView) itemView.findViewById(R.id.minute);
        title = (TextView) itemView.findViewById(R.id.title);
        comment = (TextView) itemView.findViewById(R.id.comment);
        clubLogo = (ImageView) itemView.findViewById(R.id.club_logo);
        buttonSort = (ImageButton) itemView.findViewById(R.id.button_sort);
        markerQueue = itemView.findViewById(R.id.marker_queue);
        markerError = itemView.findViewById(R.id.marker_error);
    }

    /**
     * Resets every view it touches on each call, because RecyclerView reuses holders and any field
     * left alone would keep the previous event's state. A null item only hides the two markers.
     */
    public void bind(LivetickerEventlistInterface item, DFBImageLoader imageLoader, LivetickerTimesManager ltManager, LivetickerTeamVo home, LivetickerTeamVo away) {

        // Both markers start hidden so that a reused row never keeps a marker from an earlier
        // event.
        markerQueue.setVisibility(View.GONE);
        markerError.setVisibility(View.GONE);

        if (item != null) {

            // Markers appear only for queued entries, and error takes precedence: a queued entry
            // with an error shows the error marker only.
            if (item.isQueue()) {
                if (item.isError()) {
                    markerError.setVisibility(View.VISIBLE);
                } else {
                    markerQueue.setVisibility(View.VISIBLE);
                }
            }

            // Stays 0 when the match section matches none of the switch cases, so setImageResource
            // is then called with 0.
            int iconId = 0;
            int eventTypeId = item.getEventTypeId();

            // event types 28 (section start) and 29 (section end) take their icon from the match section
            if (eventTypeId == EventTypes.ID_KICK_OFF || eventTypeId == EventTypes.ID_FINAL_WHISTLE ) {
                switch (MatchSections.LIST.get(item.getMatchSectionId())) {
                    case HALFTIME_1_STARTED:
                    case EXTRA_TIME_1_STARTED:
                        if (eventTypeId == EventTypes.ID_KICK_OFF)
                            iconId = R.drawable.e_kickoff;
                        else if (eventTypeId == EventTypes.ID_FINAL_WHISTLE)
                            iconId = (ltManager.getNumberOfMatchSections()==1)?R.drawable.e_finalwhistle:R.drawable.e_finalwhistle_halftime;
                        break;
                    case HALFTIME_2_STARTED:
                    case EXTRA_TIME_2_STARTED:
                    case PENALTY_STARTED:
                        if (eventTypeId == EventTypes.ID_KICK_OFF)
                            iconId = R.drawable.e_kickoff;
                        else if (eventTypeId == EventTypes.ID_FINAL_WHISTLE)
                            iconId = R.drawable.e_finalwhistle;
                        break;
                }
            } else {
                iconId = EventTypes.LIST.get(eventTypeId).getIcon();
            }

            Integer minute = item.getMinute();

            // A null minute or minute 0 hides the label, so events at minute 0 show no time.
            if (minute != null && !minute.equals(0)) {
                String minuteStr = ltManager.getMinuteAsText(minute, item.getMatchSectionId());
                this.minute.setText(minuteStr);
                this.minute.setVisibility(View.VISIBLE);
            } else {
                this.minute.setVisibility(View.GONE);
            }
            eventIcon.setImageResource(iconId);

            String title = item.getTitle();

            // The text is cleared as well as hidden so a reused row holds no stale title.
            if (TextUtils.isEmpty(title)) {
                this.title.setVisibility(View.GONE);
                this.title.setText("");
            } else {
                this.title.setText(title);
                this.title.setVisibility(View.VISIBLE);
            }

            String comment = item.getComment();

            if (TextUtils.isEmpty(comment)) {
                this.comment.setVisibility(View.GONE);
                this.comment.setText("");
            } else {
                this.comment.setText(comment);
                this.comment.setVisibility(View.VISIBLE);
            }

            // With neither text present, the title is made visible holding a single space, so the
            // row keeps one visible blank text line.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(comment)) {
                this.title.setText(" ");
                this.title.setVisibility(View.VISIBLE);
            }

            String logoUrl = "";
            boolean logoAvailable = false;

            // The logo is chosen by comparing the event's team id first with home, then with away.
            // No team id, a missing team, or an id matching neither leaves logoUrl empty and falls
            // through to the placeholder.
            if (!TextUtils.isEmpty(item.getTeamId()) && home != null && away != null) {
                if (item.getTeamId().equals(home.getId())) {
                    logoUrl = home.getLogoUrl();
                    logoAvailable = home.isLogoAvailable();
                } else if (item.getTeamId().equals(away.getId())) {
                    logoUrl = away.getLogoUrl();
                    logoAvailable = away.isLogoAvailable();
                }
            }

            // An empty URL shows the ic_empty drawable instead of calling the image loader.
            if (!TextUtils.isEmpty(logoUrl)) {
                imageLoader.setClubLogo(logoUrl, clubLogo, logoAvailable);
            } else {
                clubLogo.setImageResource(R.drawable.ic_empty);
            }
        }
    }
}
