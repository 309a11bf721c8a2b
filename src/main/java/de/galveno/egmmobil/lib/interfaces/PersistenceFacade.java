/*
 * Single storage facade that groups loads, saves and deletes by data kind: the user and two kinds
 * of OAuth token, favorites, ID cards, referee dates, tables, features, divisions and liveticker
 * data including a queue of events. Changes are broadcast per ObservableType to java.util.Observer
 * instances registered for that type. Several liveticker writes take a notify flag, so a caller
 * can do a batch of edits quietly and then call sendNotification once.
 */
package de.galveno.egmmobil.lib.interfaces;

import android.util.SparseArray;

import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenDFBnet;
import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenFanticker;
import de.galveno.egmmobil.lib.data.UserDivisionPersistence;
import de.galveno.egmmobil.lib.data.UserTeamPersistence;
import de.galveno.egmmobil.lib.data.util.FavoriteType;
import de.galveno.egmmobil.lib.data.util.MatchListParser;
import de.galveno.egmmobil.lib.data.util.ObservableType;
import de.galveno.egmmobil.lib.data.util.TeamSite;
import de.galveno.egmmobil.lib.model.MatchResultData;
import de.galveno.egmmobil.lib.model.QueueEvent;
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
import de.galveno.egmmobil.lib.vo.UserVo;
import de.galveno.egmmobil.lib.vo.WamData;

import java.util.HashMap;
import java.util.List;
import java.util.Observer;

public interface PersistenceFacade {

    /**
     * Registration is made per type, so an observer that needs two types registers twice and must
     * unregister the same observer and type pair.
     */
    void registerPersistenceObserver(Observer observer, ObservableType type);

    void unregisterPersistenceObserver(Observer observer, ObservableType type);

    /**
     * Only the type is passed and no changed data, so observers have to load whatever they need
     * themselves.
     */
    void sendNotification(ObservableType type);

    // Message methods

    List<String> getMessages();

    void saveMessages(List<String> messages);

    void clearMessages();

    // Broadcast receiver methods

    void registerReceiver();

    void unregisterReceiver();

    // General methods

    boolean isUserValid();

    boolean isUserLoggedIn();

    boolean isUserPersonUser();

    void saveUser(UserVo user);

    /**
     * Tokens come in two separate kinds: OAuthTokenDFBnet through saveToken and
     * OAuthTokenFanticker through saveTokenForTicker. The isToken/isTokenForTicker and
     * deleteToken/deleteTokenForTicker pairs mirror this split, so each kind is checked and
     * removed on its own.
     */
    void saveToken(OAuthTokenDFBnet token);

    void saveTokenForTicker(OAuthTokenFanticker token);

    UserVo loadUser();

    UserVo loadUserByUsername(String username);

    List<MenuItemVo> loadMenuItemList();

    void saveMenuItemList(List<MenuItemVo> list);

    /**
     * Persisted boolean mode flag, read back by isFantickerMode.
     */
    void setFantickerMode(boolean state);

    boolean isFantickerMode();

    // Token methods

    boolean isToken();

    boolean isTokenForTicker();

    void deleteToken();

    void deleteTokenForTicker();

    void deleteUsers();

    // User favorites

    int countFavorites(final FavoriteType type);

    int countFavorites(FavoriteType type, boolean locallyOnly);

    String[] loadFavoriteIds(FavoriteType type, boolean locallyOnly);

    /**
     * Applies one newState to every id in the array, all of the same FavoriteType.
     */
    void updateFavorites(final FavoriteType type, final String[] ids, final boolean newState);

    void deleteFavoriteDivisions(String[] divisionsIds);

    HashMap<String, UserTeamPersistence> loadFavoriteTeams();

    void saveFavoriteTeams(List<TeamTypeTeamVo> data);

    void saveUserDivision(UserDivisionPersistence division);

    UserDivisionPersistence loadFavoriteDivision(String divisionId);

    /**
     * The same favorite divisions are offered in two shapes, a String-keyed HashMap here and a
     * List in loadFavoriteDivisionsAsList.
     */
    HashMap<String, UserDivisionPersistence> loadFavoriteDivisions();

    List<UserDivisionPersistence> loadFavoriteDivisionsAsList();

    UserDivisionPersistence loadUserDivision();

    List<UserDivisionPersistence> loadUserTeamDivisions();

    SuspensionPeriodVo loadSuspensionPeriod();

    void saveSuspensionPeriod(SuspensionPeriodVo object);

    void saveMatchResultData(final MatchResultData resultData);

    MatchResultData loadMatchResultData();

    void saveMatchDetails(final MatchDetailsVo data);

    MatchDetailsVo loadMatchDetails();

    FunctionaryVo loadFunctionaryIdCard();

    void saveFunctionaryIdCard(final FunctionaryVo data);

