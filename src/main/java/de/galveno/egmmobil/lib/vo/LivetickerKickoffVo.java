/*
 * Immutable holder for five nullable kickoff values, one for each match phase: two halves, two
 * extra-time periods and a penalty shootout. Every field is final and set once in the constructor,
 * and the class offers getters only.
 */
package de.galveno.egmmobil.lib.vo;

public class LivetickerKickoffVo {
    /**
     * Each value is a boxed Long, so null is allowed and passes through the constructor unchanged;
     * callers must check for null before unboxing.
     */
    private final Long kickoffFirstHalf;
    private final Long kickoffSecondHalf;
    private final Long kickoffFirstExtra;
    private final Long kickoffSecondExtra;
    private final Long kickoffPenaltyShootout;

    public LivetickerKickoffVo(Long kickoffFirstHalf, Long kickoffSecondHalf, Long kickoffFirstExtra, Long kickoffSecondExtra, Long kickoffPenaltyShootout) {
        this.kickoffFirstHalf = kickoffFirstHalf;
        this.kickoffSecondHalf = kickoffSecondHalf;
        this.kickoffFirstExtra = kickoffFirstExtra;
        this.kickoffSecondExtra = kickoffSecondExtra;
        this.kickoffPenaltyShootout = kickoffPenaltyShootout;
    }

    public Long getKickoffFirstHalf() {
        return kickoffFirstHalf;
    }

    public Long getKickoffSecondHalf() {
        return kickoffSecondHalf;
    }

    public Long getKickoffFirstExtra() {
        return kickoffFirstExtra;
    }

    public Long getKickoffSecondExtra() {
        return kickoffSecondExtra;
    }

    public Long getKickoffPenaltyShootout() {
        return kickoffPenaltyShootout;
    }
}
