/*
 * Fills one player row from a LivetickerPlayerVo: the name with an optional card icon, the jersey
 * number in either the starting or the substitute column, captain and keeper letters, and the
 * player picture. bindNoSelection fills the same row for a "no player" entry instead. Both bind
 * methods set marker visibility and text appearance on every call, because a recycled row keeps
 * whatever the previous bind left. The caller answers the card lookup through
 * CheckPlayerCardsInterface and loads pictures through the DFBImageLoader it passes in. The
 * Context from the constructor supplies resources and styles.
 */
package de.galveno.egmmobil.lib.ui.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.util.DFBImageLoader;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerVo;

public class PlayerListItemViewHolder extends RecyclerView.ViewHolder {

	public View markerRed;
	public View markerGreen;
	public ImageView icon;
	public TextView player_name;
	public TextView jerseyNumStarting;
	public TextView jerseyNumSubstitute;
	public ImageView official;
	public TextView ctflag;

	private Context mContext;
	/**
	 * Maps a player id to a card drawable; bind treats any result above zero as a drawable
	 * resource id and any other value as no card.
	 */
	public interface CheckPlayerCardsInterface{
		int checkPlayerForCards(String playerId);
	}


	/**
	 * These hold string resource ids, not texts: noSelection is the name for the empty row,
	 * noNumber is used when the jersey number is null, and noneNumber is used for -1 and for the
	 * empty row.
	 */
	private int noSelection = R.string.livetickerPlayerNone;
	private int noNumber = R.string.livetickerPlayerNoNumber;
	private int noneNumber = R.string.livetickerPlayerNoneNumber;

	public PlayerListItemViewHolder(Context context, View itemView) {
		super(itemView);
		markerRed = itemView.findViewById(R.id.marker_red);
		markerGreen = itemView.findViewById(R.id.marker_green);
		icon = (ImageView) itemView.findViewById(R.id.icon1);
		player_name = (TextView) itemView.findViewById(R.id.player_name);
		jerseyNumStarting = (TextView) itemView.findViewById(R.id.jersey_num_starting);
		jerseyNumSubstitute = (TextView) itemView.findViewById(R.id.jersey_num_substitute);
		official = (ImageView) itemView.findViewById(R.id.official);
		ctflag = (TextView) itemView.findViewById(R.id.player_ctflag);

		mContext = context;
	}

