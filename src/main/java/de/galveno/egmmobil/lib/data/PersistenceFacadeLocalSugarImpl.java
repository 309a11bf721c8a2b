/*
 * Serves as the app's persistence facade. Users, menu items, favorites and a queue of pending
 * liveticker events are kept in database tables, while match, table, division, liveticker and
 * referee data live only in fields of this instance. Methods that change observable data call
 * sendNotification, which marks that observable type as changed and sends a local broadcast to the
 * receiver registered in the constructor. The fanticker mode flag decides which user table and
 * which ticker token the user and token methods use. Favorites are stored per user, keyed by the
 * sub of the stored user's userinfo.
 */
package de.galveno.egmmobil.lib.data;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.galveno.egmmobil.lib.auth.TokenPersistenceService;
import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenDFBnet;
import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenFanticker;
import de.galveno.egmmobil.lib.data.util.FavoriteType;
import de.galveno.egmmobil.lib.data.util.MatchListParser;
import de.galveno.egmmobil.lib.data.util.ObservableType;
import de.galveno.egmmobil.lib.data.util.PersistenceChangedReceiver;
import de.galveno.egmmobil.lib.data.util.PersistenceObservable;
import de.galveno.egmmobil.lib.data.util.TeamSite;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.MatchResultData;
import de.galveno.egmmobil.lib.model.QueueEvent;
import de.galveno.egmmobil.lib.model.TokenData;
import de.galveno.egmmobil.lib.util.Preferences;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.AppFeatureVo;
import de.galveno.egmmobil.lib.vo.DivisionVo;
import de.galveno.egmmobil.lib.vo.FunctionaryVo;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;
import de.galveno.egmmobil.lib.vo.LivetickerKickoffVo;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerContainerVo;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerVo;
import de.galveno.egmmobil.lib.vo.LivetickerVo;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;
import de.galveno.egmmobil.lib.vo.MenuItemVo;
import de.galveno.egmmobil.lib.vo.PolicyCriterionMessageVo;
import de.galveno.egmmobil.lib.vo.RefereeDatesVo;
import de.galveno.egmmobil.lib.vo.RefereeIdCardVo;
import de.galveno.egmmobil.lib.vo.SuspensionPeriodVo;
import de.galveno.egmmobil.lib.vo.TableEntryVo;
import de.galveno.egmmobil.lib.vo.TeamTypeTeamVo;
import de.galveno.egmmobil.lib.vo.TeamVo;
import de.galveno.egmmobil.lib.vo.UserVo;
import de.galveno.egmmobil.lib.vo.UserinfoVo;
import de.galveno.egmmobil.lib.vo.WamData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

/**
 * Extends PersistenceObservable so observers can register for a single ObservableType. It also
 * implements the full PersistenceFacade contract, mixing database-backed members with in-memory
 * caches that are lost when this instance is discarded.
 */
public class PersistenceFacadeLocalSugarImpl extends PersistenceObservable implements PersistenceFacade {

    /**
     * Used for the broadcast manager, preferences, the token service and new favorite rows, so it
     * must outlive this object.
     */
    private Context mContext;
    /**
     * Set by registerReceiver and cleared by unregisterReceiver; a second registerReceiver call
     * without unregistering replaces the reference while the first receiver stays registered.
     */
    private PersistenceChangedReceiver mReceiver;

    /**
     * False until setFantickerMode is called. It chooses between UserFantickerPersistence and
     * UserPersistence and between the ticker token and the main token.
     */
    private boolean mFantickerMode;

    /**
     * In-memory only. saveMessages keeps the caller's list itself, so clearMessages empties that
     * same list object.
     */
    private List<String> messages;
    private List<PolicyCriterionMessageVo> policyCriterionMessages;

    private MatchListParser matchListParser;
    private MatchDetailsVo matchDetails;
    private LivetickerVo liveticker;

    private List<LivetickerEventVo> livetickerEvents;
    private LivetickerPlayerVo livetickerPlayer;
    private LivetickerPlayerContainerVo livetickerPlayers;
    private List<TableEntryVo> tableEntries;
    /**
     * Keyed by an int; saving this map notifies TABLE_ENTRIES, while saving the plain list above
     * sends nothing.
     */
    private SparseArray<TableEntryVo> tableEntriesNew;

    private List<DivisionVo> divisions;
    private UserDivisionPersistence userDivision;
    private MatchResultData matchResultData;

    private RefereeDatesVo refereeDates;
    private RefereeIdCardVo refereeIdCardVo;
    private FunctionaryVo functionaryIdCardVo;
    private SuspensionPeriodVo suspensionPeriod;
    private WamData wamData;

    /**
     * Keyed by feature id; stays null until saveFeatureList is called, which getFeature allows
     * for.
     */
    private SparseArray<AppFeatureVo> appFeatures;

    /**
     * Package-private, so instances are made inside this package; the broadcast receiver is
     * registered at once, so notifications can be delivered from the first save on.
     */
    PersistenceFacadeLocalSugarImpl(Context context) {
        this.mContext = context;
        registerReceiver();
    }

    @Override
    public void registerReceiver() {
        mReceiver = new PersistenceChangedReceiver();
        // The action string here must match the one set in sendNotification, or the local
        // broadcast manager will not deliver the intents to this receiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter("de.galveno.egmmobil.lib.PERSISTENCE_DATA_CHANGED"));
    }

