/*
 * Shows a liveticker player list in a RecyclerView. The list is sorted before it reaches the base
 * adapter, and a head row changes with the mode: a home/away team switch in team mode, a player
 * row otherwise. Each content row can ask checkPlayerForCards for its card icon. That method scans
 * mEvents, which holds the stored liveticker events plus the queued events of the current
 * liveticker. Two row positions, isRed and isGreen, mark a red and a green selection. Setting one
 * to the other's position clears the other, and each change redraws both the new and the former
 * row.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.DFBImageLoader;
import de.galveno.egmmobil.lib.data.util.PlayerLineupComparator;
import de.galveno.egmmobil.lib.interfaces.LivetickerEventlistInterface;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.EventlistEvent;
import de.galveno.egmmobil.lib.model.QueueEvent;
import de.galveno.egmmobil.lib.ui.viewholder.PlayerListItemViewHolder;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerVo;
import de.galveno.egmmobil.lib.vo.LivetickerTeamVo;
import de.galveno.egmmobil.lib.vo.LivetickerVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Adapter um Spielerliste anzuzeigen.
 */
@SuppressWarnings("PMD.GodClass")
public class PlayerListAdapterNew extends DFBLibRecyclerViewAdapter<LivetickerPlayerVo> implements PlayerListItemViewHolder.CheckPlayerCardsInterface {
   /**
    * Values for playerListMode: only team mode keeps the empty view and refresh, and only inline
    * mode adds the footer row.
    */
   public static final int PLAYER_LIST_MODE_RAW = 0;
   public static final int PLAYER_LIST_MODE_TEAMS = 1;
   public static final int PLAYER_LIST_MODE_INLINE = 2;
   
   private PersistenceFacade mStorage;
   private DFBImageLoader mImageLoader;
   private List<LivetickerPlayerVo> mSortedItems = new ArrayList<LivetickerPlayerVo>();
   private List<LivetickerEventlistInterface> mEvents;
   private int mPlayerListMode = PLAYER_LIST_MODE_TEAMS;
   /**
    * Adapter positions of the red and green marked rows, -1 when none; setRedMode and setGreenMode
    * keep them from pointing at the same row.
    */
   private int isRed = -1;
   private int isGreen = -1;

   private TeamSelectorListener mTeamSelectListener;

   private String mClubId;
   
   /**
    * Receives taps on the home and away tabs of the team-mode head row.
    */
   public interface TeamSelectorListener {
      void onShowHomeTeamClicked();
      void onShowAwayTeamClicked();
   }
   
   public PlayerListAdapterNew(Context context, int playerListMode) {
      super(context, 1);
      mStorage = PersistenceFacadeFactory.getInstance(context);
      mImageLoader = DFBImageLoader.getInstance(mContext);
      // mEvents must exist before updateEventList runs, because that method clears and fills it.
      mEvents = new ArrayList<>();
      mPlayerListMode = playerListMode;
      setEmptyString(R.string.eventNoPlayerAvailable);
      updateEventList();
      useHeadView(true); // every mode has a head view in the first row
      useDiffFeature(true);
      // empty view and refresh are only used in team mode
      if (mPlayerListMode != PLAYER_LIST_MODE_TEAMS) {
         useEmpty(false);
         useRefresh(false);
      }
      if (mPlayerListMode == PLAYER_LIST_MODE_INLINE) {
         useFootView(true);
      }

   }
   
   /**
    * The listener reaches the head row only when that row is created, so a later call does not
    * change an existing head row.
    */
   public void setTeamSelectListener(TeamSelectorListener listener) {
      mTeamSelectListener = listener;
   }

   /**
    * Rebuilds mEvents from scratch: stored events wrapped as EventlistEvent, skipping null
    * entries, then the queued events of the stored liveticker if one exists; card icons only
    * change once this runs and rows are bound again.
    */
   public void updateEventList() {
      mEvents.clear();
      List<LivetickerEventVo> events = mStorage.loadLivetickerEvents();
      if (events != null) {
         for (LivetickerEventVo event: events) {
            if (event != null) {
               mEvents.add(new EventlistEvent(event));
            }
         }
      }
      LivetickerVo liveticker = mStorage.loadLiveticker();
      if (liveticker != null) {
         List<QueueEvent> queuedEvents = mStorage.loadLivetickerEventsFromQueue(liveticker.getId());
         if (queuedEvents != null) {
            mEvents.addAll(queuedEvents);
         }
      }
   }

