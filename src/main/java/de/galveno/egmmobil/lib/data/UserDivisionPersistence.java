/*
 * Stores a user's favourite division as a Sugar ORM row. bind copies the display fields from a
 * DivisionVo and sets the favourite flag and the timestamp. The getters serve
 * UserFavoriteInterface for listing, grouping by team type name, and building the second text
 * line. Saving always marks the row as a favourite and restamps it. Clearing the favourite drops
 * the row id. DivisionComparator orders divisions by competition type, sort index and identifier.
 */
package de.galveno.egmmobil.lib.data;

import android.content.Context;

import com.orm.dsl.Table;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.util.FavoriteType;
import de.galveno.egmmobil.lib.interfaces.UserFavoriteInterface;
import de.galveno.egmmobil.lib.vo.DivisionVo;

import java.lang.reflect.Type;
import java.util.Comparator;

@Table
public class UserDivisionPersistence extends BasePersistenceDB<UserDivisionPersistence> implements UserFavoriteInterface {

    private String userId;
    /**
     * Copied from the division's team type sort position; DivisionComparator uses it as its second
     * key.
     */
    private int sortIndex;

    private String favoriteId;
    private String type;
    private String identifier;
    private String label;
    private String teamTypeName;
    private String areaName;
    private int competitionBasicTypeId;
    private String competitionBasicTypeName;
    private String seasonName;
    private boolean tableAvailable;
    private boolean released;
    private boolean isPreviousSeason;

    /**
     * Set true by the two-argument bind and by save, false by the Context constructor. With
     * setFavorite(false) the row id is dropped too.
     */
    private boolean isFavorite;
    private long timestamp;



    public UserDivisionPersistence(){}


    public UserDivisionPersistence(Context context, String userId, DivisionVo divisionVo){
        // The context is not used. This builds an unsaved, non-favourite record with a timestamp
        // of 0.
        bind(userId, divisionVo, false, 0);
    }


    public void bind (String userId, DivisionVo divisionVo){
        // Used when the user adds the favourite: it is flagged and stamped with the current time.
        bind(userId, divisionVo, true, System.currentTimeMillis());
    }


    public void bind (String userId, DivisionVo divisionVo, boolean isFavorite, long timestamp) {

        this.userId = userId;
        // The type is always DIVISION, stored as the enum's string and turned back by getType
        // through FavoriteType.fromName.
        this.type = FavoriteType.DIVISION.toString();
        this.favoriteId = divisionVo.getId();
        this.identifier = divisionVo.getIdentifier();
        this.sortIndex = divisionVo.getTeamTypeSortPos();
        this.label = divisionVo.getName();
        this.teamTypeName = divisionVo.getTeamTypeName();
        this.areaName = divisionVo.getAreaName();
        this.competitionBasicTypeId = divisionVo.getCompetitionBasicTypeId();
        this.competitionBasicTypeName = divisionVo.getCompetitionBasicTypeName();
        this.seasonName = divisionVo.getSeasonName();
        this.tableAvailable = divisionVo.isTableAvailable();
        this.released = divisionVo.isReleased();
        this.isPreviousSeason = divisionVo.isPreviousSeason();
        this.isFavorite = isFavorite;
        this.timestamp = timestamp;

    }

    @Override
    protected Type getDataType() {
        return UserDivisionPersistence.class;
    }


    @Override
    protected Class<UserDivisionPersistence> getClassType() {
        return UserDivisionPersistence.class;
    }


    @Override
    public boolean isPreviousSeason() {
        return isPreviousSeason;
    }


    @Override
    public boolean isFavorite() {
        return isFavorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
        if ( !favorite ) {
            // A null id detaches the object from its stored row. A later save then goes through
            // Sugar's path for records without an id instead of updating the old one.
            setId(null);
        }
    }


    @Override
    public String getFavoriteId() {
        return favoriteId;
    }


    public int getSortIndex() {
        return sortIndex;
    }


    @Override
    public FavoriteType getType() {
        return FavoriteType.fromName(type);
    }


    @Override
    public String getLabel() {
        return label;
    }


    public String getIdentifier() {
        return identifier;
    }

    public String getTeamNumber() {
        // Divisions have no team number; the value exists for the shared favourite interface.
        return null;
    }

    public String getTeamTypeName() {
        return teamTypeName;
    }


    public String getSeasonName() {
        return seasonName;
    }

    public String getUserId() {
        return userId;
    }


    public String getAreaName() {
        return areaName;
    }


    public int getCompetitionBasicTypeId() {
        return competitionBasicTypeId;
    }

    public void setCompetitionBasicTypeId(int competitionBasicTypeId){
        this.competitionBasicTypeId = competitionBasicTypeId;
    }


    public String getCompetitionBasicTypeName() {
        return competitionBasicTypeName;
    }


    public boolean isReleased() {
        return released;
    }

    public long getTimestamp() {
        return timestamp;
    }


    @Override
    public String getSubtext(Context context, boolean previousSeason){
        // The season form applies only when the division is from a previous season and the caller
        // asks for it; otherwise the shorter text without the season is used.
        if ( isPreviousSeason() && previousSeason ){
            return context.getString(R.string.userFavoritesSecondLineDivisionSeason, identifier, competitionBasicTypeName, areaName, seasonName);
        } else {
            return context.getString(R.string.userFavoritesSecondLineDivision, identifier, competitionBasicTypeName, areaName);
        }
    }


    @Override
    public String getGroupName(){
        return teamTypeName;
    }


    @Override
    public boolean isTableAvailable() {
        return tableAvailable;
    }


    @Override
    public long save(){
        // Every save restamps the time and forces the favourite flag to true, whatever bind set
        // before.
        timestamp = System.currentTimeMillis();
        isFavorite = true;
        return super.save();
    }



    /**
     * Nulls and records without an identifier sort after all others, and two such entries compare
     * equal. The rest sort ascending by competitionBasicTypeId, then sortIndex, then identifier
     * ignoring case. Example: type ids 3 and 5 give -2, so the first comes first. With equal types
     * and sort indexes, "b1" vs "A2" compares "b" with "a" and puts "A2" first.
     */
    public static class DivisionComparator implements Comparator<UserDivisionPersistence> {
        @Override
        public int compare(UserDivisionPersistence division1, UserDivisionPersistence division2) {

            if (division1 == null || division1.getIdentifier() == null) {
                if (division2 == null || division2.getIdentifier() == null)
                    return 0;
                else
                    return 1;
            } else if (division2 == null || division2.getIdentifier() == null)
                return -1;

            int diff = division1.getCompetitionBasicTypeId() - division2.getCompetitionBasicTypeId();
            if ( diff != 0 )
                return diff;

            diff = division1.getSortIndex() - division2.getSortIndex();
            if ( diff != 0 )
                return diff;

            return division1.getIdentifier().compareToIgnoreCase(division2.getIdentifier());
        }
    }

}
