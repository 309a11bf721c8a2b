/*
 * Adapts a LivetickerEventVo to the LivetickerEventlistInterface. Content getters and setters pass
 * straight through to the wrapped object, so a setter changes it for everyone holding that object.
 * The queue and error members return fixed values.
 */
package de.galveno.egmmobil.lib.model;

import de.galveno.egmmobil.lib.interfaces.LivetickerEventlistInterface;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;

public class EventlistEvent implements LivetickerEventlistInterface {

    private LivetickerEventVo event;

    /**
     * Rejects null here, and the field is never reassigned, so the wrapped object is present for
     * this instance's lifetime.
     */
    public EventlistEvent(LivetickerEventVo event) {
        if (event == null) {
            throw new IllegalArgumentException();
        }
        this.event = event;
    }

    /**
     * Fixed answers: queue id 0, not queued, no error and an empty description.
     */
    @Override
    public long getQueueEventId() {
        return 0;
    }

    @Override
    public boolean isError() {
        return false;
    }

    @Override
    public boolean isQueue() {
        return false;
    }

    @Override
    public String getErrorDescription() {
        return "";
    }

    /**
     * Discards its argument, so getErrorDescription keeps returning an empty string.
     */
    @Override
    public void setErrorDescription(String errorDescription) {
    }

    /**
     * Returns the wrapped Integer as is, so a null from the object passes through unchanged.
     */
    @Override
    public Integer getEventTypeId() {
        return event.getEventTypeId();
    }

    @Override
    public Integer getMinute() {
        return event.getMinute();
    }

    @Override
    public String getTitle() {
        return event.getTitle();
    }

    @Override
    public String getComment() {
        return event.getComment();
    }

    @Override
    public String getTeamId() {
        return event.getTeamId();
    }

    @Override
    public Integer getSortPos() {
        return event.getSortPos();
    }

    @Override
    public Integer getMatchSectionId() {
        return event.getMatchSectionId();
    }

    @Override
    public String getPlayer1Id() {
        return event.getPlayer1Id();
    }

    @Override
    public String getPlayer2Id() {
        return event.getPlayer2Id();
    }

    /**
     * Maps to the wrapped object's own id.
     */
    @Override
    public String getEventId() {
        return event.getId();
    }

    /**
     * The null check cannot fail after a successful construction. Each setter therefore always
     * writes through.
     */
    @Override
    public void setEventTypeId(Integer eventTypeId) {
        if (event != null) {
            event.setEventTypeId(eventTypeId);
        }
    }

    @Override
    public void setMinute(Integer minute) {
        if (event != null) {
            event.setMinute(minute);
        }
    }

    @Override
    public void setTitle(String title) {
        if (event != null) {
            event.setTitle(title);
        }
    }

    @Override
    public void setComment(String comment) {
        if (event != null) {
            event.setComment(comment);
        }
    }

    @Override
    public void setTeamId(String teamId) {
        if (event != null) {
            event.setTeamId(teamId);
        }
    }

    @Override
    public void setPlayer1Id(String player1Id) {
        if (event != null) {
            event.setPlayer1Id(player1Id);
        }
    }

    @Override
    public void setPlayer2Id(String player2Id) {
        if (event != null) {
            event.setPlayer2Id(player2Id);
        }
    }

    @Override
    public void setSortPos(Integer sortPos) {
        if (event != null) {
            event.setSortPos(sortPos);
        }
    }

    @Override
    public void setMatchSectionId(Integer matchSectionId) {
        if (event != null) {
            event.setMatchSectionId(matchSectionId);
        }
    }

}