    @Override
    public void unregisterReceiver() {
        // Drops the receiver reference after unregistering, so a later registerReceiver call
        // starts with a fresh receiver.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    @Override
    public void registerPersistenceObserver(Observer observer, ObservableType observableType) {
        addObserver(observer, observableType);
    }

    @Override
    public void unregisterPersistenceObserver(Observer observer, ObservableType observableType) {
        deleteObserver(observer, observableType);
    }

    @Override
    public void sendNotification(ObservableType observableType) {
        // The change flag is set for this type before the broadcast goes out, so whatever handles
        // the broadcast sees the type as changed.
        setChanged(observableType);
        Intent intent = new Intent(mContext, PersistenceChangedReceiver.class);
        intent.setAction("de.galveno.egmmobil.lib.PERSISTENCE_DATA_CHANGED");
        // Carries the changed type as an extra so one receiver and one action can serve every
        // ObservableType.
        intent.putExtra("de.galveno.egmmobil.lib.CHANGED_OBSERVABLE_TYPE", observableType);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public UserVo loadUser() {
        // A fresh persistence object is created on each call and getData reads the stored user;
        // the table depends on the current mode, so switching modes changes which user is
        // returned.
        BasePersistenceDB userPersistence = mFantickerMode ? new UserFantickerPersistence() : new UserPersistence();
        return (UserVo) userPersistence.getData();
    }

    /**
     * Returns the stored user's userinfo, or null when there is no user or no userinfo. Favorite
     * methods rely on this null to skip work, because they need the sub as user_id.
     */
    private UserinfoVo loadUserInfo() {
        UserVo user = loadUser();
        if (user == null) {
            return null;
        }

        UserinfoVo userinfo = user.getUserinfo();
        if (userinfo == null) {
            return null;
        }
        return userinfo;
    }

    @Override
    public boolean isUserValid() {
        UserVo user = loadUser();
        // Valid only when a user exists, has permission info and that info reports itself valid;
        // any missing part yields false instead of an exception.
        return user != null && user.getPermissioninfo() != null && user.getPermissioninfo().isValid();
    }

    @Override
    public boolean isUserLoggedIn() {
        // Migration runs first so a token still held in the old storage is moved before isToken
        // checks the token service.
        migrateToken();
        if (!isToken()) {
            return false;
        }
        UserVo user = loadUser();
        // With a token present, the user must also exist and have confirmed its agb info; a token
        // alone is not enough.
        return user != null && user.getAgbinfo() != null && user.getAgbinfo().isConfirmed();
    }

    @Override
    public boolean isUserPersonUser() {
        UserVo userVo = loadUser();
        // True only when the stored user has userinfo with a non-null person id.
        return userVo != null && userVo.getUserinfo() != null && userVo.getUserinfo().getDfbnet_person_id() != null;
    }

    /**
     * Moves a token from the old storage into the TokenPersistenceService, once.
     */
    private void migrateToken() {
        // The preference flag is set after the check even when no old token exists, so the old
        // table is read at most once per installation.
        if (!Preferences.getInstance(mContext).getBoolean("PREF_KEY_TOKEN_MIGRATED", false)) {
            TokenData tokenObj = TokenDataPersistence.getToken();
            if (tokenObj != null) {
                // expiresIn is turned into a String because the token constructor takes it that
                // way; the other values are copied as they are.
                OAuthTokenDFBnet token = new OAuthTokenDFBnet(tokenObj.getAccessToken(), tokenObj.getTokenType(), String.valueOf(tokenObj.getExpiresIn()), tokenObj.getScope());
                TokenPersistenceService.getInstance().persistDFBnetToken(mContext, token);
                // The old rows are removed only after the token was handed to the token service.
                TokenDataPersistence.deleteAll(TokenDataPersistence.class);
            }
            Preferences.getInstance(mContext).setBoolean("PREF_KEY_TOKEN_MIGRATED", true);
        }
    }

    @Override
    public UserVo loadUserByUsername(String username) {
        // Rows are matched by searching the stored JSON text for the preferred_username pair, so
        // the lookup depends on how the user is serialised.
        List userList = findUserListByUsername(mFantickerMode ? UserFantickerPersistence.class : UserPersistence.class, username);
        // Exactly one match is required; zero or several matches both give null.
        if (userList.size() == 1) {
            return mFantickerMode ? ((UserFantickerPersistence) userList.get(0)).getData() : ((UserPersistence) userList.get(0)).getData();
        }
        return null;
    }

    @Override
    public void saveUser(UserVo userVo) {
        // userVo and its userinfo must not be null, since the username is read from them before
        // anything is saved.
        List userList = findUserListByUsername(mFantickerMode ? UserFantickerPersistence.class : UserPersistence.class, userVo.getUserinfo().getPreferred_username());

        // A single existing row for this username is updated in place. With no match, or more than
        // one, a new row of the current mode's type is created.
        Object persistence = (Object) (userList.size() == 1 ? userList.get(0) : (mFantickerMode ? new UserFantickerPersistence() : new UserPersistence()));
        ((BasePersistenceDB) persistence).saveData(userVo);
    }

    @SuppressWarnings("unchecked")
    private List<? extends BasePersistenceDB> findUserListByUsername(Class<? extends BasePersistenceDB> persistenceType, String username) {
        // Builds a LIKE pattern such as %"preferred_username":"anna"% for username anna, with the
        // username placed inside the pattern text.
        return BasePersistenceDB.find(persistenceType, "data LIKE ?", "%\"preferred_username\":\"" + username + "\"%");
    }

    @Override
    public void deleteUsers() {
        // Only the table of the current mode is emptied; users saved under the other mode stay.
        if (mFantickerMode) {
            UserFantickerPersistence.deleteAll(UserFantickerPersistence.class);
        } else {
            UserPersistence.deleteAll(UserPersistence.class);
        }
    }

    @Override
    public boolean isToken() {
        // Only the main token is checked, regardless of fanticker mode.
        return TokenPersistenceService.getInstance().loadDFBnetToken(mContext) != null;
    }

    @Override
    public boolean isTokenForTicker() {
        // In fanticker mode the ticker token is checked; otherwise this is the same as isToken.
        return mFantickerMode ? TokenPersistenceService.getInstance().loadFantickerToken(mContext) != null : isToken();
    }

    @Override
    public void saveToken(OAuthTokenDFBnet tokenVo) {
        // Tokens that report an error are ignored, so observers get no TOKEN notification and the
        // stored token stays unchanged.
        if (tokenVo.isError()) {
            return;
        }

        TokenPersistenceService.getInstance().persistDFBnetToken(mContext, tokenVo);
        sendNotification(ObservableType.TOKEN);
    }

    @Override
    public void saveTokenForTicker(OAuthTokenFanticker tokenVo) {
        if (tokenVo.isError()) {
            return;
        }

        TokenPersistenceService.getInstance().persistFantickerToken(mContext, tokenVo);
        sendNotification(ObservableType.TOKEN);
    }

    @Override
    public void deleteToken() {
        // Both the main token and the messenger token are cleared, then one TOKEN notification is
        // sent.
        TokenPersistenceService.getInstance().clearDFBnetToken(mContext);
        TokenPersistenceService.getInstance().clearDFBnetMessengerToken(mContext);
        sendNotification(ObservableType.TOKEN);
    }

    @Override
    public void deleteTokenForTicker() {
        // Only the ticker token is cleared; the main token is left as it is.
        TokenPersistenceService.getInstance().clearFantickerToken(mContext);
        sendNotification(ObservableType.TOKEN);
    }

    @Override
    public List<MenuItemVo> loadMenuItemList() {
        return new MenuItemPersistence().getDataList();
    }

    @Override
    public void saveMenuItemList(List<MenuItemVo> menuItemList) {
        // Replaces the whole menu: all old rows are deleted first, so the stored menu holds only
        // the new list.
        MenuItemPersistence.deleteAll(MenuItemPersistence.class);
        MenuItemPersistence persistence = new MenuItemPersistence();
        persistence.saveDataList(menuItemList);
    }

    @Override
    public void updateFavorites(final FavoriteType favoriteType, final String[] favoriteIds, final boolean isFavorite) {
        // Runs on an AsyncTask so the query and transaction stay off the calling thread; the
        // method returns before the update is done and sends no notification.
        class UpdateFavoritesRawTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                UserinfoVo userinfo = loadUserInfo();
                if (userinfo == null) {
                    return null;
                }

                // The placeholder text from Util.getQuestionMarks for favoriteIds.length goes into
                // the IN clause below.
                String placeholders = Util.getQuestionMarks(favoriteIds.length);
                List<String> whereArgsList = new ArrayList<>();
                whereArgsList.addAll(Arrays.asList(favoriteIds));
                // Argument order must match the ? order in the clause: ids first, the user's sub
                // last. For ids {"7","9"} the arguments are ["7","9",sub].
                whereArgsList.add(userinfo.getSub());
                String[] whereArgs = whereArgsList.toArray(new String[0]);
                List<UserTeamPersistence> updateList = UserTeamPersistence.find(UserTeamPersistence.class, "favorite_id IN (" + placeholders + ") AND user_id = ?", whereArgs);

                for (UserTeamPersistence p : updateList) {
                    p.setFavorite(isFavorite);
                }

                // All matched rows are written in one transaction, so they are saved together.
                UserTeamPersistence.saveInTx(updateList);
                return null;
            }
        }
        UpdateFavoritesRawTask task = new UpdateFavoritesRawTask();
        task.execute();
    }