   /**
    * A null collection leaves the shown list as it was, while an empty one is passed on and clears
    * it; non-empty input is copied into mSortedItems and sorted with PlayerLineupComparator, so
    * the caller's collection keeps its order.
    */
   @Override
   public void setItems(Collection<LivetickerPlayerVo> items) {
      mSortedItems.clear();
      if (items != null) {
         if (items.size() > 0) {
            mSortedItems.addAll(items);
            Collections.sort(mSortedItems, new PlayerLineupComparator());
         }
         super.setItems(mSortedItems);
         mSortedItems.clear();
      }
   }
   
   /**
    * Marks position red and redraws it and the former red row. Example: green at 4, setRedMode(4)
    * sets red to 4, then setGreenMode(-1) clears green and redraws row 4 again. That inner call
    * stops there because green is then -1, so the two methods do not call each other endlessly.
    */
   public void setRedMode(int position) {
      int lastPos = isRed;
      if (lastPos == -1) {
         lastPos = -1;
      }
      isRed = position;
      if (isRed != -1) {
         notifyItemChanged(isRed);
      }
      if (lastPos != -1) {
         notifyItemChanged(lastPos);
      }
      if (isRed == isGreen && isRed != -1) {
         setGreenMode(-1);
      }
   }

   /**
    * Mirror of setRedMode for the green mark; passing -1 only clears it.
    */
   public void setGreenMode(int position) {
      int lastPos = isGreen;
      if (lastPos == -1) {
         lastPos = -1;
      }
      isGreen = position;
      if (isGreen != -1) {
         notifyItemChanged(isGreen);
      }
      if (lastPos != -1) {
         notifyItemChanged(lastPos);
      }
      if (isGreen == isRed && isGreen != -1) {
         setRedMode(-1);
      }
   }

   public void setClubId(String playersClubId) {
      mClubId = playersClubId;
   }

   /**
    * Head row for team mode: two tabs, with home selected at start. Each tap moves the selected
    * state to the tapped tab before telling the listener; with no listener the tabs get no click
    * handlers.
    */
   private static class TeamSelectHeadViewHolder extends RecyclerView.ViewHolder {
      public View home;
      public View away;
      public ImageView homeIcon;
      public ImageView awayIcon;

