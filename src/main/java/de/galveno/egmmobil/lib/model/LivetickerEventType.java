/*
 * Describes one liveticker event kind with values fixed at construction. It holds Android resource
 * ids for its label, its icon, and the team, player 1 and player 2 title and icon slots, plus the
 * title texts. It also holds flags for which of team and players the event refers to and for its
 * halftime behaviour. EventTypes builds the instances as constants, and a resource id of 0 marks a
 * slot that does not apply. getTitleText is the only member that chooses between stored values;
 * the others return them unchanged.
 */
package de.galveno.egmmobil.lib.model;

@SuppressWarnings("unused")
public class LivetickerEventType {

    private int id;
    private String description;
    private int label;

    private int icon;

    /**
     * Team and player slots pair a string resource with a drawable resource. Either is 0 when
     * unused, as for player 2 on every type except SUBSTITUTION.
     */
    private int teamTitle;
    private int teamIcon;
    private int player1Title;
    private int player1Icon;
    private int player2Title;
    private int player2Icon;
    /**
     * titleTextPlayer may be 0 even when titleTextTeam is set. getTitleText relies on that to pick
     * the team text.
     */
    private int titleTextTeam;
    private int titleTextPlayer;

    private boolean isTeamRelated;
    private boolean isPlayer1Related;
    private boolean isPlayer2Related;
    private boolean showCommentHeader;

    /**
     * Set only through the full constructor. The short constructor leaves all three false.
     */
    private boolean isHalftimeEnabled;
    private boolean isHalftimeHasMinute;
    private boolean isHalftimeInFirstSection;

    /**
     * Short form for types without halftime behaviour: it delegates with all three halftime flags
     * set to false.
     */
    @SuppressWarnings("SameParameterValue")
    public LivetickerEventType(String description,
                               int id,
                               int labelResId,
                               int iconResId,
                               int teamTitleResId,
                               int teamIconResId,
                               int player1TitleResId,
                               int player1IconResId,
                               int player2TitleResId,
                               int player2IconResId,
                               int teamTitleTextResId,
                               int playerTitleTextResId,
                               boolean isTeamRelated,
                               boolean isPlayer1Related,
                               boolean isPlayer2Related,
                               boolean showCommentHeader) {
        this(description, id, labelResId, iconResId, teamTitleResId, teamIconResId,
                player1TitleResId, player1IconResId, player2TitleResId, player2IconResId,
                teamTitleTextResId, playerTitleTextResId,
                isTeamRelated, isPlayer1Related, isPlayer2Related, showCommentHeader,
                false, false, false);
    }

    /**
     * The twelve ints are taken by position, so swapping two of them, such as a title and an icon,
     * still compiles but shows the wrong resource. teamTitleTextResId and playerTitleTextResId are
     * stored as titleTextTeam and titleTextPlayer.
     */
    public LivetickerEventType(String description,
                               int id,
                               int labelResId,
                               int iconResId,
                               int teamTitleResId,
                               int teamIconResId,
                               int player1TitleResId,
                               int player1IconResId,
                               int player2TitleResId,
                               int player2IconResId,
                               int teamTitleTextResId,
                               int playerTitleTextResId,
                               boolean isTeamRelated,
                               boolean isPlayer1Related,
                               boolean isPlayer2Related,
                               boolean showCommentHeader,
                               boolean isHalftimeEnabled,
                               boolean isHalftimeHasMinute,
                               boolean isHalftimeInFirstSection) {
        this.description = description;
        this.id = id;
        this.label = labelResId;
        this.icon = iconResId;
        this.teamTitle = teamTitleResId;
        this.teamIcon = teamIconResId;
        this.player1Title = player1TitleResId;
        this.player1Icon = player1IconResId;
        this.player2Title = player2TitleResId;
        this.player2Icon = player2IconResId;
        this.isTeamRelated = isTeamRelated;
        this.isPlayer1Related = isPlayer1Related;
        this.isPlayer2Related = isPlayer2Related;
        this.showCommentHeader = showCommentHeader;
        this.titleTextTeam = teamTitleTextResId;
        this.titleTextPlayer = playerTitleTextResId;

        this.isHalftimeEnabled = isHalftimeEnabled;
        this.isHalftimeHasMinute = isHalftimeHasMinute;
        this.isHalftimeInFirstSection = isHalftimeInFirstSection;
    }

    public int getId() {
        return id;
    }

    public int getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }

    public int getTeamTitle() {
        return teamTitle;
    }

    public int getTeamIcon() {
        return teamIcon;
    }

    public int getPlayer1Title() {
        return player1Title;
    }

    public int getPlayer1Icon() {
        return player1Icon;
    }

    public int getPlayer2Title() {
        return player2Title;
    }

    public int getPlayer2Icon() {
        return player2Icon;
    }

    public boolean isTeamRelated() {
        return isTeamRelated;
    }

    public boolean isPlayer1Related() {
        return isPlayer1Related;
    }

    public boolean isPlayer2Related() {
        return isPlayer2Related;
    }

    public boolean showCommentHeader() {
        return showCommentHeader;
    }

    public boolean isHalftimeEnabled() {
        return isHalftimeEnabled;
    }

    public boolean isHalftimeHasMinute() {
        return isHalftimeHasMinute;
    }

    public boolean isHalftimeInFirstSection() {
        return isHalftimeInFirstSection;
    }

    // Falls back to the team title when no player-specific title is set.
    public int getTitleText(boolean hasPlayerSelected) {
        // Example: GOAL with a player selected returns ltTitleGoalPlayer. FOUL, whose player text
        // is 0, returns ltTitleFoul either way. Any type returns its team text when no player is
        // selected, and that text is 0 for COMMENT.
        if (hasPlayerSelected && titleTextPlayer != 0) {
            return titleTextPlayer;
        } else {
            return titleTextTeam;
        }
    }

    /**
     * Debug form: GOAL gives "GOAL [1]".
     */
    @Override
    public String toString() {
        return description + " [" + id + "]";
    }

}