    @Override
    public void saveFavoriteTeams(List<TeamTypeTeamVo> teamTypeTeams) {
        // Existing team favorites are loaded first so matching teams keep their stored row and are
        // rebound instead of duplicated.
        HashMap<String, UserTeamPersistence> favoritesMap = loadFavoriteTeams();
        // Every row written in this call gets this timestamp, which the cleanup at the end uses to
        // tell kept rows from stale ones.
        long timestamp = System.currentTimeMillis();
        UserinfoVo userinfo = loadUserInfo();

        if (userinfo == null) {
            return;
        }

        // When the user has no team favorites yet, every team is created fresh, and isNewList is
        // passed to the constructor.
        boolean isNewList = favoritesMap.size() == 0;
        // Order runs across all team types in input order; with two types of two teams each, the
        // teams get 0, 1, 2 and 3.
        int order = 0;

        for (TeamTypeTeamVo tt : teamTypeTeams) {
            for (TeamVo t : tt.getTeams()) {
                UserTeamPersistence uteam = favoritesMap.get(t.getId());

                if (isNewList || uteam == null) {
                    uteam = new UserTeamPersistence(mContext, t.getId(), order, userinfo.getSub(), FavoriteType.TEAM, t.getName(), t.getNumber(), t.getSeasonName(), tt.getTeamTypeName(), t.isPreviousSeason(), t.getDisciplineId(), t.getDisciplineName(), isNewList, timestamp);

                    order++;
                } else {
                    uteam.isFavorite();
                    // Rebinding updates the existing row's fields and timestamp, which keeps it
                    // safe from the cleanup below.
                    uteam.bind(t.getId(), order, userinfo.getSub(), FavoriteType.TEAM, t.getName(), t.getNumber(), t.getSeasonName(), tt.getTeamTypeName(), t.isPreviousSeason(), t.getDisciplineId(), t.getDisciplineName(), timestamp);
                    order++;
                }

                uteam.save();
            }
        }

        if (favoritesMap.size() > 0) {
            // Rows not touched in this call still have an older timestamp and are deleted. If the
            // user had teams A and B and the new list holds A and C, A is rebound, C is created
            // and B is removed. With no prior favorites nothing is deleted.
            UserTeamPersistence.deleteAll(UserTeamPersistence.class, "type = ? AND timestamp < ? AND user_id = ?", FavoriteType.TEAM.toString(), timestamp + "", userinfo.getSub());
        }
    }