    RefereeIdCardVo loadRefereeIdCard();

    void saveRefereeIdCard(final RefereeIdCardVo data);

    /**
     * Table entries have two parallel storage pairs: a List here, and an int-keyed SparseArray in
     * saveTableEntriesNew and loadTableEntriesNew.
     */
    void saveTableEntries(List<TableEntryVo> entries);

    void saveTableEntriesNew(SparseArray<TableEntryVo> entries);

    List<TableEntryVo> loadTableEntries();

    SparseArray<TableEntryVo> loadTableEntriesNew();

    /**
     * Features are saved as an int-keyed SparseArray, and getFeature reads one back by an int id.
     */
    void saveFeatureList(SparseArray<AppFeatureVo> items);

    void saveRefereeDates(RefereeDatesVo refereeDates);

    RefereeDatesVo loadRefereeDates();

    /**
     * Edits one period inside the stored referee dates. Adding takes a whole SuspensionPeriodVo,
     * while deleting takes only the period's String id.
     */
    void savePeriodToRefereeDates(SuspensionPeriodVo suspensionPeriodVo);

    void deletePeriodFromRefereeDates(String periodId);

    void savePolicyCriterionMessages(List<PolicyCriterionMessageVo> messages);

    List<PolicyCriterionMessageVo> loadPolicyCriterionMessages();

    /**
     * Delete the liveticker queue of a liveticker
     */
    void deleteLivetickerQueue(String livetickerId);

    /**
     * Update liveticker kickoff times
     */
    void updateLivetickerKickoffTimes(LivetickerKickoffVo kickoffTimes);

    int countDivisions();

    void saveDivisions(List<DivisionVo> divisions);

    List<DivisionVo> loadDivisions();

    MatchListParser loadMatchListParser();

    void saveMatchListParser(MatchListParser parser);

    AppFeatureVo getFeature(int id);

    /**
     * Save liveticker
     */
    void saveLiveticker(LivetickerVo liveticker);

    /**
     * Load liveticker
     */
    LivetickerVo loadLiveticker();

    /**
     * Save events
     */
    void saveLivetickerEvents(List<LivetickerEventVo> events);
    
    /**
     * Save liveticker event
     */
    void saveLivetickerEvent(LivetickerEventVo event);

    /**
     * Update liveticker event
     */
    void updateLivetickerEventInQueue(QueueEvent event, boolean notify);

    /**
     * Save liveticker event in queue.
     */
    void saveLivetickerEventInQueue(String livetickerId, LivetickerEventVo event);

    void saveLivetickerPlayer(LivetickerPlayerVo player);

    LivetickerPlayerVo loadLivetickerPlayer();

    /**
     * Takes the same notify flag as the other liveticker event and player writes.
     */
    void deleteLivetickerPlayerFromContainer(String playerId, boolean notify);

    /**
     * Save liveticker player to container
     */
    void saveLivetickerPlayerToContainer(LivetickerPlayerVo player, TeamSite teamsite, boolean notify);

    /**
     * A container player is looked up by player id and TeamSite, but
     * deleteLivetickerPlayerFromContainer takes only the player id.
     */
    LivetickerPlayerVo loadLivetickerPlayerFromContainer(String playerId, TeamSite teamsite);

    void saveLivetickerPlayers(LivetickerPlayerContainerVo players);

    LivetickerPlayerContainerVo loadLivetickerPlayers();

    /**
     * Load liveticker event
     *
     * @param eventId ID of the event.
     */
    LivetickerEventVo loadLivetickerEvent(String eventId);

    /**
     * Delete liveticker event
     *
     * @param eventId ID of the event.
     */
    void deleteLivetickerEvent(String eventId, boolean notify);

    /**
     * Delete liveticker event in queue
     *
     * @param eventId ID of the event.
     */
    void deleteLivetickerEventFromQueue(Long eventId, boolean notify);

    /**
     * Load events
     *
     * @return list of events
     */
    List<LivetickerEventVo> loadLivetickerEvents();

    /**
     * Load events in queue.
     *
     * @return list of persisted events in queue.
     */
    List<QueueEvent> loadLivetickerEventsFromQueue(String livetickerId);

    /**
     * No-argument overload, not filtered by livetickerId like the one above. Queue ids are long here,
     * matching getQueueEventId.
     */
    List<QueueEvent> loadLivetickerEventsFromQueue();

    /**
     * Load event in queue
     *
     * @param eventId ID of the event.
     */
    QueueEvent loadLivetickerEventFromQueue(long eventId);

    /**
     * Count events in queue
     */
    int countLivetickerEventsInQueue();

    /**
     * Load and save pair for WamData, which is stored as a single object.
     */
    WamData loadWamData();

    void saveWamData(WamData data);
}
