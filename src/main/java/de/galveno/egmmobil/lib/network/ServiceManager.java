/*
 * Turns user actions such as login, password changes, match lists, match results, liveticker
 * edits, referee data and push tokens into starts of Android background services. Most public
 * methods first check Util.isOnline. When offline they answer the caller's ResultReceiver with
 * RESULT_NO_CONNECTION. Otherwise they put the arguments and the receiver under the key "callback"
 * into a Bundle and hand it to startService. Some methods write data through the PersistenceFacade
 * first and pass only ids or flags, so the started service gets that data from storage. Deleting a
 * liveticker event chains two receivers: the first does the local cleanup and may start a minute
 * update, whose receiver then notifies observers.
 */
package de.galveno.egmmobil.lib.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.ObservableType;
import de.galveno.egmmobil.lib.data.util.TeamFavoriteServiceHelper;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.EventTypes;
import de.galveno.egmmobil.lib.model.LivetickerUpdateMinuteData;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.services.ApiConfigurationService;
import de.galveno.egmmobil.lib.network.services.CheckUserAllowedLivetickerService;
import de.galveno.egmmobil.lib.network.services.DivisionMatchListService;
import de.galveno.egmmobil.lib.network.services.DivisionTableService;
import de.galveno.egmmobil.lib.network.services.FunctionaryCardPhotoService;
import de.galveno.egmmobil.lib.network.services.FunctionaryIdCardService;
import de.galveno.egmmobil.lib.network.services.LivetickerCurrentMinuteService;
import de.galveno.egmmobil.lib.network.services.LivetickerDeleteService;
import de.galveno.egmmobil.lib.network.services.LivetickerEventDeleteService;
import de.galveno.egmmobil.lib.network.services.LivetickerEventQueueService;
import de.galveno.egmmobil.lib.network.services.LivetickerEventsService;
import de.galveno.egmmobil.lib.network.services.LivetickerMatchInfoPostService;
import de.galveno.egmmobil.lib.network.services.LivetickerMatchService;
import de.galveno.egmmobil.lib.network.services.LivetickerPlayerDeleteService;
import de.galveno.egmmobil.lib.network.services.LivetickerPlayerPostService;
import de.galveno.egmmobil.lib.network.services.LivetickerPlayerUpdateService;
import de.galveno.egmmobil.lib.network.services.LivetickerPlayersService;
import de.galveno.egmmobil.lib.network.services.LivetickerService;
import de.galveno.egmmobil.lib.network.services.LogoutService;
import de.galveno.egmmobil.lib.network.services.MatchDetailsPostService;
import de.galveno.egmmobil.lib.network.services.MatchDetailsService;
import de.galveno.egmmobil.lib.network.services.MatchListService;
import de.galveno.egmmobil.lib.network.services.MatchofficialsMatchListService;
import de.galveno.egmmobil.lib.network.services.PushDeleteTokenService;
import de.galveno.egmmobil.lib.network.services.PushUpdateTokenService;
import de.galveno.egmmobil.lib.network.services.RefereeAssignmentService;
import de.galveno.egmmobil.lib.network.services.RefereeDatesService;
import de.galveno.egmmobil.lib.network.services.RefereeIdCardPhotoService;
import de.galveno.egmmobil.lib.network.services.RefereeIdCardService;
import de.galveno.egmmobil.lib.network.services.RefereeSuspensionRemoveService;
import de.galveno.egmmobil.lib.network.services.RefereeSuspensionService;
import de.galveno.egmmobil.lib.network.services.UserChangePasswordService;
import de.galveno.egmmobil.lib.network.services.UserCheckPasswordService;
import de.galveno.egmmobil.lib.network.services.UserDivisionsService;
import de.galveno.egmmobil.lib.network.services.UserResetPasswordService;
import de.galveno.egmmobil.lib.network.services.UserService;
import de.galveno.egmmobil.lib.network.services.UserTeamDivisionsService;
import de.galveno.egmmobil.lib.network.services.UserTeamsService;
import de.galveno.egmmobil.lib.network.services.WamService;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerVo;
import de.galveno.egmmobil.lib.vo.LivetickerVo;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;
import de.galveno.egmmobil.lib.vo.SuspensionPeriodVo;
import de.galveno.egmmobil.lib.vo.WamItem;

