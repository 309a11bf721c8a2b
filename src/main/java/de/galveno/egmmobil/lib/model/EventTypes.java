/*
 * Defines the fixed catalogue of liveticker event types: numeric ids, one LivetickerEventType per
 * kind, and two ordered lookup maps keyed by id. Each type bundles its string and drawable
 * resources, the flags for which of team and players it refers to, and its halftime flags. LIST
 * holds sixteen types in insertion order. BOUNDARY holds only kick-off and final whistle.
 * LivetickerState uses those two ids to link match states to event types.
 */
package de.galveno.egmmobil.lib.model;

import de.galveno.egmmobil.lib.R;

import java.util.LinkedHashMap;

public final class EventTypes {

    /**
     * No type defined here uses id 0. LivetickerState uses 0 as the event type id of states tied
     * to no event.
     */
    public static final int ID_NONE = 0;

    /**
     * The ids are not contiguous (1 to 12, then 24, 28, 29, 32, 99 and 100). They serve as map
     * keys, so two types sharing an id would make the later put replace the earlier one.
     */
    public static final int ID_GOAL = 1;
    public static final int ID_YELLOW_CARD = 2;
    public static final int ID_RED_CARD = 3;
    public static final int ID_SUBSTITUTION = 4;
    public static final int ID_CORNER = 5;
    public static final int ID_OFFSIDE = 6;
    public static final int ID_FREE_KICK = 7;
    public static final int ID_PENALTY = 8;
    public static final int ID_YELLOW_RED_CARD = 9;
    public static final int ID_FOUL = 10;
    public static final int ID_SHOT_ON_GOAL = 11;
    public static final int ID_OWN_GOAL = 12;
    public static final int ID_COMMENT = 99;
    public static final int ID_PENALTY_GOAL = 100;
    public static final int ID_TIME_PENALTY = 32;

    public static final int ID_HIGHLIGHT = 24;
    public static final int ID_KICK_OFF = 28;
    public static final int ID_FINAL_WHISTLE = 29;

    /**
     * Uses the 19-argument constructor. The arguments are: description, id, label, icon, team
     * title and icon, player 1 title and icon, player 2 title and icon, team and player title
     * texts, then isTeamRelated, isPlayer1Related, isPlayer2Related, showCommentHeader and three
     * halftime flags. COMMENT refers to no team or player and shows the comment header. Its
     * halftime flags are set to enabled and in the first section, but without a minute.
     */
    public static final LivetickerEventType COMMENT =
            new LivetickerEventType(
                    "COMMENT",
                    ID_COMMENT,
                    R.string.ltEventComment,
                    R.drawable.e_comment,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    false, false, false, true, true, false, true);

    /**
     * Like COMMENT, except that it has a team title and icon while isTeamRelated stays false, and
     * it hides the comment header.
     */
    public static final LivetickerEventType HIGHLIGHT =
            new LivetickerEventType(
                    "HIGHLIGHT",
                    ID_HIGHLIGHT,
                    R.string.ltEventHighlight,
                    R.drawable.e_highlight,
                    R.string.ltEventTitleTeam,
                    R.drawable.ic_title_team,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    false, false, false, false, true, false, true);

    /**
     * Uses the 16-argument form, so all three halftime flags are false. Team and player 1 are
     * related, and the player 2 slots are 0. getTitleText returns ltTitleGoalPlayer when a player
     * is selected and ltTitleGoalTeam otherwise.
     */
    public static final LivetickerEventType GOAL =
            new LivetickerEventType("GOAL",
                    ID_GOAL,
                    R.string.ltEventGoal,
                    R.drawable.e_goal,
                    R.string.ltEventTitleFor,
                    R.drawable.ic_title_goal,
                    R.string.ltEventTitleBy,
                    R.drawable.ic_title_player,
                    0,
                    0,
                    R.string.ltTitleGoalTeam,
                    R.string.ltTitleGoalPlayer,
                    true, true, false, true);

    /**
     * The only type with isPlayer2Related true, with a title and icon for each of the two players.
     * Halftime is enabled with a minute but, unlike the card types, not in the first section. It
     * is also the only type with a third player-title resource.
     */
    public static final LivetickerEventType SUBSTITUTION =
            new LivetickerEventType("SUBSTITUTION",
                    ID_SUBSTITUTION,
                    R.string.ltEventSubstitution,
                    R.drawable.e_substitute,
                    R.string.ltEventTitleTeam,
                    R.drawable.ic_title_team,
                    R.string.ltEventPlayerTitle2,
                    R.drawable.ic_title_subplayer1,
                    R.string.ltEventPlayerTitle3,
                    R.drawable.ic_title_subplayer2,
                    R.string.ltTitleSubstitutionTeam,
                    R.string.ltTitleSubstitutionPlayer,
                    true, true, true, true, true, true, false);

