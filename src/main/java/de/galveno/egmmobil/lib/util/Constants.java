/*
 * Collects the library's shared constants in one class: result and error codes, intent action and
 * extra names, bundle, preference and HTTP header keys, date and time patterns, network timeouts,
 * referee role ids and two tables mapping role id to drawable. Only the two SparseArray tables are
 * built at run time; the static block fills them once when the class is first initialized, so any
 * read through Constants sees them filled. A value written under one of these strings is found
 * again only by a reader using the same string.
 */
package de.galveno.egmmobil.lib.util;

import android.util.SparseArray;

import de.galveno.egmmobil.lib.R;

/**
 * Holds only static members, so callers read values as Constants.NAME and never need an instance.
 */
public class Constants {
    /**
     * Tag string for log output; changing it changes what a log filter on the old tag will match.
     */
    public static final String LOG_TAG = "dfbnetmobil";

    /**
     * The action string starts with the package name, following the Android convention for keeping
     * custom actions distinct from those of other apps.
     */
    public static final String INTENT_ACTION_PERSISTENCE_DATA_CHANGED = "de.galveno.egmmobil.lib.PERSISTENCE_DATA_CHANGED";
    /**
     * Extra key that travels with the action above; sender and receiver must both use this
     * constant for the lookup to succeed.
     */
    public static final String INTENT_EXTRA_CHANGED_OBSERVABLE_TYPE = "de.galveno.egmmobil.lib.CHANGED_OBSERVABLE_TYPE";

    /**
     * The two login result keys are plain short strings rather than package-prefixed names, so
     * they share a namespace with any other extra called "result_data" or "result_errorcode" in
     * the same bundle.
     */
    public static final String EXTRA_LOGIN_RESULT_DATA = "result_data";
    public static final String EXTRA_LOGIN_RESULT_ERRORCODE = "result_errorcode";

    public static final String PUSH_CHANNEL_DEFAULT = "PushChannelDFBnetDefault";
    public static final String PUSH_ACTION_MATCH_REFEREE = "PushActionMatchReferee";


    public static final String APP_PACKAGE = "de.galveno.egmmobil.lib";

    /**
     * Sits in the same 9900 block as RESULT_REQUEST_FAILED (9900), one above it, so the two can be
     * told apart only by exact comparison.
     */
    public static final int REQUEST_CANCELLED = 9901;

    /* Service erfolgreich*/
    public static final int RESULT_OK = 9001;
    /* Service fehlgeschlagen*/
    public static final int RESULT_NOK = 9800;
    /* Service fehlgeschlagen ohne Fehlertext*/
    public static final int RESULT_REQUEST_FAILED = 9900;
    /* Token liefern erfolgreich*/
    public static final int RESULT_TOKEN_OK = 9002;
    /* Token nicht vorhanden*/
    public static final int RESULT_TOKEN_UNAUTHORIZED = 9010;
    /* Token für den Messenger liefern erfolgreich*/
    public static final int RESULT_TOKEN_MESSENGER_OK = 9023;
    /* Benutzerdeaten lesen/liefern erfolgreich*/
    public static final int RESULT_USER_OK = 9003;
    /* Benutzerdaten nicht gelesen*/
    public static final int RESULT_USER_UNAUTHORIZED = 9011;
    /* Agb speichern/liefern erfolgreich*/
    public static final int RESULT_SAVEAGB_OK = 9004;
    /* Login erfolgreich*/
    public static final int RESULT_LOGIN_OK = 9005;
    /* Keine Daten zum Liveticker*/
    public static final int RESULT_LIVETICKER_NOT_EXIST = 9017;
    /* Liveticker lesen/liefern erfolgreich*/
    public static final int RESULT_LIVETICKER_OK = 9006;
    /* Events des Livetickers  lesen/liefern erfolgreich*/
    public static final int RESULT_LIVETICKER_EVENTS_OK = 9007;
    /* Spieler des Livetickers lesen/liefern erfolgreich*/
    public static final int RESULT_LIVETICKER_PLAYERS_OK = 9008;
    /* Einen Spieler des Livetickers lesen/liefern erfolgreich*/
    public static final int RESULT_LIVETICKER_PLAYER_OK = 9009;
    /* Einen Spieler des Livetickers speichern/liefern erfolgreich*/
    public static final int RESULT_LIVETICKER_PLAYER_UPDATE_OK = 9015;
    /* Speichern erfolgreich*/
    public static final int RESULT_SAVE_OK = 9014;
    /* Timeout der http-Anfrage*/
    public static final int RESULT_TIMEOUT = 9013;
    /* Keine Verbindung zum Internet verfuegbar*/
    public static final int RESULT_NO_CONNECTION = 9012;

