/*
 * Mutable bean with one team's figures for a match: total goals and goals at checkpoints (half
 * time, end of regular time, end of extra time), special rating adjustments, card counts, time
 * penalties and unsportsmanlike conduct. Every field is a boxed Integer, so any figure can be
 * null, and the class performs no arithmetic or cross-checks between them.
 */
package de.galveno.egmmobil.lib.vo;

public class MatchResultVo {
    /**
     * goals is stored separately from the checkpoint totals and is never derived from them;
     * setting goalsAtHalfTime 1 and goalsAfterRegularTime 2 leaves goals at whatever value was set
     * before.
     */
    private Integer goals;
    private Integer goalsAtHalfTime;
    private Integer goalsAfterRegularTime;
    private Integer goalsAfterExtraTime;
    /**
     * The three special rating values are kept apart from the normal goal counts, and plus, minus
     * and points are each stored as given without being combined.
     */
    private Integer specialRatingGoalsPlus;
    private Integer specialRatingGoalsMinus;
    private Integer specialRatingPoints;
    /**
     * The card and penalty counts are nullable, and a null count is not the same as 0, so readers
     * must handle null before unboxing or adding.
     */
    private Integer yellowCards;
    private Integer yellowRedCards;
    private Integer redCards;
    private Integer timePenalty;
    private Integer unsportsmanlikeConduct;

    /**
     * Leaves all twelve fields null.
     */
    public MatchResultVo() {
    }

    /**
     * Parameters follow the field order: goal figures first, then the three special rating values,
     * then the cards, time penalty and unsportsmanlike conduct.
     */
    public MatchResultVo(Integer goals, Integer goalsAtHalfTime, Integer goalsAfterRegularTime,
                         Integer goalsAfterExtraTime, Integer specialRatingGoalsPlus, Integer specialRatingGoalsMinus,
                         Integer specialRatingPoints, Integer yellowCards, Integer yellowRedCards, Integer redCards,
                         Integer timePenalty, Integer unsportsmanlikeConduct) {
        this.goals = goals;
        this.goalsAtHalfTime = goalsAtHalfTime;
        this.goalsAfterRegularTime = goalsAfterRegularTime;
        this.goalsAfterExtraTime = goalsAfterExtraTime;
        this.specialRatingGoalsPlus = specialRatingGoalsPlus;
        this.specialRatingGoalsMinus = specialRatingGoalsMinus;
        this.specialRatingPoints = specialRatingPoints;
        this.yellowCards = yellowCards;
        this.yellowRedCards = yellowRedCards;
        this.redCards = redCards;
        this.timePenalty = timePenalty;
        this.unsportsmanlikeConduct = unsportsmanlikeConduct;
    }

    public Integer getGoals() { return goals; }
    public void setGoals(Integer goals) { this.goals = goals; }

    public Integer getGoalsAtHalfTime() { return goalsAtHalfTime; }
    public void setGoalsAtHalfTime(Integer goalsAtHalfTime) { this.goalsAtHalfTime = goalsAtHalfTime; }

    public Integer getGoalsAfterRegularTime() { return goalsAfterRegularTime; }
    public void setGoalsAfterRegularTime(Integer goalsAfterRegularTime) { this.goalsAfterRegularTime = goalsAfterRegularTime; }

    public Integer getGoalsAfterExtraTime() { return goalsAfterExtraTime; }
    public void setGoalsAfterExtraTime(Integer goalsAfterExtraTime) { this.goalsAfterExtraTime = goalsAfterExtraTime; }

    public Integer getYellowCards() { return yellowCards; }
    public void setYellowCards(Integer yellowCards) { this.yellowCards = yellowCards; }

    public Integer getYellowRedCards() { return yellowRedCards; }
    public void setYellowRedCards(Integer yellowRedCards) { this.yellowRedCards = yellowRedCards; }

    public Integer getRedCards() { return redCards; }
    public void setRedCards(Integer redCards) { this.redCards = redCards; }

    public Integer getTimePenalty() { return timePenalty; }
    public void setTimePenalty(Integer timePenalty) { this.timePenalty = timePenalty; }

    public Integer getUnsportsmanlikeConduct() { return unsportsmanlikeConduct; }
    public void setUnsportsmanlikeConduct(Integer unsportsmanlikeConduct) { this.unsportsmanlikeConduct = unsportsmanlikeConduct; }

    public Integer getSpecialRatingGoalsPlus() { return specialRatingGoalsPlus; }
    public void setSpecialRatingGoalsPlus(Integer specialRatingGoalsPlus) { this.specialRatingGoalsPlus = specialRatingGoalsPlus; }

    public Integer getSpecialRatingGoalsMinus() { return specialRatingGoalsMinus; }
    public void setSpecialRatingGoalsMinus(Integer specialRatingGoalsMinus) { this.specialRatingGoalsMinus = specialRatingGoalsMinus; }

    public Integer getSpecialRatingPoints() { return specialRatingPoints; }
    public void setSpecialRatingPoints(Integer specialRatingPoints) { this.specialRatingPoints = specialRatingPoints; }

    @Override
    public String toString() {
        // Fields print in a different order from the constructor, with cards and penalties before
        // the special rating values; null figures print as "null", e.g. goals=null.
        return "MatchResultVo{" +
                "goals=" + goals +
                ", goalsAtHalfTime=" + goalsAtHalfTime +
                ", goalsAfterRegularTime=" + goalsAfterRegularTime +
                ", goalsAfterExtraTime=" + goalsAfterExtraTime +
                ", yellowCards=" + yellowCards +
                ", yellowRedCards=" + yellowRedCards +
                ", redCards=" + redCards +
                ", timePenalty=" + timePenalty +
                ", unsportsmanlikeConduct=" + unsportsmanlikeConduct +
                ", specialRatingGoalsPlus=" + specialRatingGoalsPlus +
                ", specialRatingGoalsMinus=" + specialRatingGoalsMinus +
                ", specialRatingPoints=" + specialRatingPoints +
                '}';
    }
}