    /**
     * The three card types share one flag pattern: team and player 1 related, comment header
     * shown, and halftime enabled with a minute in the first section. They differ only in their
     * resources.
     */
    public static final LivetickerEventType YELLOW_CARD =
            new LivetickerEventType("YELLOW_CARD",
                    ID_YELLOW_CARD,
                    R.string.ltEventYellowCard,
                    R.drawable.e_yellow_card,
                    R.string.ltEventTitleEmpty,
                    R.drawable.ic_title_yellow_card,
                    R.string.ltEventTitleFor,
                    R.drawable.ic_title_player,
                    0,
                    0,
                    R.string.ltTitleYellowCardTeam,
                    R.string.ltTitleYellowCardPlayer,
                    true, true, false, true, true, true, true);

    public static final LivetickerEventType YELLOW_RED_CARD =
            new LivetickerEventType("YELLOW_RED_CARD",
                    ID_YELLOW_RED_CARD,
                    R.string.ltEventYellowRedCard,
                    R.drawable.e_yellow_red_card,
                    R.string.ltEventTitleEmpty,
                    R.drawable.ic_title_yellow_red_card,
                    R.string.ltEventTitleFor,
                    R.drawable.ic_title_player,
                    0,
                    0,
                    R.string.ltTitleYelowRedCardTeam,
                    R.string.ltTitleYelowRedCardPlayer,
                    true, true, false, true, true, true, true);

    public static final LivetickerEventType RED_CARD =
            new LivetickerEventType("RED_CARD",
                    ID_RED_CARD,
                    R.string.ltEventRedCard,
                    R.drawable.e_red_card,
                    R.string.ltEventTitleEmpty,
                    R.drawable.ic_title_red_card,
                    R.string.ltEventTitleFor,
                    R.drawable.ic_title_player,
                    0,
                    0,
                    R.string.ltTitleRedCardTeam,
                    R.string.ltTitleRedCardPlayer,
                    true, true, false, true, true, true, true);

    /**
     * Has no player title text. getTitleText(true) sees titleTextPlayer 0 and returns ltTitleFoul,
     * the same as getTitleText(false). SHOT_ON_GOAL, PENALTY, OWN_GOAL, OFFSIDE, TIME_PENALTY and
     * CORNER follow the same pattern.
     */
    public static final LivetickerEventType FOUL =
            new LivetickerEventType("FOUL",
                    ID_FOUL,
                    R.string.ltEventFoul,
                    R.drawable.e_foul,
                    R.string.ltEventTitleBy,
                    R.drawable.ic_title_foul,
                    R.string.ltEventTitleBy,
                    R.drawable.ic_title_player,
                    0,
                    0,
                    R.string.ltTitleFoul,
                    0,
                    true, true, false, true);

    /**
     * Team only: isPlayer1Related is false and every player slot is 0.
     */
    public static final LivetickerEventType CORNER =
            new LivetickerEventType("CORNER",
                    ID_CORNER,
                    R.string.ltEventCorner,
                    R.drawable.e_corner,
                    R.string.ltEventTitleFor,
                    R.drawable.ic_title_corner,
                    0,
                    0,
                    0,
                    0,
                    R.string.ltTitleCorner,
                    0,
                    true, false, false, true);

    public static final LivetickerEventType FREE_KICK =
            new LivetickerEventType("FREE_KICK",
                    ID_FREE_KICK,
                    R.string.ltEventFreekick,
                    R.drawable.e_freekick,
                    R.string.ltEventTitleFor,
                    R.drawable.ic_title_freekick,
                    R.string.ltEventTitleBy,
                    R.drawable.ic_title_player,
                    0,
                    0,
                    R.string.ltTitleFreekickTeam,
                    R.string.ltTitleFreekickPlayer,
                    true, true, false, true);

    public static final LivetickerEventType SHOT_ON_GOAL =
            new LivetickerEventType("SHOT_ON_GOAL",
                    ID_SHOT_ON_GOAL,
                    R.string.ltEventShotOnGoal,
                    R.drawable.e_shot_on_goal,
                    R.string.ltEventTitleBy,
                    R.drawable.ic_title_shot_on_goal,
                    R.string.ltEventTitleBy,
                    R.drawable.ic_title_player,
                    0,
                    0,
                    R.string.ltTitleShotOnGoal,
                    0,
                    true, true, false, true);

    /**
     * Carries a player 1 title and icon, yet only the team flag is set. Code that branches on
     * isPlayer1Related treats it as team only.
     */
    public static final LivetickerEventType PENALTY =
            new LivetickerEventType("PENALTY",
                    ID_PENALTY,
                    R.string.ltEventPenalty,
                    R.drawable.e_penalty,
                    R.string.ltEventTitleFor,
                    R.drawable.ic_title_penalty,
                    R.string.ltEventTitleBy,
                    R.drawable.ic_title_player,
                    0,
                    0,
                    R.string.ltTitlePenalty,
                    0,
                    true, false, false, true);