    /* API_DFB Version liefern erfolgreich*/
    public static final int RESULT_APIVERSION_OK = 9019;
    /* Menu liefern erfolgreich*/
    public static final int RESULT_MENU_OK = 9018;
    /* WAM Daten liefern erfolgreich*/
    public static final int RESULT_WAM_OK = 9016;
    /* Code4FBde liefern erfolgreich*/
    public static final int RESULT_CODE4FBDE_OK = 9020;
    /* Appointment bestätigen erfolgreich*/
    public static final int RESULT_REFCONFIRM_OK = 9021;
    /* Siperren, Verwarnungen Rest löschen erfolgreich*/
    public static final int RESULT_REMOVE_OK = 9022;

    /* API_DFB CONFIGURATION liefern erfolgreich*/
    public static final int RESULT_APICONFIGURATION_OK = 9024;


    /**
     * These five equal the standard HTTP status codes (500 Internal Server Error, 401
     * Unauthorized, 403 Forbidden, 404 Not Found, 503 Service Unavailable), so a raw status from a
     * response can be compared directly against them.
     */
    public static final int RESULT_ERROR_SERVICE_ERROR = 500;
    public static final int RESULT_ERROR_NOT_AUTHORIZED = 401;
    public static final int RESULT_ERROR_FORBIDDEN = 403;
    public static final int RESULT_ERROR_NOT_FOUND = 404;
    public static final int RESULT_ERROR_SERVICE_NOT_AVAILABLE = 503;


    // Service-Result-Codes
    public static final int RESULT_SERVICE_OK = 0;
    /**
     * Declaration order here differs from numeric order (0, 1, 10, 30, 20, 12, 11, 13, 14), so
     * compare against the named constant rather than assume that a larger value sorts after a
     * smaller one.
     */
    public static final int RESULT_SERVICE_FATAL = 1;
    public static final int RESULT_SERVICE_ERROR = 10;
    public static final int RESULT_SERVICE_INFO = 30;
    public static final int RESULT_SERVICE_WARNING = 20;
    public static final int RESULT_SERVICE_API_VERSION_ERROR = 12;

    /**
     * The codes 11, 13 and 14 fill gaps between 10 and 20 and stay distinct from every other
     * service code in this group.
     */
    public static final int RESULT_SERVICE_LOCKED = 11;
    public static final int RESULT_SERVICE_TICKER_PERSON_ERROR = 13;
    public static final int RESULT_SERVICE_TICKER_CLUB_ERROR = 14;



    /**
     * "Location" is the standard HTTP response header that carries a redirect target.
     */
    public static final String RESULT_HEADER_EXTRA_LOCATION = "Location";
    public static final String RESULT_HEADER_EXTRA_DFBNET_ERRORCODE = "X-DFBnet-LoginErrorCode";

    /**
     * The five codes are spaced by ten, from 4010 to 4050, and do not collide with the HTTP codes
     * or the 9000-range result codes above.
     */
    public static final int RESULT_DFBNET_CODE_BAD_CREDENTIALS = 4010;
    public static final int RESULT_DFBNET_CODE_ACCOUNT_DEACTIVATED = 4020;
    public static final int RESULT_DFBNET_CODE_CREDENTIALS_EXPIRED = 4030;
    public static final int RESULT_DFBNET_CODE_POLICIES_VIOLATED = 4040;
    public static final int RESULT_DFBNET_CODE_ACCOUNT_LOCKED = 4050;

