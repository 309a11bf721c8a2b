/*
 * Mutable holder for one liveticker event: its type, match section, team, two player ids, title,
 * comment, minute, sort position and send delay. The numeric fields are boxed Integers, so any of
 * them can be null. Nothing is checked, and the constructor and setters store the values exactly
 * as given.
 */
package de.galveno.egmmobil.lib.vo;

public class LivetickerEventVo {


    private String id;
    private Integer eventTypeId;
    private Integer matchSectionId;
    private String teamId;
    private String player1Id;
    private String player2Id;

    private String title;
    private String comment;
    private Integer minute;
    private Integer sortPos;

    private Integer sentDelaySeconds;

    /**
     * Leaves every field null.
     */
    public LivetickerEventVo() {
    }

    /**
     * pSentDelSeconds is stored in sentDelaySeconds.
     */
    public LivetickerEventVo(
        String pId,
        Integer pEventTypeId,
        Integer pMatchSectionId,
        String pTeamId,
        String pPlayer1Id,
        String pPlayer2Id,
        String pTitle,
        String pComment,
        Integer pMinute,
        Integer pSortPos,
        Integer pSentDelSeconds) {

        this.id = pId;
        this.eventTypeId = pEventTypeId;
        this.matchSectionId = pMatchSectionId;
        this.teamId = pTeamId;
        this.player1Id = pPlayer1Id;
        this.player2Id = pPlayer2Id;
        this.title = pTitle;
        this.comment = pComment;
        this.minute = pMinute;
        this.sortPos = pSortPos;
        this.sentDelaySeconds = pSentDelSeconds;
    }

    public Integer getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(Integer eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public Integer getMatchSectionId() {
        return matchSectionId;
    }

    public void setMatchSectionId(Integer matchSectionId) {
        this.matchSectionId = matchSectionId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getPlayer1Id() {
        return player1Id;
    }

    public void setPlayer1Id(String player1Id) {
        this.player1Id = player1Id;
    }

    public String getPlayer2Id() {
        return player2Id;
    }

    public void setPlayer2Id(String player2Id) {
        this.player2Id = player2Id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getMinute() {
        return minute;
    }

    public void setMinute(Integer minute) {
        this.minute = minute;
    }

    /**
     * Boxed, so sorting by it must handle null before unboxing.
     */
    public Integer getSortPos() {
        return sortPos;
    }

    public void setSortPos(Integer sortPos) {
        this.sortPos = sortPos;
    }

    public String getId() {
        return id;
    }

    /**
     * Joins eventTypeId, minute, teamId, player1Id and player2Id with ", ", and null fields print
     * as "null". id, title, comment, sortPos and sentDelaySeconds are left out.
     */
    @Override
    public String toString(){
        return eventTypeId + ", " + minute + ", " + teamId + ", " + player1Id + ", " + player2Id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getSentDelaySeconds() {
        return sentDelaySeconds;
    }

    public void setSentDelaySeconds(Integer sentDelaySeconds) {
        this.sentDelaySeconds = sentDelaySeconds;
    }
}