    /**
     * Has both title texts, so it behaves like GOAL in getTitleText: the player text when a player
     * is selected, the team text otherwise.
     */
    public static final LivetickerEventType PENALTY_GOAL =
            new LivetickerEventType("PENALTY_GOAL",
                    ID_PENALTY_GOAL,
                    R.string.ltEventPenaltyGoal,
                    R.drawable.e_penalty_goal,
                    R.string.ltEventTitleFor,
                    R.drawable.ic_title_penalty_goal,
                    R.string.ltEventTitleBy,
                    R.drawable.ic_title_player,
                    0,
                    0,
                    R.string.ltTitlePenaltyGoalTeam,
                    R.string.ltTitlePenaltyGoalPlayer,
                    true, true, false, true);

    public static final LivetickerEventType OWN_GOAL =
            new LivetickerEventType("OWN_GOAL",
                    ID_OWN_GOAL,
                    R.string.ltEventOwnGoal,
                    R.drawable.e_own_goal,
                    R.string.ltEventTitleBy,
                    R.drawable.ic_title_goal,
                    R.string.ltEventTitleBy,
                    R.drawable.ic_title_player,
                    0,
                    0,
                    R.string.ltTitleOwnGoal,
                    0,
                    true, true, false, true);

    /**
     * Team related only, uses the empty team title resource, and leaves both player slots at 0.
     */
    public static final LivetickerEventType OFFSIDE =
            new LivetickerEventType("OFFSIDE",
                    ID_OFFSIDE,
                    R.string.ltEventOffside,
                    R.drawable.e_offside,
                    R.string.ltEventTitleEmpty,
                    R.drawable.ic_title_offside,
                    0,
                    0,
                    0,
                    0,
                    R.string.ltTitleOffside,
                    0,
                    true, false, false, true);

    /**
     * Team and player 1 related, and both title slots use the same ltEventTitleFor string.
     */
    public static final LivetickerEventType TIME_PENALTY =
            new LivetickerEventType("TIME_PENALTY",
                    ID_TIME_PENALTY,
                    R.string.ltEventTimePenalty,
                    R.drawable.e_time_penalty,
                    R.string.ltEventTitleFor,
                    R.drawable.ic_title_time_penalty,
                    R.string.ltEventTitleFor,
                    R.drawable.ic_title_player,
                    0,
                    0,
                    R.string.ltTitleTimePenalty,
                    0,
                    true, true, false, true);

    /**
     * Every resource id is 0, so these types have no label, icon or title text of their own. They
     * appear only in BOUNDARY, and a lookup of id 28 or 29 in LIST returns null.
     */
    public static final LivetickerEventType KICK_OFF =
            new LivetickerEventType("KICK_OFF",
                    ID_KICK_OFF,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    false, false, false, true);

    public static final LivetickerEventType FINAL_WHISTLE =
            new LivetickerEventType("FINAL_WHISTLE",
                    ID_FINAL_WHISTLE,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    false, false, false, true);

    /**
     * Static initializers run in textual order, so this block must stay below KICK_OFF and
     * FINAL_WHISTLE. Placed above them, it would call getId on null. LinkedHashMap keeps insertion
     * order, so kick-off is iterated first.
     */
    public static final LinkedHashMap<Integer, LivetickerEventType> BOUNDARY;
    static {
        BOUNDARY = new LinkedHashMap<>();
        BOUNDARY.put(KICK_OFF.getId(), KICK_OFF);
        BOUNDARY.put(FINAL_WHISTLE.getId(), FINAL_WHISTLE);
    }

    /**
     * Iterates in the order the entries are put here, starting with COMMENT and HIGHLIGHT. A
     * lookup by an id that is not listed, such as 0, returns null.
     */
    public static final LinkedHashMap<Integer, LivetickerEventType> LIST;
    static {
        LIST = new LinkedHashMap<>();
        LIST.put(COMMENT.getId(), COMMENT);
        LIST.put(HIGHLIGHT.getId(), HIGHLIGHT);
        LIST.put(GOAL.getId(), GOAL);
        LIST.put(SUBSTITUTION.getId(), SUBSTITUTION);
        LIST.put(YELLOW_CARD.getId(), YELLOW_CARD);
        LIST.put(YELLOW_RED_CARD.getId(), YELLOW_RED_CARD);
        LIST.put(RED_CARD.getId(), RED_CARD);
        LIST.put(FOUL.getId(), FOUL);
        LIST.put(CORNER.getId(), CORNER);
        LIST.put(FREE_KICK.getId(), FREE_KICK);
        LIST.put(SHOT_ON_GOAL.getId(), SHOT_ON_GOAL);
        LIST.put(PENALTY.getId(), PENALTY);
        LIST.put(PENALTY_GOAL.getId(), PENALTY_GOAL);
        LIST.put(OWN_GOAL.getId(), OWN_GOAL);
        LIST.put(OFFSIDE.getId(), OFFSIDE);
        LIST.put(TIME_PENALTY.getId(), TIME_PENALTY);
    }

}