    /**
     * Each storage key is a fixed literal; changing one means values saved under the old string
     * can no longer be read back.
     */
    public static final String PREF_KEY_TOKEN_FUBADE = "FuBaDeToken";
    public static final String PREF_KEY_TOKEN_FANTICKER = "FantickerToken";
    public static final String PREF_KEY_TOKEN_DFBNET = "DFBnetToken";
    public static final String PREF_KEY_TOKEN_WORLDWEB = "WorldWebToken";
    public static final String PREF_KEY_TOKEN_DFBNET_MSGR = "DFBnetMessengerToken";

    /**
     * The push-token keys add the suffix "Push" to the matching token keys, keeping the two kinds
     * of token under separate entries.
     */
    public static final String PREF_KEY_PUSHTOKEN_DFBNET = "DFBnetTokenPush";
    public static final String PREF_KEY_PUSHTOKEN_FUBADE = "FuBaDeTokenPush";

    /**
     * The key string is identical to the constant's name.
     */
    public static final String PREF_KEY_TOKEN_MIGRATED = "PREF_KEY_TOKEN_MIGRATED";

    /**
     * Bundle keys must match exactly on the writing and reading side; renaming a value breaks any
     * extra that was written under the old string.
     */
    public static final String BUNDLE_KEY_MESSAGES = "errorMessage";
    public static final String BUNDLE_KEY_WEBVIEW_PAGE = "webUrl";
    public static final String BUNDLE_KEY_AGBID = "agbId";
    public static final String BUNDLE_KEY_EMAIL = "email";
    public static final String BUNDLE_KEY_USERNAME = "userName";
    public static final String BUNDLE_KEY_PASSWORD = "password";
    public static final String BUNDLE_KEY_FROM = "from";
    public static final String BUNDLE_KEY_TO = "to";
    public static final String BUNDLE_KEY_FANTICKER = "fanticker";
    public static final String BUNDLE_KEY_LIVETICKER = "liveticker";
    public static final String BUNDLE_KEY_LIVETICKERID = "livetickerId";
    public static final String BUNDLE_KEY_MATCHID = "matchId";
    public static final String BUNDLE_KEY_MATCH_OFFICIALS = "matchOfficials";
    public static final String BUNDLE_KEY_EVENTID = "eventId";
    public static final String BUNDLE_KEY_QUEUE_EVENTID = "queueEventId";
    public static final String BUNDLE_KEY_MATCHTICKER_INFO = "matchTickerInfo";
    public static final String BUNDLE_KEY_VENUE = "venue";
    public static final String BUNDLE_KEY_KICKOFF = "kickOff";
    public static final String BUNDLE_KEY_TITLE = "title";
    public static final String BUNDLE_KEY_TITLE_RESID = "title_res_id";
    public static final String BUNDLE_KEY_OVERLAYFRAGMENT = "overlayFragment";

    public static final String BUNDLE_KEY_PLAYER_REMOVE_OWN_PLAYER = "removeOwnPlayer";
    public static final String BUNDLE_KEY_PLAYER_REFRESH_IN_DB = "refreshInDB";
    public static final String BUNDLE_KEY_PLAYER_UPDATE_RESULT = "playerUpdateResult";
    public static final String BUNDLE_KEY_PLAYERID = "playerId";
    public static final String BUNDLE_KEY_FUNCTIONARY_PHOTO_VO = "functionaryPhotoVo";
    public static final String BUNDLE_KEY_REFEREE_PHOTO_VO = "refereePhotoVo";
    public static final String BUNDLE_KEY_FUNCTIONARY_CARD_PRESELECT_INDEX = "functionaryCardPreselectIndex";

    public static final String BUNDLE_KEY_MENU_NAME = "menuItemName";
    public static final String BUNDLE_KEY_MENU_ACTION = "menuItemAction";
    public static final String BUNDLE_KEY_MENU_ACTION_AUTH = "menuItemActionAuth";