	/**
	 * Red wins over green when both flags are true; with neither flag set, both markers are
	 * hidden.
	 */
	public void bindNoSelection(boolean showRedMarker, boolean showGreenMarker) {
		player_name.setText(noSelection);

		// The plain appearance is applied before the marker branch, so the neither case does not
		// keep a red or green style from an earlier use of the row.
		player_name.setTextAppearance(mContext, R.style.livetickerListItemTextTextappearance);

		jerseyNumSubstitute.setText(noneNumber);
		jerseyNumSubstitute.setVisibility(View.VISIBLE);
		jerseyNumStarting.setVisibility(View.INVISIBLE);

		if (showRedMarker) {
			markerGreen.setVisibility(View.INVISIBLE);
			markerRed.setVisibility(View.VISIBLE);
			player_name.setTextAppearance(mContext, R.style.livetickerListItemTextTextappearance_Red);
		} else if (showGreenMarker) {
			markerRed.setVisibility(View.INVISIBLE);
			markerGreen.setVisibility(View.VISIBLE);
			player_name.setTextAppearance(mContext, R.style.livetickerListItemTextTextappearance_Green);
		} else {
			markerGreen.setVisibility(View.INVISIBLE);
			markerRed.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A null player returns at once and leaves every view as an earlier bind set it;
	 * playerCardsInterface and imageLoader are dereferenced without checks.
	 */
	public void bind(LivetickerPlayerVo lplayer,CheckPlayerCardsInterface playerCardsInterface, DFBImageLoader imageLoader, boolean showRedMarker, boolean showGreenMarker) {
		if (lplayer == null) {
			return;
		}

		String firstname = "";
		if (!TextUtils.isEmpty(lplayer.getFirstname())) {
			firstname += lplayer.getFirstname();
		}
		// The space is added only when both parts are present: "Max" and "Muster" give "Max
		// Muster", a last name alone gives "Muster", and neither gives "".
		String surname = "";
		if (!TextUtils.isEmpty(lplayer.getLastname())) {
			if (!TextUtils.isEmpty(firstname)) {
				surname += " ";
			}
			surname += lplayer.getLastname();
		}
		String player_text = firstname + surname;
		// append the card icon to the name, if the player has one
		int cardid = playerCardsInterface.checkPlayerForCards(lplayer.getId());
		if (cardid > 0) {
			// Two spaces are appended but the span covers only the last one, so the image replaces
			// that character and the first space stays as a gap; for "Max Muster" (length 10) the
			// builder has length 12 and the span runs from 11 to 12.
			SpannableStringBuilder spc = new SpannableStringBuilder(player_text+"  ");
			Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), cardid);
			// The bitmap is scaled to a fixed 50 by 50 pixels, whatever the screen density.
			icon = Bitmap.createScaledBitmap(icon, 50, 50, false);
			spc.setSpan(new ImageSpan(mContext, icon, ImageSpan.ALIGN_BASELINE), spc.length() - 1, spc.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			player_name.setText(spc, TextView.BufferType.SPANNABLE);
		} else {
			player_name.setText(player_text);
		}

		// The plain style is applied again, for the same reason as in bindNoSelection, before a
		// marker style may override it.
		player_name.setTextAppearance(mContext, R.style.livetickerListItemTextTextappearance);

		if (showRedMarker) {
			markerGreen.setVisibility(View.INVISIBLE);
			markerRed.setVisibility(View.VISIBLE);
			player_name.setTextAppearance(mContext, R.style.livetickerListItemTextTextappearance_Red);
		} else if (showGreenMarker) {
			markerRed.setVisibility(View.INVISIBLE);
			markerGreen.setVisibility(View.VISIBLE);
			player_name.setTextAppearance(mContext, R.style.livetickerListItemTextTextappearance_Green);
		} else {
			markerGreen.setVisibility(View.INVISIBLE);
			markerRed.setVisibility(View.INVISIBLE);
		}

		// The number text is chosen as follows: null gives the noNumber text, 7 gives "07", 123
		// gives "123", and -1 is first formatted and then replaced by the noneNumber text.
		String num = mContext.getString(noNumber);
		if (lplayer.getJerseyNumber() != null) {
			num = String.format("%02d", lplayer.getJerseyNumber());
			if (lplayer.getJerseyNumber() == -1) num = mContext.getString(noneNumber);
		}
		// Only one of the two number columns is visible. INVISIBLE keeps the other column's space,
		// so the layout does not shift between starters and substitutes.
		if (lplayer.isInStartingEleven()) {
			jerseyNumStarting.setText(num);
			jerseyNumStarting.setVisibility(View.VISIBLE);
			jerseyNumSubstitute.setVisibility(View.INVISIBLE);
		} else {
			jerseyNumSubstitute.setText(num);
			jerseyNumSubstitute.setVisibility(View.VISIBLE);
			jerseyNumStarting.setVisibility(View.INVISIBLE);
		}

		// captain and goalkeeper flags
		String ctInfo = "";
		// A captain gets "C" and a keeper gets "T", so a captain who keeps goal shows "CT".
		if (lplayer.isCaptain()) {
			ctInfo += "C";
		}
		if (lplayer.isKeeper()) {
			ctInfo += "T";
		}
		if (TextUtils.isEmpty(ctInfo)) {
			ctflag.setText("");
			ctflag.setVisibility(View.INVISIBLE);
		} else {
			ctflag.setText(ctInfo);
			ctflag.setVisibility(View.VISIBLE);
		}

		// Both branches hide the official image. The flag passed to setPlayerPicture is always
		// true inside this branch.
		if (lplayer.isImageAvailable()) {
			imageLoader.setPlayerPicture(lplayer.getImageUrl(), icon, lplayer.isImageAvailable());
			official.setVisibility(View.INVISIBLE);
		} else {
			imageLoader.setPlayerDummy(icon);
			official.setVisibility(View.INVISIBLE);
		}


	}


}
