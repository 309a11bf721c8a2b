/*
 * Defines the navigation keys for menu entries and section groups, and maps each key to a
 * NavItemContainer in two shared lookup tables. The static initializer fills both tables once,
 * when the class is first used, so callers can read them by exact string. Item keys start with the
 * app scheme prefix and groups start with "Group", so the two key sets cannot overlap. The file
 * also holds fixed feature ids and redirect URI / client id pairs that are read by name elsewhere.
 */
package de.galveno.egmmobil.lib.util;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.model.NavItemContainer;
import de.galveno.egmmobil.lib.model.NaviItemType;

import java.util.HashMap;

/**
 * Used for constants or anything from flavors.
 */
public class ConstantsFlavored {

    //Navigation
    public static final String MENU_APP_PROTOCOL = "appdfbnet://";
    public static final String MENU_URL_PROTOCOL = "http";
    /**
     * Each item key is the scheme prefix plus a fixed suffix; MENU_TEAM_MATCHES, for example, is
     * the prefix followed by teamMatches. The whole string is the key in NAV_ITEMS, so changing a
     * suffix changes which incoming key resolves.
     */
    public static final String MENU_TEAM_MATCHES = MENU_APP_PROTOCOL + "teamMatches";
    public static final String MENU_TEAM_TABLES = MENU_APP_PROTOCOL + "teamTables";
    public static final String MENU_COMPETITION_MATCHES = MENU_APP_PROTOCOL + "competitionMatches";
    public static final String MENU_COMPETITION_TABLES = MENU_APP_PROTOCOL + "competitionTables";
    public static final String MENU_FAV_TEAMS = MENU_APP_PROTOCOL + "favoriteTeams";
    public static final String MENU_FAV_COMPETITION = MENU_APP_PROTOCOL + "favoriteCompetitions";
    public static final String MENU_REFEREE_TICKER = MENU_APP_PROTOCOL + "tickerReferee";
    public static final String MENU_REFEREE_MATCHES = MENU_APP_PROTOCOL + "refereeMatches";
    public static final String MENU_REFEREE_DATES = MENU_APP_PROTOCOL + "refereeDates";
    public static final String MENU_REFEREE_ID = MENU_APP_PROTOCOL + "refereeIdCard";
    public static final String MENU_REFEREE_ID_PHOTO = MENU_APP_PROTOCOL + "refereeIdCardPhoto";
    public static final String MENU_FUNCTIONARY_ID = MENU_APP_PROTOCOL + "digitalIdCards";
    public static final String MENU_MORE_AGB = MENU_APP_PROTOCOL + "moreAgb";
    public static final String MENU_SPECTATORS_REGISTER_MANAGE = MENU_APP_PROTOCOL + "spectatorsRegistrationManage";
    public static final String MENU_SPECTATORS_REGISTER_EVALUATE = MENU_APP_PROTOCOL + "spectatorsRegistrationEvaluate";
    public static final String MENU_SPECTATORS_REGISTER_ADMINISTRATE = MENU_APP_PROTOCOL + "spectatorsRegistrationAdministrate";
    public static final String MENU_EVENTS = MENU_APP_PROTOCOL + "spectatorsEventsManage";

    // Group items for sections
    public static final String MENU_GROUP = "Group";
    /**
     * Group keys carry no scheme: MENU_GROUP_RESULT_TICKER is "Group" + "ResultTicker" =
     * "GroupResultTicker". They are looked up in NAV_ITEM_GROUPS, not NAV_ITEMS.
     */
    public static final String MENU_GROUP_RESULT_TICKER = MENU_GROUP + "ResultTicker";
    public static final String MENU_GROUP_MATCH_REPORT = MENU_GROUP + "MatchReport";
    public static final String MENU_GROUP_FAVORITES = MENU_GROUP + "Favorites";
    public static final String MENU_GROUP_REFEREE_TICKER = MENU_GROUP + "RefereeTicker";
    public static final String MENU_GROUP_REFEREE_APPOINTMENT = MENU_GROUP + "RefereeAppointment";
    public static final String MENU_GROUP_SPECTATORS_REGISTRATION = MENU_GROUP + "SpectatorsRegistration";
    public static final String MENU_GROUP_ASSOCIATION_ONLINE = MENU_GROUP + "AssociationOnline";
    public static final String MENU_GROUP_TRAVEL_EXPENSES = MENU_GROUP + "TravelExpenses";
    public static final String MENU_GROUP_SERVICE_MORE = MENU_GROUP + "ServiceMore";

    /**
     * Maps an item key to its container. A key that is never put here makes get return null. The
     * map is public and mutable, and every caller shares the same instance.
     */
    public static final HashMap<String, NavItemContainer> NAV_ITEMS = new HashMap<>();

    /**
     * Maps a group key to a container built only from a drawable resource id, with no
     * NaviItemType.
     */
    public static final HashMap<String, NavItemContainer> NAV_ITEM_GROUPS = new HashMap<>();