    /**
     * The WAM keys use snake_case id names, unlike the camelCase keys above, so they cannot be
     * derived from the others by a naming rule.
     */
    public static final String BUNDLE_KEY_WAM_SEASON = "season_id";
    public static final String BUNDLE_KEY_WAM_ASSOCIATION = "tenant_id";
    public static final String BUNDLE_KEY_WAM_TEAM_TYPE = "team_type_id";
    public static final String BUNDLE_KEY_WAM_COMPETITION_BASIC_TYPE = "competition_basic_type_id";
    public static final String BUNDLE_KEY_WAM_AREA = "playing_area_id";
    public static final String BUNDLE_KEY_WAM_LEAGUE_LEVEL = "competition_level_id";

    public static final String BUNDLE_KEY_USERFAVORITES_TYPE = "userFavoritesType";

    public static final String BUNDLE_KEY_MATCHLIST_TYPE = "matchListType";
    public static final String BUNDLE_KEY_DIVISIONID = "divisionId";
    public static final String BUNDLE_KEY_DIVISIONLIST_TYPE = "divisionListType";
    public static final String BUNDLE_KEY_MATCHSECTIONID = "matchSectionId";
    public static final String BUNDLE_KEY_CURRENT_FRAGMENTCODE = "currentFragmentCode";
    public static final String BUNDLE_KEY_SELECTED_FRAGMENTCODE = "selectedFragmentCode";

    public static final String BUNDLE_KEY_PUSH_BUNDLE = "pushBundle";
    public static final String BUNDLE_KEY_SHOW_TOOLBAR_ON_LOGIN = "showToolbarOnLogin";

    public static final String BUNDLE_KEY_PASSWORD_CONFIRM = "passwordConfirm";
    public static final String BUNDLE_KEY_PASSWORD_NEW = "passwordNew";
    public static final String BUNDLE_KEY_REQUEST_MODE = "requestMode";

    /**
     * 3001 and 3002 sit in their own range, apart from the 9000-range result codes.
     */
    public static final int REQUEST_MODE_GET_USER = 3001;
    public static final int REQUEST_MODE_POST_AGBINFO = 3002;

    public static final String BUNDLE_KEY_REFEREE_ID = "refereeId";
    public static final String BUNDLE_KEY_SUSPENSION_ID = "refereeId";

    /**
     * "title" is the same string as BUNDLE_KEY_TITLE, so both constants address the same entry
     * when used on one bundle.
     */
    public static final String BUNDLE_KEY_PUSH_DATA_TITLE = "title";
    public static final String BUNDLE_KEY_PUSH_TOKEN = "token";
    public static final String BUNDLE_KEY_PUSH_TOKEN_OLD = "tokenOld";
    /**
     * Equal to BUNDLE_KEY_MATCHID ("matchId"); a bundle holding one of them also answers lookups
     * made with the other.
     */
    public static final String BUNDLE_KEY_PUSH_MATCH_ID = "matchId";
    public static final String BUNDLE_KEY_PUSH_REFEREE_ASSIGNED = "refereeAssigned";
    public static final String BUNDLE_KEY_PUSH_DATA_MESSAGE = "body";
    public static final String BUNDLE_KEY_PUSH_DATA_CLICK_ACTION = "click_action";
    public static final String BUNDLE_KEY_LOGOUT_MESSAGE = "logoutMessage";
    public static final String BUNDLE_KEY_MATCHREPORT_AVAILABLE = "matchReportAvailable";
    public static final String BUNDLE_KEY_RESULTREPORT_AVAILABLE = "resultreportAvailable";
    public static final String BUNDLE_KEY_SEND_MATCH_REPORT = "sendMatchReport";
    public static final String BUNDLE_KEY_SEND_RESULT_REPORT = "sendResultReport";
    public static final String BUNDLE_KEY_MATCH_OFFICIAL_ID = "matchOfficialId";

    public static final String BUNDLE_KEY_MATCHES_FILTER_ID = "matchesFilterId";

    /**
     * Three consecutive values starting at 0, with 0 as the all-matches case.
     */
    public static final int MATCH_FILTER_ALL = 0;
    public static final int MATCH_FILTER_PREVIOUS = 1;
    public static final int MATCH_FILTER_NEXT = 2;