    @Override
    public HashMap<String, UserTeamPersistence> loadFavoriteTeams() {
        // The result is never null; callers get an empty map when no user is stored or the query
        // returns null.
        HashMap<String, UserTeamPersistence> resultMap = new HashMap<>();
        UserinfoVo userinfo = loadUserInfo();
        if (userinfo == null) {
            return resultMap;
        }

        List<UserTeamPersistence> resultList = UserTeamPersistence.find(UserTeamPersistence.class, "type = ? AND user_id = ?", FavoriteType.TEAM.toString(), userinfo.getSub());

        if (resultList == null) {
            return resultMap;
        }

        for (UserTeamPersistence ut : resultList) {
            // Keyed by favorite id, so if two rows share an id only the last one read is kept.
            resultMap.put(ut.getFavoriteId(), ut);
        }
        return resultMap;
    }

    @Override
    public HashMap<String, UserDivisionPersistence> loadFavoriteDivisions() {
        // Same pattern as loadFavoriteTeams, restricted to DIVISION rows of the current user.
        HashMap<String, UserDivisionPersistence> resultMap = new HashMap<>();
        UserinfoVo userinfo = loadUserInfo();
        if (userinfo == null) {
            return resultMap;
        }

        List<UserDivisionPersistence> resultList = UserDivisionPersistence.find(UserDivisionPersistence.class, "type = ? AND user_id = ?", FavoriteType.DIVISION.toString(), userinfo.getSub());

        if (resultList == null) {
            return resultMap;
        }

        for (UserDivisionPersistence ut : resultList) {
            resultMap.put(ut.getFavoriteId(), ut);
        }
        return resultMap;
    }

    @Override
    public List<UserDivisionPersistence> loadFavoriteDivisionsAsList() {
        List<UserDivisionPersistence> resultList = new ArrayList<>();
        UserinfoVo userinfo = loadUserInfo();
        if (userinfo == null) {
            return resultList;
        }

        // Replaces the empty list made above; a null query result is turned back into an empty
        // list.
        resultList = UserDivisionPersistence.find(UserDivisionPersistence.class, "type = ? AND user_id = ?", FavoriteType.DIVISION.toString(), userinfo.getSub());

        if (resultList == null) {
            return new ArrayList<>();
        }

        return resultList;
    }

    @Override
    public UserDivisionPersistence loadFavoriteDivision(String divisionId) {
        UserinfoVo userinfo = loadUserInfo();
        if (userinfo == null) {
            return null;
        }

        // Matches by type, user and division id; when several rows match, the first returned is
        // used.
        List<UserDivisionPersistence> resultList = UserDivisionPersistence.find(UserDivisionPersistence.class, "type = ? AND user_id = ? AND favorite_id = ?", FavoriteType.DIVISION.toString(), userinfo.getSub(), divisionId);

        if (resultList == null || resultList.isEmpty()) {
            return null;
        }

        return resultList.get(0);
    }

    @Override
    public String[] loadFavoriteIds(FavoriteType type, boolean isFavorite) {
        // Only TEAM is handled; any other type, or a missing user, gives null rather than an empty
        // array.
        if (type == FavoriteType.TEAM) {
            UserinfoVo userinfo = loadUserInfo();
            if (userinfo == null) {
                return null;
            }

            // is_favorite is compared as text, so the flag is passed as "1" or "0".
            List<UserTeamPersistence> resultList = UserTeamPersistence.find(UserTeamPersistence.class, "type = ? AND is_favorite = ? AND user_id = ?", FavoriteType.TEAM.toString(), isFavorite ? "1" : "0", userinfo.getSub());
            List<String> ids = new ArrayList<>(resultList.size());
            for (UserTeamPersistence ut : resultList) {
                ids.add(ut.getFavoriteId());
            }
            return ids.toArray(new String[0]);
        }

        return null;
    }

    @Override
    public int countFavorites(FavoriteType type) {
        UserinfoVo userinfo = loadUserInfo();
        if (userinfo == null) {
            return 0;
        }

        // TEAM counts rows in the team table; any other type counts rows in the division table
        // with that type string.
        if (type == FavoriteType.TEAM) {
            return UserTeamPersistence.find(UserTeamPersistence.class, "type = ? AND user_id = ?", type.toString(), userinfo.getSub()).size();
        }

        return UserDivisionPersistence.find(UserDivisionPersistence.class, "type = ? AND user_id = ?", type.toString(), userinfo.getSub()).size();
    }

