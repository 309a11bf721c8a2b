/*
 * Common view of one liveticker event list entry, covering both queued entries (isQueue, with a
 * long queue id) and other entries. Getters and setters cover the title, error text and match
 * details, and two shared comparators order entries by sort position.
 */
package de.galveno.egmmobil.lib.interfaces;

import java.util.Comparator;

public interface LivetickerEventlistInterface {

    /**
     * Nested classes in an interface are implicitly static, so these two stateless comparators can
     * be shared by every caller.
     */
    EventComparatorDesc COMPARATOR_DESC = new EventComparatorDesc();
    EventComparatorAsc COMPARATOR_ASC = new EventComparatorAsc();

    /**
     * Orders by ascending sort position. Both positions are unboxed for the subtraction, so a null
     * position throws a NullPointerException.
     */
    class EventComparatorAsc implements Comparator<LivetickerEventlistInterface> {

        @Override
        public int compare(LivetickerEventlistInterface lhs, LivetickerEventlistInterface rhs) {
            return lhs.getSortPos() - rhs.getSortPos();
        }
    }

    /**
     * Negates the ascending difference. For positions 3 and 5 the ascending comparator returns -2,
     * so 3 comes first; this one returns 2, so 5 comes first.
     */
    class EventComparatorDesc implements Comparator<LivetickerEventlistInterface> {

        @Override
        public int compare(LivetickerEventlistInterface lhs, LivetickerEventlistInterface rhs) {
            // Intentionally invert sign to switch depending on ASC/DESC
            return -1 * (lhs.getSortPos() - rhs.getSortPos());
        }
    }

    String getEventId();

    Integer getSortPos();

    String getTitle();

    boolean isError();

    String getErrorDescription();

    /**
     * Queued entries are told apart by this flag and carry a primitive long queue id, while
     * getEventId is a String.
     */
    boolean isQueue();

    long getQueueEventId();

    Integer getMatchSectionId();

    Integer getMinute();

    String getComment();

    String getTeamId();

    String getPlayer1Id();

    String getPlayer2Id();

    Integer getEventTypeId();


    void setTitle(String title);

    void setErrorDescription(String errorDescription);

    void setMatchSectionId(Integer matchSectionId);

    void setMinute(Integer minute);

    void setComment(String comment);

    void setTeamId(String teamId);

    void setPlayer1Id(String player1Id);

    void setPlayer2Id(String player2Id);

    void setEventTypeId(Integer eventTypeId);

    void setSortPos(Integer sortPos);

}