    public static final String BUNDLE_KEY_INCLUDE_TEAMIDS = "include_team_ids";
    public static final String BUNDLE_KEY_EXCLUDE_TEAMIDS = "exclude_team_ids";
    public static final String BUNDLE_KEY_DURATION_MILLIS = "durationMillis";

    public static final String BUNDLE_KEY_SPECTATORS = "spectators";
    public static final String BUNDLE_KEY_SEPCIAL_RATING = "special_rating";
    public static final String BUNDLE_KEY_SEPCIAL_RATING_WITH_RESULT = "special_rating_result";
    public static final String BUNDLE_KEY_CALLBACK = "callback";

    /**
     * HTTP request header names; "Authorization" is the standard header, and the others are custom
     * names that must match what the server reads.
     */
    public static final String REQUEST_HEADER_EXTRA_AUTHORIZATION = "Authorization";
    public static final String REQUEST_HEADER_EXTRA_COMPANY = "Company";
    public static final String REQUEST_HEADER_EXTRA_LANGUAGE = "Language";
    public static final String REQUEST_HEADER_EXTRA_APPLICATION = "Application";
    public static final String REQUEST_HEADER_EXTRA_APPVERSION = "AppVersion";
    public static final String REQUEST_HEADER_EXTRA_LIVETICKER = "Liveticker";
    public static final String REQUEST_HEADER_EXTRA_PLATTFORM = "Plattform";

    /**
     * Both directions use UTF-8, so text encoded with CHAR_NAME_ENCODE decodes back unchanged with
     * CHAR_NAME_DECODE.
     */
    public static final String CHAR_NAME_ENCODE = "UTF-8";
    public static final String CHAR_NAME_DECODE = "UTF-8";

    /**
     * Patterns follow java.text.SimpleDateFormat: MM is month and mm minutes, HH is the 24-hour
     * clock, and FORMAT_DATETIME is FORMAT_DATE and FORMAT_TIME joined by one space.
     */
    public static final String FORMAT_DATE = "dd.MM.yyyy";
    public static final String FORMAT_TIME = "HH:mm";
    public static final String FORMAT_DATETIME = "dd.MM.yyyy HH:mm";

    /**
     * FORMAT_ISO_DATE_TIME is likewise FORMAT_ISO_DATE plus a space plus FORMAT_ISO_TIME, with
     * seconds included, unlike FORMAT_TIME.
     */
    public static final String FORMAT_ISO_DATE = "yyyy-MM-dd";
    public static final String FORMAT_ISO_TIME = "HH:mm:ss";
    public static final String FORMAT_ISO_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * EEEE gives the full day name and EEE the abbreviated one, both in the formatter's locale;
     * FORMAT_DATE_LONG combines a short day name (E) with a short month name (MMM).
     */
    public static final String FORMAT_DAY_OF_WEEK_LONG = "EEEE";
    public static final String FORMAT_DAY_OF_WEEK_SHORT = "EEE";
    public static final String FORMAT_DATE_LONG = "E, dd. MMM yyyy";

    /**
     * The read limit is twice the connect limit; both are ints in milliseconds.
     */
    public static final int CONNECT_TIMEOUT_MILLIS = 15000; // 15 Sekunden
    public static final int READ_TIMEOUT_MILLIS = 30000; // 30 Sekunden

    public static final int SEARCH_MATCHES_MAX_DAYS = 5;

    /**
     * Role ids run 1 to 8 plus 11; 9 and 10 are not defined in this class.
     */
    public static final int REFEREE_ROLE_1_ASSISTANT = 2;
    public static final int REFEREE_ROLE_2_ASSISTANT = 3;
    public static final int REFEREE_ROLE_4_OFFICIAL = 4;
    public static final int REFEREE_ROLE_REFEREE_OBSERVER = 5;
    public static final int REFEREE_ROLE_REFEREE = 1;
    public static final int REFEREE_ROLE_VIDEO_ASSISTANT = 6;
    public static final int REFEREE_ROLE_GOAL_REFEREE_1 = 7;
    public static final int REFEREE_ROLE_GOAL_REFEREE_2 = 8;
    public static final int REFEREE_ROLE_MENTOR = 11;