      public TeamSelectHeadViewHolder(View view, final TeamSelectorListener listener) {
         super(view);
         home = itemView.findViewById(R.id.team1);
         away = itemView.findViewById(R.id.team2);
         homeIcon = itemView.findViewById(R.id.team1_icon);
         awayIcon = itemView.findViewById(R.id.team2_icon);
         home.setSelected(true);
         if (listener != null) {
            home.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  away.setSelected(false);
                  home.setSelected(true);
                  listener.onShowHomeTeamClicked();
               }
            });
            away.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  home.setSelected(false);
                  away.setSelected(true);
                  listener.onShowAwayTeamClicked();
               }
            });
         }
      }

      /**
       * A missing team leaves its icon as inflated.
       */
      public void bind(DFBImageLoader mImageLoader, LivetickerTeamVo home, LivetickerTeamVo away) {
         if (home != null) {
            mImageLoader.setClubLogo(home.getLogoUrl(), homeIcon, home.isLogoAvailable());
         }
         if (away != null) {
            mImageLoader.setClubLogo(away.getLogoUrl(), awayIcon, away.isLogoAvailable());
         }
      }
   }


   /**
    * Team mode gets the team switch; the other modes reuse the player row layout as head.
    */
   @Override
   public RecyclerView.ViewHolder onCreateHeadViewHolder(ViewGroup parent) {
      if (mPlayerListMode == PLAYER_LIST_MODE_TEAMS) {
         return new TeamSelectHeadViewHolder(inflateLayout(R.layout.liveticker_player_header, parent), mTeamSelectListener);
      }
      // in selection mode, we show the player card as head view
      PlayerListItemViewHolder vh = new PlayerListItemViewHolder(mContext, inflateLayout(R.layout.liveticker_player_row, parent));
      return vh;
   }

   @Override
   public void onBindHeadViewHolder(RecyclerView.ViewHolder holder, final int position) {
      // Nothing is bound when no liveticker is stored, in any mode.
      LivetickerVo t = mStorage.loadLiveticker();
      if (t != null) {
         if (mPlayerListMode == PLAYER_LIST_MODE_TEAMS) {
            ((TeamSelectHeadViewHolder) holder).bind(mImageLoader, t.getHome(), t.getAway());
         } else {
            // in selection mode, we show the player card as head view
            PlayerListItemViewHolder vh = (PlayerListItemViewHolder) holder;
            // The head compares the marks with its own position, so a red or green mark on that
            // position shows in the head row.
            boolean isRedSelected = (isRed == position);
            boolean isGreenSelected = (isGreen == position);
            vh.bindNoSelection(isRedSelected, isGreenSelected);
         }
      }
   }


   @Override
   public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, final int viewType) {

      PlayerListItemViewHolder vh = new PlayerListItemViewHolder(mContext, inflateLayout(R.layout.liveticker_player_row, parent));
      return vh;
   }

   @Override
   public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
      PlayerListItemViewHolder vh = (PlayerListItemViewHolder) holder;
      boolean isRedSelected = (isRed == position);
      boolean isGreenSelected = (isGreen == position);
      LivetickerPlayerVo player = getItem(position);
      // The adapter is passed in as the CheckPlayerCardsInterface, through which the row can reach
      // checkPlayerForCards.
      vh.bind(player, this, mImageLoader, isRedSelected, isGreenSelected);
   }

   @Override
   public RecyclerView.ViewHolder onCreateFootViewHolder(ViewGroup parent) {
      return new AddPlayerFootViewHolder(inflateLayout(R.layout.liveticker_player_footer, parent));
   }

   private static class AddPlayerFootViewHolder extends RecyclerView.ViewHolder {
      
      public AddPlayerFootViewHolder(View itemView) {
         super(itemView);
      }
   }

   /**
    * A preselection becomes the green mark and, through setGreenMode, drops a red mark at the same
    * position.
    */
   @Override
   public void setPreselectedPosition(int position) {
      setGreenMode(position);
   }

   /**
    * Only content rows are compared field by field: id, first and last name, jersey number,
    * starting-eleven flag and team must all match. Any other view type counts as unchanged.
    */
   @Override
   public boolean compareItemsContent(int viewType, LivetickerPlayerVo item, LivetickerPlayerVo newItem) {
      boolean result = true;
      switch (viewType) {
         case TYPE_ROW_CONTENT:
            result = !(!Util.compare(item.getId(), newItem.getId()) || !Util.compare(item.getFirstname(), newItem.getFirstname())
                    || !Util.compare(item.getLastname(), newItem.getLastname()) || !Util.compare(item.getJerseyNumber(), newItem.getJerseyNumber())
                    || item.isInStartingEleven() != newItem.isInStartingEleven()
                    || !Util.compare(item.getTeam(), newItem.getTeam()));
            break;
      }
      return result;
   }

   /**
    * Returns the drawable of the highest card among events whose first player equals playerId, or
    * 0 if there is none. A red card ends the scan at once because nothing ranks above it, and
    * yellow-red ranks above yellow. Example: a yellow and then a yellow-red event for one player
    * give the yellow-red icon.
    */
   @Override
   public int checkPlayerForCards(String playerId) {
      boolean hasYellow = false;
      boolean hasYellowRed = false;
      boolean hasRed = false;
      
      if (mEvents != null) {
         if (! mEvents.isEmpty()) {
            for (LivetickerEventlistInterface event : mEvents) {
               if ((event.getPlayer1Id() != null) && (event.getPlayer1Id().equals(playerId))) {
                  // event type ids: 3 = red, 9 = yellow-red, 2 = yellow card
                  if (hasCard(event.getEventTypeId(), 3)) {
                     hasRed = true;
                     break;
                  }
                  if (hasCard(event.getEventTypeId(), 9)) {
                     hasYellowRed = true;
                  }
                  if (hasCard(event.getEventTypeId(), 2)) {
                     hasYellow = true;
                  }
               }
            }
         }
      }
      if (hasRed) {
         return R.drawable.ic_red_card;
      } else if (hasYellowRed) {
         return R.drawable.ic_yellow_red_card;
      } else if (hasYellow) {
         return R.drawable.ic_yellow_card;
      }
      return 0;
   }

   /**
    * A null event type never counts as a card; the Integer is unboxed only after the null check.
    */
   private boolean hasCard(Integer eventTypeId, int cardId) {
      return ((eventTypeId != null) && (eventTypeId == cardId));
   }
}