    @Override
    public int countFavorites(FavoriteType type, boolean isFavorite) {
        UserinfoVo userinfo = loadUserInfo();
        if (userinfo == null) {
            return 0;
        }

        if (type == FavoriteType.TEAM) {
            return UserTeamPersistence.find(UserTeamPersistence.class, "type = ? AND is_favorite = ? AND user_id = ?", type.toString(), isFavorite ? "1" : "0", userinfo.getSub()).size();
        }

        // For non-team types the isFavorite argument is not applied; the count matches
        // countFavorites(type).
        return UserDivisionPersistence.find(UserDivisionPersistence.class, "type = ? AND user_id = ?", type.toString(), userinfo.getSub()).size();
    }

    @Override
    public void deleteFavoriteDivisions(final String[] favoriteIds) {
        // Runs in the background and returns before the rows are deleted; no notification is sent.
        class DeleteFavoriteDivisionsTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                UserinfoVo userinfo = loadUserInfo();
                if (userinfo == null) {
                    return null;
                }

                List<String> params2 = new ArrayList<>();
                params2.add(FavoriteType.DIVISION.toString());
                params2.add(userinfo.getSub());
                // Arguments follow the clause order: type, then the user's sub, then the ids for
                // the IN list, e.g. [DIVISION, sub, "3", "5"].
                params2.addAll(Arrays.asList(favoriteIds));

                String[] whereArgs = params2.toArray(new String[0]);
                String placeholders = Util.getQuestionMarks(favoriteIds.length);
                UserDivisionPersistence.deleteAll(UserDivisionPersistence.class, "type = ? AND user_id = ? AND favorite_id IN (" + placeholders + ")", whereArgs);
                return null;
            }
        }
        DeleteFavoriteDivisionsTask task = new DeleteFavoriteDivisionsTask();
        task.execute();
    }

    @Override
    public void saveLivetickerEventInQueue(final String livetickerId, LivetickerEventVo event) {
        // Each call adds a new queue row for the given liveticker id, then notifies events,
        // players and event players.
        EventQueuePersistence persistence = new EventQueuePersistence();
        persistence.setLivetickerId(livetickerId);
        persistence.saveData(event);
        sendNotification(ObservableType.LIVETICKER_EVENTS);
        sendNotification(ObservableType.LIVETICKER_PLAYERS);
        sendNotification(ObservableType.LIVETICKER_EVENT_PLAYERS);
    }

    @Override public void updateLivetickerEventInQueue(QueueEvent eventObj, boolean notify) {
        // The QueueEvent id is a String holding the row id; it is converted to Long for the
        // lookup, so a non-numeric id throws.
        EventQueuePersistence persistence = EventQueuePersistence.findById(EventQueuePersistence.class, Long.valueOf(eventObj.getId()));
        if (persistence != null) {
            persistence.setLivetickerId(eventObj.getLivetickerId());
            persistence.setErrorDescription(eventObj.getErrorDescription());
            persistence.saveData(eventObj.getEvent());
            // Only events and players are notified here; unlike save and delete,
            // LIVETICKER_EVENT_PLAYERS is not sent.
            if (notify) {
                sendNotification(ObservableType.LIVETICKER_EVENTS);
                sendNotification(ObservableType.LIVETICKER_PLAYERS);
            }
        }
    }

    @Override
    public List<QueueEvent> loadLivetickerEventsFromQueue() {
        return new EventQueuePersistence().getQueueForSending();
    }

    @Override
    public List<QueueEvent> loadLivetickerEventsFromQueue(String livetickerId) {
        return new EventQueuePersistence().getQueue(livetickerId);
    }

    @Override
    public QueueEvent loadLivetickerEventFromQueue(long id) {
        return new EventQueuePersistence().getQueueEvent(id);
    }

    private QueueEvent loadLivetickerEventFromQueue(String eventId) {
        // Finds queue rows whose stored JSON contains "id":"<eventId>"; the result counts only
        // when exactly one row matches.
        List<EventQueuePersistence> queue = EventQueuePersistence.find(EventQueuePersistence.class, "data like ?", "%\"id\":\"" + eventId + "\"%");
        if (queue.size() != 1) {
            return null;
        }
        return queue.get(0).getQueueEvent();
    }

    @Override
    public void deleteLivetickerEventFromQueue(final Long id, boolean notify) {
        // Deleting an id with no row does nothing and sends no notification, even if notify is
        // true.
        EventQueuePersistence eventPersistence = EventQueuePersistence.findById(EventQueuePersistence.class, id);
        if (eventPersistence != null) {
            eventPersistence.delete();
            if (notify) {
                sendNotification(ObservableType.LIVETICKER_EVENTS);
                sendNotification(ObservableType.LIVETICKER_PLAYERS);
                sendNotification(ObservableType.LIVETICKER_EVENT_PLAYERS);
            }
        }
    }

    @Override
    public void deleteLivetickerQueue(final String livetickerId) {
        // Runs in the background; notifications are sent from that thread once the deletion is
        // done.
        class DeleteQueueTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                EventQueuePersistence persistence = new EventQueuePersistence();
                // A non-null id clears only that liveticker's queue; null clears the queue for all
                // livetickers.
                if (livetickerId != null) {
                    persistence.deleteQueue(livetickerId);
                } else {
                    EventQueuePersistence.deleteAll(EventQueuePersistence.class);
                }
                sendNotification(ObservableType.LIVETICKER_EVENTS);
                sendNotification(ObservableType.LIVETICKER_PLAYERS);
                return null;
            }
        }
        DeleteQueueTask task = new DeleteQueueTask();
        task.execute();
    }

    @Override
    public int countLivetickerEventsInQueue() {
        return new EventQueuePersistence().countAll();
    }

    @Override
    public void setFantickerMode(boolean mode) {
        // Affects later calls only; data already loaded under the other mode is not reloaded.
        mFantickerMode = mode;
    }

    @Override
    public boolean isFantickerMode() {
        return mFantickerMode;
    }

    @Override
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void clearMessages() {
        // Null-safe: before any saveMessages call there is nothing to clear.
        if (messages != null) {
            messages.clear();
        }
    }

    @Override
    public void saveMessages(List<String> msgs) {
        messages = msgs;
    }

    @Override
    public void savePolicyCriterionMessages(List<PolicyCriterionMessageVo> messages) {
        policyCriterionMessages = messages;
    }

    @Override
    public List<PolicyCriterionMessageVo> loadPolicyCriterionMessages() {
        return policyCriterionMessages;
    }

    @Override
    public MatchListParser loadMatchListParser() {
        return matchListParser;
    }

    @Override
    public void saveMatchListParser(MatchListParser parser) {
        // The parser is kept as given and MATCHES observers are notified.
        matchListParser = parser;
        sendNotification(ObservableType.MATCHES);
    }

    @Override
    public MatchDetailsVo loadMatchDetails() {
        return matchDetails;
    }

    @Override
    public void saveMatchDetails(MatchDetailsVo matchDetailsVo) {
        matchDetails = matchDetailsVo;
        sendNotification(ObservableType.MATCH_DETAILS);
    }

    @Override
    public LivetickerVo loadLiveticker() {
        return liveticker;
    }

    @Override
    public void saveLiveticker(LivetickerVo livetickerData) {
        // Stored without a notification, unlike most other liveticker setters.
        liveticker = livetickerData;
    }

    @Override
    public void updateLivetickerKickoffTimes(LivetickerKickoffVo times) {
        // Kickoff times can only be applied to a liveticker that was saved before; otherwise the
        // call does nothing.
        if (liveticker == null) {
            return;
        }

        liveticker.setKickoffFirstHalf(times.getKickoffFirstHalf());
        liveticker.setKickoffSecondHalf(times.getKickoffSecondHalf());
        liveticker.setKickoffFirstExtra(times.getKickoffFirstExtra());
        liveticker.setKickoffSecondExtra(times.getKickoffSecondExtra());
        liveticker.setKickoffPenaltyShootout(times.getKickoffPenaltyShootout());
    }

    @Override
    public LivetickerEventVo loadLivetickerEvent(String eventId) {
        int idx = getIndexOfLivetickerEvent(eventId);
        // Returns null when the id is not found or no event list is cached.
        return idx != -1 && livetickerEvents != null ? livetickerEvents.get(idx) : null;
    }

    @Override
    public List<LivetickerEventVo> loadLivetickerEvents() {
        return livetickerEvents;
    }

    @Override
    public void saveLivetickerEvents(List<LivetickerEventVo> livetickerEvents) {
        // The queue is counted first so the per-event queue lookups below are skipped when the
        // queue is empty.
        int countEventsInQueue = countLivetickerEventsInQueue();
        List<LivetickerEventVo> toBeRemovedEvents = new ArrayList<>();
        if (countEventsInQueue > 0 && livetickerEvents != null) {
            for (LivetickerEventVo event : livetickerEvents) {
                // An incoming event whose id has exactly one matching queued entry is marked for
                // removal.
                QueueEvent qEvent = loadLivetickerEventFromQueue(event.getId());
                if (qEvent != null) {
                    toBeRemovedEvents.add(event);
                }
            }
        }

        if (toBeRemovedEvents.size() > 0) {
            for (LivetickerEventVo event : toBeRemovedEvents) {
                // Removal happens on the caller's list, which is then stored itself, so the caller
                // sees the shorter list too. With incoming events A, B, C and only B queued, the
                // stored list is A, C.
                livetickerEvents.remove(event);
            }
        }

        // A null argument is stored as null and observers are still notified.
        this.livetickerEvents = livetickerEvents;
        sendNotification(ObservableType.LIVETICKER_EVENTS);
        sendNotification(ObservableType.LIVETICKER_EVENT_PLAYERS);
    }

    @Override
    public void saveLivetickerEvent(LivetickerEventVo event) {
        // Upsert by event id: an existing event is replaced in place, otherwise it is appended,
        // creating the list if needed.
        int idx = getIndexOfLivetickerEvent(event.getId());
        if (idx != -1) {
            livetickerEvents.set(idx, event);
        } else {
            if (livetickerEvents == null) {
                livetickerEvents = new ArrayList<>();
            }
            livetickerEvents.add(event);
        }

        // LIVETICKER_EVENTS is not sent here, only the two player-related types.
        sendNotification(ObservableType.LIVETICKER_PLAYERS);
        sendNotification(ObservableType.LIVETICKER_EVENT_PLAYERS);
    }

    @Override
    public void deleteLivetickerEvent(String eventId, boolean notify) {
        int idx = getIndexOfLivetickerEvent(eventId);
        if (idx != -1) {
            // The event is always removed when found; notify only decides whether observers are
            // told.
            livetickerEvents.remove(idx);
            if (notify) {
                sendNotification(ObservableType.LIVETICKER_EVENTS);
                sendNotification(ObservableType.LIVETICKER_PLAYERS);
                sendNotification(ObservableType.LIVETICKER_EVENT_PLAYERS);
            }
        }
    }

    /**
     * Linear search by id that returns the first match or -1. Stored events must have non-null
     * ids, because equals is called on each one.
     */
    private int getIndexOfLivetickerEvent(String eventId) {
        int i = 0;
        while (livetickerEvents != null && i < livetickerEvents.size()) {
            LivetickerEventVo event = livetickerEvents.get(i);
            if (event.getId().equals(eventId)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public LivetickerPlayerContainerVo loadLivetickerPlayers() {
        return livetickerPlayers;
    }

    @Override
    public void saveLivetickerPlayers(LivetickerPlayerContainerVo livetickerPlayersData) {
        livetickerPlayers = livetickerPlayersData;
        sendNotification(ObservableType.LIVETICKER_PLAYERS);
        sendNotification(ObservableType.LIVETICKER_EVENT_PLAYERS);
    }

    @Override
    public LivetickerPlayerVo loadLivetickerPlayerFromContainer(String playerId, TeamSite teamSite) {
        // livetickerPlayers must have been saved before; the home or away collection is chosen by
        // teamSite, and a null collection gives null.
        Collection<LivetickerPlayerVo> players = teamSite == TeamSite.HOME ? livetickerPlayers.getHome() : livetickerPlayers.getAway();

        if (players != null) {
            for (LivetickerPlayerVo player : players) {
                if (playerId.equals(player.getId())) {
                    return player;
                }
            }
        }
        return null;
    }

    @Override
    public void saveLivetickerPlayerToContainer(LivetickerPlayerVo playerData, TeamSite teamSite, boolean notify) {
        // Any player with the same id is removed from that side first, so a player id occurs at
        // most once per side after the add.
        deleteLivetickerPlayerFromContainer(playerData.getId(), teamSite);
        if (teamSite == TeamSite.HOME) {
            livetickerPlayers.getHome().add(playerData);
        } else {
            livetickerPlayers.getAway().add(playerData);
        }

        if (notify) {
            sendNotification(ObservableType.LIVETICKER_PLAYERS);
            sendNotification(ObservableType.LIVETICKER_EVENT_PLAYERS);
        }
    }

    @Override
    public void deleteLivetickerPlayerFromContainer(String playerId, boolean notify) {
        if (playerId == null) {
            return;
        }

        // Home is searched first; away is tried only if nothing was removed from home.
        // When notify is set, notifications go out whether or not a player was found.
        if (!removePlayerIfExist(livetickerPlayers.getHome(), playerId)) {
            deleteLivetickerPlayerFromContainer(playerId, TeamSite.AWAY);
        }

        if (notify) {
            sendNotification(ObservableType.LIVETICKER_PLAYERS);
            sendNotification(ObservableType.LIVETICKER_EVENT_PLAYERS);
        }
    }

    private void deleteLivetickerPlayerFromContainer(String playerId, TeamSite teamSite) {
        if (teamSite == TeamSite.HOME) {
            removePlayerIfExist(livetickerPlayers.getHome(), playerId);
        } else {
            removePlayerIfExist(livetickerPlayers.getAway(), playerId);
        }
    }

    /**
     * Only the first player with a matching id is removed; true means a player was found and the
     * collection reported a change.
     */
    private boolean removePlayerIfExist(Collection<LivetickerPlayerVo> players, String playerId) {
        LivetickerPlayerVo playerToBeRemoved = null;
        for(LivetickerPlayerVo p : players) {
            if (playerId.equals(p.getId())) {
                playerToBeRemoved = p;
                break;
            }
        }
        return playerToBeRemoved != null && players.remove(playerToBeRemoved);
    }

    @Override
    public LivetickerPlayerVo loadLivetickerPlayer() {
        return livetickerPlayer;
    }

    @Override
    public void saveLivetickerPlayer(LivetickerPlayerVo player) {
        // Kept in memory without a notification.
        livetickerPlayer = player;
    }

    @Override
    public List<TableEntryVo> loadTableEntries() {
        return tableEntries;
    }

    @Override
    public void saveTableEntries(List<TableEntryVo> tableEntries) {
        this.tableEntries = tableEntries;
    }

    @Override
    public SparseArray<TableEntryVo> loadTableEntriesNew() {
        return tableEntriesNew;
    }

    @Override
    public void saveTableEntriesNew(SparseArray<TableEntryVo> tableEntries) {
        // Unlike saveTableEntries, this setter notifies TABLE_ENTRIES observers.
        this.tableEntriesNew = tableEntries;
        sendNotification(ObservableType.TABLE_ENTRIES);
    }

    @Override
    public WamData loadWamData() {
        return wamData;
    }

    @Override
    public void saveWamData(WamData wamData) {
        this.wamData = wamData;
    }

    @Override
    public void saveDivisions(final List<DivisionVo> divisions) {
        this.divisions = divisions;
        // Replaces the cached list and notifies DIVISIONS; countDivisions and
        // loadUserTeamDivisions read this cache.
        sendNotification(ObservableType.DIVISIONS);
    }

    @Override
    public List<DivisionVo> loadDivisions() {
        return divisions;
    }

    @Override
    public List<UserDivisionPersistence> loadUserTeamDivisions() {
        UserVo u = loadUser();
        List<UserDivisionPersistence> userDivisions = new ArrayList<>();
        // An empty list is returned when there is no user, no userinfo, or no cached divisions.
        if (u == null || u.getUserinfo() == null || divisions == null || divisions.size() == 0) {
            return userDivisions;
        }

        for (DivisionVo d : divisions) {
            // Null entries in the cached list are skipped, so the result can be shorter than
            // divisions.
            if (d == null) {
                continue;
            }
            // One UserDivisionPersistence is built per division for the stored user's sub.
            userDivisions.add(new UserDivisionPersistence(mContext, u.getUserinfo().getSub(), d));
        }
        return userDivisions;
    }

    @Override
    public void saveUserDivision(UserDivisionPersistence division) {
        this.userDivision = division;
    }

    @Override
    public UserDivisionPersistence loadUserDivision() {
        return userDivision;
    }

    @Override
    public int countDivisions() {
        // Zero when divisions were never saved.
        return divisions == null ? 0 : divisions.size();
    }

    @Override
    public void saveMatchResultData(MatchResultData data) {
        matchResultData = data;
    }

    @Override
    public MatchResultData loadMatchResultData() {
        return matchResultData;
    }

    @Override
    public void saveRefereeDates(RefereeDatesVo refereeDates) {
        this.refereeDates = refereeDates;
        // Replaces the whole referee dates object; the period methods below change the suspension
        // list inside it.
        sendNotification(ObservableType.REFEREE_DATES);
    }

    @Override
    public RefereeDatesVo loadRefereeDates() {
        return refereeDates;
    }

    @Override
    public void saveRefereeIdCard(RefereeIdCardVo refereeIdCard) {
        this.refereeIdCardVo = refereeIdCard;
        sendNotification(ObservableType.REFEREE_ID_CARD);
    }

    @Override
    public RefereeIdCardVo loadRefereeIdCard() {
        return refereeIdCardVo;
    }

    @Override
    public void saveFunctionaryIdCard(FunctionaryVo functionaryIdCard) {
        this.functionaryIdCardVo = functionaryIdCard;
        sendNotification(ObservableType.FUNCTIONARY_ID_CARD);
    }

    @Override
    public FunctionaryVo loadFunctionaryIdCard() {
        return functionaryIdCardVo;
    }

    @Override
    public void savePeriodToRefereeDates(SuspensionPeriodVo suspensionPeriodVo) {
        // Needs both a period and cached referee dates; otherwise nothing happens.
        if (suspensionPeriodVo == null || refereeDates == null) {
            return;
        }

        int periodIndex = getIndexOfSuspensionPeriod(suspensionPeriodVo.getId());
        List<SuspensionPeriodVo> periodList = refereeDates.getSuspensionPeriods();
        // A new period id is appended, creating the list on the dates object if needed.
        if (periodIndex == -1) {
            if (periodList == null) {
                periodList = new ArrayList<>();
                refereeDates.setSuspensionPeriods(periodList);
            }
            periodList.add(suspensionPeriodVo);
        } else {
            // A known id is replaced at the same index, so the period keeps its place in the list.
            // No notification is sent here, unlike deletePeriodFromRefereeDates.
            periodList.remove(periodIndex);
            periodList.add(periodIndex, suspensionPeriodVo);
        }

    }

    @Override
    public void deletePeriodFromRefereeDates(String periodId) {
        if (refereeDates == null) {
            return;
        }

        int periodIndex = getIndexOfSuspensionPeriod(periodId);
        List<SuspensionPeriodVo> periodList = refereeDates.getSuspensionPeriods();
        // An unknown id leaves the list unchanged and sends no notification.
        if (periodIndex != -1) {
            periodList.remove(periodIndex);
            sendNotification(ObservableType.REFEREE_DATES);
        }
    }

    private int getIndexOfSuspensionPeriod(String periodId) {
        // Empty or null ids and missing referee dates give -1 without scanning.
        if (refereeDates == null || TextUtils.isEmpty(periodId)) {
            return -1;
        }

        List<SuspensionPeriodVo> periodList = refereeDates.getSuspensionPeriods();

        int i = 0;
        while (periodList != null && i < periodList.size()) {
            SuspensionPeriodVo v = periodList.get(i);
            // Stored periods must have non-null ids, because equals is called on each one.
            if (v.getId().equals(periodId)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public void saveSuspensionPeriod(SuspensionPeriodVo suspensionPeriod) {
        this.suspensionPeriod = suspensionPeriod;
    }

    @Override
    public SuspensionPeriodVo loadSuspensionPeriod() {
        return suspensionPeriod;
    }

    @Override
    public AppFeatureVo getFeature(int id) {
        // SparseArray.get with a null default returns null for an unknown id, and a missing
        // feature map also gives null.
        return appFeatures == null ? null : appFeatures.get(id, null);
    }

    @Override
    public void saveFeatureList(SparseArray<AppFeatureVo> appFeatures) {
        // Replaces the whole feature map with the caller's SparseArray; no notification is sent.
        this.appFeatures = appFeatures;
    }
}