    /**
     * Maps a role id to a drawable resource id. Only ids 1, 2, 3, 4, 5 and 11 are filled, so get()
     * for the video assistant (6) or either goal referee (7, 8) returns null. The starting
     * capacity of 5 grows automatically when the sixth entry is appended.
     */
    public static SparseArray<Integer> REFEREE_ROLE_ICONS_CONFIRMED = new SparseArray<>(5);
    public static SparseArray<Integer> REFEREE_ROLE_ICONS_UNCONFIRMED = new SparseArray<>(5);

    // LiveticekrOverlay constants
    public static final int CALL_LIVETICKER_OVERLAY_START = 2501; // BUTTON-Event
    /**
     * The five overlay call codes run consecutively from 2501 to 2505, outside every other code
     * range in this class.
     */
    public static final int CALL_LIVETICKER_OVERLAY_INTERRUPT = 2502; // BUTTON-Event
    public static final int CALL_LIVETICKER_OVERLAY_END = 2503; // BUTTON-Event
    public static final int CALL_LIVETICKER_OVERLAY_END_SHOW_EXTRA = 2504; // BUTTON-Event
    public static final int CALL_LIVETICKER_OVERLAY_END_SHOW_PENALTY = 2505; // BUTTON-Event


    static {
        // Keys are the REFEREE_ROLE_* ids above, appended in ascending order, which lets append
        // add each one at the end; a smaller key after a larger one makes append fall back to a
        // slower put.
        REFEREE_ROLE_ICONS_CONFIRMED.append(REFEREE_ROLE_REFEREE, R.drawable.ic_rfr_referee_check);
        // Keys 1, 2, 3, 4, 5, 11 in turn: each is larger than the previous one, which keeps the
        // order that append relies on.
        REFEREE_ROLE_ICONS_CONFIRMED.append(REFEREE_ROLE_1_ASSISTANT, R.drawable.ic_rfr_1_assistant_check);
        REFEREE_ROLE_ICONS_CONFIRMED.append(REFEREE_ROLE_2_ASSISTANT, R.drawable.ic_rfr_2_assistant_check);
        REFEREE_ROLE_ICONS_CONFIRMED.append(REFEREE_ROLE_4_OFFICIAL, R.drawable.ic_rfr_4_official_check);
        REFEREE_ROLE_ICONS_CONFIRMED.append(REFEREE_ROLE_REFEREE_OBSERVER, R.drawable.ic_rfr_observer_check);
        REFEREE_ROLE_ICONS_CONFIRMED.append(REFEREE_ROLE_MENTOR, R.drawable.ic_rfr_mentor_check);


        // Same keys in the same ascending order as the confirmed table, so any role with a
        // confirmed icon also has an unconfirmed one.
        REFEREE_ROLE_ICONS_UNCONFIRMED.append(REFEREE_ROLE_REFEREE, R.drawable.ic_rfr_referee_open);
        REFEREE_ROLE_ICONS_UNCONFIRMED.append(REFEREE_ROLE_1_ASSISTANT, R.drawable.ic_rfr_1_assistant_open);
        REFEREE_ROLE_ICONS_UNCONFIRMED.append(REFEREE_ROLE_2_ASSISTANT, R.drawable.ic_rfr_2_assistant_open);
        REFEREE_ROLE_ICONS_UNCONFIRMED.append(REFEREE_ROLE_4_OFFICIAL, R.drawable.ic_rfr_4_official_open);
        REFEREE_ROLE_ICONS_UNCONFIRMED.append(REFEREE_ROLE_REFEREE_OBSERVER, R.drawable.ic_rfr_observer_open);
        REFEREE_ROLE_ICONS_UNCONFIRMED.append(REFEREE_ROLE_MENTOR, R.drawable.ic_rfr_mentor_open);


    }

    /**
     * Declared after the static block; as a compile-time string constant it does not depend on the
     * tables being filled.
     */
    public static final String BUNDLE_ACTION_CONFIRM_REFFEREE_APPOINTMENT = "confirmRefereeAppointment";


}
