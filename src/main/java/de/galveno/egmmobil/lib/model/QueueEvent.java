/*
 * Adapts a queued liveticker event to the event list interface by pairing a LivetickerEventVo with
 * a local queue id, a timestamp, the liveticker id and an optional error description. Event fields
 * are read and written through the wrapped event, while the queue data stays on this object.
 * isQueue always answers true, so list code can recognise queued entries by that flag.
 */
package de.galveno.egmmobil.lib.model;

import android.text.TextUtils;

import de.galveno.egmmobil.lib.interfaces.LivetickerEventlistInterface;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;

public class QueueEvent implements LivetickerEventlistInterface {

    /**
     * Local queue id, returned by both getId and getQueueEventId; getEventId instead returns the
     * wrapped event's own String id.
     */
    private long id;
    private long timestamp;
    private String livetickerId;
    private LivetickerEventVo event;
    /**
     * Null or empty means no error, and any other text makes isError return true;
     * setErrorDescription can set or clear it later.
     */
    private String errorDescription;

    public QueueEvent(long id, long timestamp, String livetickerId, LivetickerEventVo event, String errorDescription) {
        this.id = id;
        this.timestamp = timestamp;
        this.livetickerId = livetickerId;
        this.event = event;
        this.errorDescription = errorDescription;
    }

    public long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLivetickerId() {
        return livetickerId;
    }

    public LivetickerEventVo getEvent() {
        return event;
    }

    @Override
    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    @Override
    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public Integer getEventTypeId() {
        // Getters such as this one read event without a null check, so they assume the constructor
        // received a non-null event.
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
    public boolean isError() {
        // TextUtils.isEmpty treats both null and "" as empty, so either value clears the error
        // state.
        return !TextUtils.isEmpty(errorDescription);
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

    @Override
    public String getEventId() {
        // Returns the wrapped event's String id, not the long queue id that getQueueEventId
        // returns.
        return event.getId();
    }

    @Override
    public long getQueueEventId() {
        return id;
    }

    @Override
    public boolean isQueue() {
        return true;
    }

    @Override
    public void setEventTypeId(Integer id) {
        // Unlike the getters, each setter does nothing when no event is wrapped, so the change is
        // silently dropped.
        if (event != null) {
            event.setEventTypeId(id);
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