    static {
        // Runs once at class load, before any code can read either map. Every item entry passes 0
        // as the second argument to create. Each key is put once; a second put with the same key
        // would replace the earlier container.
        NAV_ITEMS.put(MENU_TEAM_MATCHES, NavItemContainer.create(NaviItemType.TEAM_MATCHES, 0));
        NAV_ITEMS.put(MENU_TEAM_TABLES, NavItemContainer.create(NaviItemType.TEAM_TABLE_DIVISIONLIST, 0));
        NAV_ITEMS.put(MENU_COMPETITION_MATCHES, NavItemContainer.create(NaviItemType.COMPETITION_MATCHES_DIVISIONLIST, 0));
        NAV_ITEMS.put(MENU_COMPETITION_TABLES, NavItemContainer.create(NaviItemType.COMPETITION_TABLE_DIVISIONLIST, 0));
        NAV_ITEMS.put(MENU_FAV_TEAMS, NavItemContainer.create(NaviItemType.TEAM_FAVORITES, 0));
        NAV_ITEMS.put(MENU_FAV_COMPETITION, NavItemContainer.create(NaviItemType.COMPETITION_FAVORITES, 0));
        NAV_ITEMS.put(MENU_REFEREE_TICKER, NavItemContainer.create(NaviItemType.MATCHOFFICIALS_TICKER_MATCHES, 0));
        NAV_ITEMS.put(MENU_REFEREE_MATCHES, NavItemContainer.create(NaviItemType.MATCHOFFICIALS_MATCHES, 0));
        NAV_ITEMS.put(MENU_REFEREE_DATES, NavItemContainer.create(NaviItemType.REFEREE_DATES, 0));
        NAV_ITEMS.put(MENU_REFEREE_ID, NavItemContainer.create(NaviItemType.REFEREE_ID, 0));
        NAV_ITEMS.put(MENU_REFEREE_ID_PHOTO, NavItemContainer.create(NaviItemType.REFEREE_ID_PHOTO, 0));
        NAV_ITEMS.put(MENU_FUNCTIONARY_ID, NavItemContainer.create(NaviItemType.FUNCTIONARY_ID, 0));
        NAV_ITEMS.put(MENU_SPECTATORS_REGISTER_MANAGE, NavItemContainer.create(NaviItemType.SPECTATORS_REGISTRATION_MATCH_LIST, 0));
        // The key name and the NaviItemType differ here: the events key resolves to the
        // APPOINTMENTS type. Go by the key string when wiring menus.
        NAV_ITEMS.put(MENU_EVENTS, NavItemContainer.create(NaviItemType.APPOINTMENTS, 0));
        NAV_ITEMS.put(MENU_SPECTATORS_REGISTER_EVALUATE, NavItemContainer.create(NaviItemType.SPECTATORS_EVALUATION_MATCH_LIST, 0));
        NAV_ITEMS.put(MENU_SPECTATORS_REGISTER_ADMINISTRATE, NavItemContainer.create(NaviItemType.SPECTATORS_ADMINISTRATION, 0));
        NAV_ITEMS.put(MENU_MORE_AGB, NavItemContainer.create(NaviItemType.AGB, 0));

        // All nine group keys get an entry. The spectators registration group reuses the same star
        // drawable as the favorites group.
        NAV_ITEM_GROUPS.put(MENU_GROUP_RESULT_TICKER, NavItemContainer.create(R.drawable.ic_result));
        NAV_ITEM_GROUPS.put(MENU_GROUP_FAVORITES, NavItemContainer.create(R.drawable.ic_star));
        NAV_ITEM_GROUPS.put(MENU_GROUP_MATCH_REPORT, NavItemContainer.create(R.drawable.ic_match_report));
        NAV_ITEM_GROUPS.put(MENU_GROUP_REFEREE_TICKER, NavItemContainer.create(R.drawable.ic_liveticker));
        NAV_ITEM_GROUPS.put(MENU_GROUP_REFEREE_APPOINTMENT, NavItemContainer.create(R.drawable.ic_referee));
        NAV_ITEM_GROUPS.put(MENU_GROUP_ASSOCIATION_ONLINE, NavItemContainer.create(R.drawable.ic_association_online));
        NAV_ITEM_GROUPS.put(MENU_GROUP_SPECTATORS_REGISTRATION, NavItemContainer.create(R.drawable.ic_star));
        NAV_ITEM_GROUPS.put(MENU_GROUP_TRAVEL_EXPENSES, NavItemContainer.create(R.drawable.ic_travelexpenses));
        NAV_ITEM_GROUPS.put(MENU_GROUP_SERVICE_MORE, NavItemContainer.create(R.drawable.ic_more));
    }

    /**
     * Plain int feature ids that other code reads by name. They are not used inside this class.
     */
    public final static int FEATURE_TICKER2MATCHREPORT = 75000100;
    public final static int FEATURE_TICKER2RESULTREPORT = 75000101;

    /**
     * Each redirect URI is declared next to the client id it is paired with. The two pairs use
     * different custom schemes and are kept as separate constants.
     */
    public final static String REDIRECT_URI_DFBNETLOGIN = "dfbnetapp://authorize";
    public final static String CLIENT_ID_DFBNETLOGIN = "dfbnet_mobile_techuser";

    public final static String REDIRECT_URI_CODE4DFBNETLOGIN = "fbdeapp://dfbnet-authorize";
    public final static String CLIENT_ID_CODE4DFBNETLOGIN = "fb_de_techuser";

}