/**
 * Shared gateway to the network services; all requests go through the one application Context held
 * below.
 */
public class ServiceManager {
    /**
     * Always the application context, so an Activity passed in is not kept alive by the cached
     * instance.
     */
    private Context mContext;

    /**
     * Set by the first getInstance call and reused for the rest of the process.
     */
    private static ServiceManager mInstance;

    /**
     * Reducing the given context to its application context keeps the singleton from pinning a
     * short-lived component such as an Activity.
     */
    public ServiceManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Lazy creation: only the first call's context is used; every later call ignores its argument
     * and returns the same object.
     */
    public static ServiceManager getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new ServiceManager(context);
        }
        return mInstance;

    }

    /**
     * Copies the bundle into the intent's extras, starts the service and returns the intent that
     * was sent; callers that return void drop it.
     */
    private Intent startService(Class<?> service, Bundle bundle) {
        Intent intent = new Intent(mContext, service);
        intent.putExtras(bundle);
        mContext.startService(intent);
        return intent;
    }

    /* USERSERVICE */

    public Intent checkUserFanticker(ResultReceiver callback) {
        // Same check as checkUser but with fanticker mode switched on.
        return checkUserIntern(callback, true);
    }

    /**
     * Regular login check with fanticker mode switched off.
     */
    public Intent checkUser(ResultReceiver callback) {
        return checkUserIntern(callback, false);
    }

    /**
     * Returns the started intent only when online; offline it answers the receiver synchronously
     * and returns null, so callers must handle a null result.
     */
    private Intent checkUserIntern(ResultReceiver callback, boolean isFanticker) {
        PersistenceFacade pf = PersistenceFacadeFactory.getInstance(mContext);
        // The mode is stored before the connectivity check, so it changes even when the request is
        // answered offline.
        pf.setFantickerMode(isFanticker);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedFragmentCode", NaviItemType.LOGIN);
        bundle.putParcelable("callback", callback);
        bundle.putBoolean("fanticker", isFanticker);
        if (Util.isOnline(mContext)) {
            return startService(UserService.class, bundle);
        } else {
            // Offline fallback: a locally stored user counts as logged in (RESULT_USER_OK), no
            // stored user yields RESULT_USER_UNAUTHORIZED.
            if (pf.loadUser() != null) {
                callback.send(Constants.RESULT_USER_OK, null);
            } else {
                callback.send(Constants.RESULT_USER_UNAUTHORIZED, null);
            }
        }
        return null;
    }


    /**
     * Offline the receiver gets RESULT_NO_CONNECTION at once; online the user name and e-mail go
     * to the reset service and the result comes back through the receiver.
     */
    public void resetPasswort(final ResultReceiver callback, String username, String email) {
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("userName", username);
            bundle.putString("email", email);
            startService(UserResetPasswordService.class, bundle);
        }

    }

    /**
     * All three password fields go in unchanged; this method does not compare passwordNew and
     * passwordConfirm.
     */
    public void changePasswort(final ResultReceiver callback, String username, String password, String passwordNew, String passwordConfirm) {
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("userName", username);
            bundle.putString("password", password);
            bundle.putString("passwordNew", passwordNew);
            bundle.putString("passwordConfirm", passwordConfirm);
            startService(UserChangePasswordService.class, bundle);
        }

    }

    /**
     * The old password travels under the key "password", the same key changePasswort uses for the
     * current password.
     */
    public void checkPasswort(final ResultReceiver callback, String username, String passwordOld, String passwordNew) {
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("userName", username);
            bundle.putString("password", passwordOld);
            bundle.putString("passwordNew", passwordNew);
            startService(UserCheckPasswordService.class, bundle);
        }

    }


    /**
     * No connectivity check here, so the service is started even offline.
     */
    public Intent getApiConfiguration(ResultReceiver callback) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("callback", callback);
        return startService(ApiConfigurationService.class, bundle);
    }

    /**
     * Uses the same service as updatePushToken; the only difference is that no "tokenOld" extra is
     * set.
     */
    public Intent postPushToken(ResultReceiver callback, String token) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("callback", callback);
        bundle.putString("token", token);
        return startService(PushUpdateTokenService.class, bundle);
    }

    /**
     * Sends the new token plus the previous one under "tokenOld".
     */
    public Intent updatePushToken(ResultReceiver callback, String token, String oldToken) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("callback", callback);
        bundle.putString("token", token);
        bundle.putString("tokenOld", oldToken);
        return startService(PushUpdateTokenService.class, bundle);
    }

    /**
     * No connectivity check; the token is handed to the delete service as given.
     */
    public Intent deletePushToken(ResultReceiver callback, String token) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("callback", callback);
        bundle.putString("token", token);
        return startService(PushDeleteTokenService.class, bundle);
    }

    /**
     * Starts the logout service with only the receiver; no token is passed in the bundle.
     */
    public Intent deleteLoginToken(ResultReceiver callback) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("callback", callback);
        return startService(LogoutService.class, bundle);
    }

    /**
     * Reuses UserService but sets a requestMode, which the login check bundle never contains.
     */
    public Intent saveUserAgb(ResultReceiver callback, String agbId) {
        Bundle bundle = new Bundle();
        bundle.putInt("requestMode", Constants.REQUEST_MODE_POST_AGBINFO);
        bundle.putString("agbId", agbId);
        bundle.putParcelable("callback", callback);
        return startService(UserService.class, bundle);
    }


    /* MATCHLISTSERVICE */
    public void retrieveMatchList(ResultReceiver callback, int weekId, int seasonId, TeamFavoriteServiceHelper favHelper) {
        // Offline the receiver gets RESULT_NO_CONNECTION and no service starts.
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            // Include ids take priority: if any are set, exclude ids are ignored; if neither is
            // set, no team filter key is added.
            if (favHelper.hasIncludeIds()) {
                bundle.putString("include_team_ids", favHelper.getIncludeIdsCombined());
            } else if (favHelper.hasExcludeIds()) {
                bundle.putString("exclude_team_ids", favHelper.getExcludeIdsCombined());
            }
            startService(MatchListService.class, bundle);
        }

    }

    /**
     * Only the division id is passed on to the service.
     */
    public void retrieveDivisionMatchList(final ResultReceiver callback, int weekId, int seasonId, String divisionId) {
        if (!Util.isOnline(mContext)) {
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("divisionId", divisionId);
            startService(DivisionMatchListService.class, bundle);
        }
    }

    /**
     * The filter id is passed as an int under "matchesFilterId".
     */
    public void retrieveMatchofficialsMatchList(ResultReceiver callback, int matchesFilterId) {
        if (!Util.isOnline(mContext)) {
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putInt("matchesFilterId", matchesFilterId);
            startService(MatchofficialsMatchListService.class, bundle);
        }
    }



    /* MATCHDETAILSSERVICE */
    public void retrieveMatchDetails(final ResultReceiver callback, String matchId, boolean isFanticker) {
        // The fanticker flag travels with the match id so the service knows which mode the details
        // are requested for.
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("matchId", matchId);
            bundle.putBoolean("fanticker", isFanticker);
            startService(MatchDetailsService.class, bundle);
        }

    }

    /**
     * The match details are saved locally only when online; offline the receiver gets
     * RESULT_NO_CONNECTION and md is not stored.
     */
    public void postMatchResult(final ResultReceiver callback, String matchId, MatchDetailsVo md, boolean createLiveticker) {
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            PersistenceFacade pf = PersistenceFacadeFactory.getInstance(mContext);
            // Saved before the service starts, because the bundle carries only the match id and
            // the liveticker flag, not the details themselves.
            pf.saveMatchDetails(md);
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("matchId", matchId);
            bundle.putBoolean("liveticker", createLiveticker);
            startService(MatchDetailsPostService.class, bundle);
        }

    }

    /**
     * Requests the league table for one division.
     */
    public void retrieveTableEntries(ResultReceiver callback, String divisionId) {
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("divisionId", divisionId);
            startService(DivisionTableService.class, bundle);
        }

    }

    /**
     * Starts the team list request with only the receiver.
     */
    public void retrieveUserTeams(ResultReceiver callback) {
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            startService(UserTeamsService.class, bundle);
        }

    }

    /**
     * Asks whether the current user may run a liveticker for the given match.
     */
    public void checkLivetickerByUserAndMatchAllowed(ResultReceiver callback, String matchId) {
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("matchId", matchId);
            startService(CheckUserAllowedLivetickerService.class, bundle);
        }

    }

    /**
     * Starts liveticker creation for a match; the result arrives through the receiver.
     */
    public void createLiveticker(ResultReceiver callback, String matchId) {
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("matchId", matchId);
            startService(LivetickerService.class, bundle);
        }

    }

    /**
     * Loads the liveticker that belongs to a match.
     */
    public void retrieveLivetickerByMatch(ResultReceiver callback, String matchId) {
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("matchId", matchId);
            startService(LivetickerMatchService.class, bundle);
        }

    }

    /**
     * No connectivity check and no caller receiver: a plain ResultReceiver bound to the main
     * looper is passed, and its default onReceiveResult does nothing, so the result is dropped.
     */
    public void deleteLiveticker(String id) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("callback", new ResultReceiver(new Handler(mContext.getMainLooper())));
        bundle.putString("livetickerId", id);
        startService(LivetickerDeleteService.class, bundle);
    }

    /**
     * Loads all events of one liveticker.
     */
    public void retrieveLivetickerEvents(final ResultReceiver callback, String livetickerId) {
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("livetickerId", livetickerId);
            startService(LivetickerEventsService.class, bundle);
        }

    }


    /**
     * Offline this returns silently: no receiver is told and the local event stays in place.
     */
    public void deleteLivetickerEvent(final String id) {
        if (!Util.isOnline(mContext)) return;

        Bundle bundle = new Bundle();
        // The local cleanup runs only after the server answers, through the receiver built below.
        bundle.putParcelable("callback", deleteLivetickerEventLocalCallback(id));
        bundle.putString("eventId", id);
        startService(LivetickerEventDeleteService.class, bundle);
    }

    /**
     * Runs for any result code: it loads the event and the current liveticker, then removes the
     * event locally. Final whistle events also reset the liveticker minute.
     */
    private DfbnetResultReceiver deleteLivetickerEventLocalCallback(final String id) {
        return new DfbnetResultReceiver(mContext) {
            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
                PersistenceFacade dataFacade = PersistenceFacadeFactory.getInstance(mContext);
                // Read before the local delete, so the event's type, minute and match section are
                // still available.
                LivetickerEventVo event = dataFacade.loadLivetickerEvent(id);
                LivetickerVo liveticker = dataFacade.loadLiveticker();
                if (EventTypes.FINAL_WHISTLE.getId() == event.getEventTypeId()) {
                    // Converts the event minute to milliseconds, e.g. minute 90 gives 90 * 60 *
                    // 1000 = 5,400,000. The int product stays in range up to minute 35,791.
                    final int durationMillis = event.getMinute() * 60 * 1000;
                    final LivetickerUpdateMinuteData updateData = new LivetickerUpdateMinuteData(liveticker.getId(), event.getMatchSectionId(), durationMillis);
                    // Starts the minute update, whose own receiver later sends the
                    // LIVETICKER_EVENTS notification.
                    updateLivetickerCurrentMinute(deleteLivetickerEventUpdateMinuteCallback(id), updateData);
                    // The final whistle branch passes false here, while all other events take the
                    // branch below with true.
                    dataFacade.deleteLivetickerEvent(id, false);
                } else {
                    dataFacade.deleteLivetickerEvent(id, true);
                }
            }
            @Override
            protected void onDialogClose(int i, Bundle bundle) {
                // no interaction
            }
        };
    }

    /**
     * Once the minute update answers, whatever its result code, observers of LIVETICKER_EVENTS are
     * notified.
     */
    private DfbnetResultReceiver deleteLivetickerEventUpdateMinuteCallback(final String id) {
        return new DfbnetResultReceiver(mContext) {
            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
                PersistenceFacadeFactory.getInstance(mContext).sendNotification(ObservableType.LIVETICKER_EVENTS);
            }

            @Override
            protected void onDialogClose(int i, Bundle bundle) {
                // No interaction.
            }
        };
    }

    /**
     * Queues the event in local storage first, then starts the queue service after a short delay.
     * The queue service, not this call, sends the event.
     */
    public void postLivetickerEvent(final String livetickerId, LivetickerEventVo incomingEvent, final LivetickerUpdateMinuteData updateMinuteData) {
        PersistenceFacade pf = PersistenceFacadeFactory.getInstance(mContext);
        pf.saveLivetickerEventInQueue(livetickerId, incomingEvent);
        final ResultReceiver callback;
        // A minute update follows only for data with a positive duration; null data or a duration
        // of 0 gets a plain receiver that drops the result.
        if (updateMinuteData != null && updateMinuteData.getDurationMillis() > 0) {
            callback = new DfbnetResultReceiver(mContext) {
                @Override
                protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
                    // Runs after the queue service reports back, so the minute is updated only
                    // after the event upload was attempted.
                    updateLivetickerCurrentMinute(updateMinuteData);
                }

                @Override
                protected void onDialogClose(int resultCode, Bundle resultData) {
                    // noop
                }
            };
        } else {
            callback = new ResultReceiver(new Handler(mContext.getMainLooper()));
        }
        // Delays the start by 500 ms on a separate thread, so the caller's thread is not blocked.
        new Thread() {
            @Override
            public void run() {
                try {
                    // wait needs the monitor of the object it is called on, here the thread object
                    // itself; nothing notifies it, so it simply times out.
                    synchronized (this) {
                        wait(500);
                    }
                } catch (InterruptedException e) { }

                Bundle bundle = new Bundle();
                bundle.putParcelable("callback", callback);
                startService(LivetickerEventQueueService.class, bundle);
            }
        }.start();
    }

    /**
     * Convenience overload without a minute update.
     */
    public void postLivetickerEvent(String livetickerId, LivetickerEventVo incomingEvent) {
        postLivetickerEvent(livetickerId, incomingEvent, null);
    }

    // Start sending of pending liveticker events queue
    public void startLivetickerQueue() {
        // Starts the queue service without a connectivity check, using a receiver that drops the
        // result.
        Bundle bundle = new Bundle();
        bundle.putParcelable("callback", new ResultReceiver(new Handler(mContext.getMainLooper())));
        startService(LivetickerEventQueueService.class, bundle);
    }

    /**
     * Loads the players of a liveticker.
     */
    public void retrieveLivetickerPlayers(ResultReceiver callback, String livetickerId) {
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("livetickerId", livetickerId);
            startService(LivetickerPlayersService.class, bundle);
        }

    }

    /**
     * No connectivity check: the player is stored locally first and the bundle carries only the
     * liveticker id.
     */
    public void postLivetickerPlayer(ResultReceiver callback, String livetickerId, LivetickerPlayerVo livetickerPlayerVo) {
        PersistenceFacade pf = PersistenceFacadeFactory.getInstance(mContext);
        pf.saveLivetickerPlayer(livetickerPlayerVo);
        Bundle bundle = new Bundle();
        bundle.putParcelable("callback", callback);
        bundle.putString("livetickerId", livetickerId);
        startService(LivetickerPlayerPostService.class, bundle);

    }

    public void postRefereePhoto(ResultReceiver callback, String base64String) {

            // A null photo string does nothing at all, and the receiver is never answered.
            if(base64String != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("callback", callback);
                bundle.putString("refereePhotoVo", base64String);
                startService(RefereeIdCardPhotoService.class, bundle);
            }

    }

    /**
     * Same as the referee photo: null input starts nothing and leaves the receiver unanswered.
     */
    public void postFunctionaryPhoto(ResultReceiver callback, String base64String) {

        if(base64String != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("functionaryPhotoVo", base64String);
            startService(FunctionaryCardPhotoService.class, bundle);
        }

    }

    /**
     * No connectivity check; the result goes to a receiver that drops it.
     */
    public void deleteLivetickerPlayer(String id) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("callback", new ResultReceiver(new Handler(mContext.getMainLooper())));
        bundle.putString("playerId", id);
        startService(LivetickerPlayerDeleteService.class, bundle);
    }

    /**
     * Overload for callers that do not need the result; it uses a receiver on the main looper that
     * drops it.
     */
    public void updateLivetickerCurrentMinute(LivetickerUpdateMinuteData updateMinuteData) {
        updateLivetickerCurrentMinute(new ResultReceiver(new Handler(mContext.getMainLooper())), updateMinuteData);
    }

    /**
     * No connectivity check; the update data is split into three extras, and a null
     * updateMinuteData throws here.
     */
    public void updateLivetickerCurrentMinute(ResultReceiver resultReceiver, LivetickerUpdateMinuteData updateMinuteData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("callback", resultReceiver);
        bundle.putString("livetickerId", updateMinuteData.getLivetickerId());
        bundle.putInt("matchSectionId", updateMinuteData.getMatchSectionId());
        bundle.putLong("durationMillis", updateMinuteData.getDurationMillis());
        startService(LivetickerCurrentMinuteService.class, bundle);
    }

    /**
     * Two flags control how the service handles the refreshed players: refreshInDB and
     * removeOwnPlayer.
     */
    public void updateLivetickerPlayers(ResultReceiver callback, String livetickerId, boolean refresh, boolean removeOwn) {
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("livetickerId", livetickerId);
            bundle.putBoolean("refreshInDB", refresh);
            bundle.putBoolean("removeOwnPlayer", removeOwn);
            startService(LivetickerPlayerUpdateService.class, bundle);
        }

    }

    /**
     * Search variant of retrieveUserWam that goes to WamService.
     */
    public void wamSearch(ResultReceiver callback, WamItem season, WamItem association, WamItem competitionType, WamItem categorie, WamItem competitionLevel, WamItem block) {
        retrieveUserWam(callback, true, season, association, competitionType, categorie, competitionLevel, block);
    }

    /**
     * Division variant of retrieveUserWam that goes to UserDivisionsService.
     */
    public void retrieveUserDivisions(ResultReceiver callback, WamItem season, WamItem association, WamItem competitionType, WamItem categorie, WamItem competitionLevel, WamItem block) {
        retrieveUserWam(callback, false, season, association, competitionType, categorie, competitionLevel, block);
    }

    /**
     * Each non-null filter adds its id under its own key and null filters are left out. E.g. only
     * season and association give a bundle with callback, season_id and tenant_id. The wam flag
     * then selects the service.
     */
    public void retrieveUserWam(ResultReceiver callback, boolean wam, WamItem season, WamItem association, WamItem competitionType, WamItem categorie, WamItem competitionLevel, WamItem block) {
        if (!Util.isOnline(mContext)) {
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            if (season != null) {
                bundle.putString("season_id", season.getId());
            }
            if (association != null) {
                bundle.putString("tenant_id", association.getId());
            }
            if (competitionType != null) {
                bundle.putString("competition_basic_type_id", competitionType.getId());
            }
            if (categorie != null) {
                bundle.putString("team_type_id", categorie.getId());
            }
            if (competitionLevel != null) {
                bundle.putString("competition_level_id", competitionLevel.getId());
            }
            if (block != null) {
                bundle.putString("playing_area_id", block.getId());
            }
            if (wam) {
                startService(WamService.class, bundle);
            } else {
                startService(UserDivisionsService.class, bundle);
            }
        }
    }

    /**
     * Applies the same include-before-exclude team filter rule as retrieveMatchList.
     */
    public void retrieveUserTeamDivisions(final ResultReceiver callback, TeamFavoriteServiceHelper favHelper) {
        if (!Util.isOnline(mContext)) {
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            if (favHelper.hasIncludeIds()) {
                bundle.putString("include_team_ids", favHelper.getIncludeIdsCombined());
            } else if (favHelper.hasExcludeIds()) {
                bundle.putString("exclude_team_ids", favHelper.getExcludeIdsCombined());
            }
            startService(UserTeamDivisionsService.class, bundle);
        }
    }

    /**
     * Optional fields are sent only when given, so the service can tell a missing value from a
     * real one; spectators is unboxed only after its null check.
     */
    public void postMatchTickerInfo(ResultReceiver resultReceiver, String livetickerId, Integer spectators, String venue) {
        if (!Util.isOnline(mContext)) {
            resultReceiver.send(Constants.RESULT_NO_CONNECTION, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", resultReceiver);
            bundle.putString("livetickerId", livetickerId);
            if (spectators != null) {
                bundle.putInt("spectators", spectators);
            }
            if (venue != null) {
                bundle.putString("venue", venue);
            }
            startService(LivetickerMatchInfoPostService.class, bundle);
        }
    }

    /**
     * Sends the confirmation for one match official assignment.
     */
    public void postAssignmentConfirmation(ResultReceiver callback, String matchOfficialId) {
        if (!Util.isOnline(mContext)){
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("matchOfficialId", matchOfficialId);
            startService(RefereeAssignmentService.class, bundle);
        }

    }

    /**
     * Starts the referee dates request with only the receiver.
     */
    public void retrieveRefereeDates(ResultReceiver callback) {
        if (!Util.isOnline(mContext)) {
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            startService(RefereeDatesService.class, bundle);
        }
    }

    /**
     * Requests the referee id card.
     */
    public void retrieveRefereeIdCard(ResultReceiver callback) {
        if (!Util.isOnline(mContext)) {
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            startService(RefereeIdCardService.class, bundle);
        }
    }

    /**
     * Requests the functionary id card.
     */
    public void retrieveFunctionaryIdCard(ResultReceiver callback) {
        if (!Util.isOnline(mContext)) {
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            startService(FunctionaryIdCardService.class, bundle);
        }
    }

    /**
     * The suspension period is stored only when online, and the bundle carries no data beyond the
     * receiver.
     */
    public void postSuspensionPeriod(ResultReceiver callback, SuspensionPeriodVo suspensionPeriodVo) {
        if (!Util.isOnline(mContext)) {
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        } else {
            PersistenceFacade pf = PersistenceFacadeFactory.getInstance(mContext);
            pf.saveSuspensionPeriod(suspensionPeriodVo);
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            startService(RefereeSuspensionService.class, bundle);
        }
    }

    /**
     * The suspension period id is passed under the key "refereeId".
     */
    public void deleteSuspensionPeriod(ResultReceiver callback, String suspensionPeriodId) {
        if (!Util.isOnline(mContext)) {
            callback.send(Constants.RESULT_NO_CONNECTION, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("callback", callback);
            bundle.putString("refereeId", suspensionPeriodId);
            startService(RefereeSuspensionRemoveService.class, bundle);
        }
    }

}
