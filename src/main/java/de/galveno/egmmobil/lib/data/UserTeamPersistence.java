/*
 * Stores a user's favourite team as a Sugar ORM row. One of the two bind methods fills it with
 * team, season, team type and discipline data. The getters feed UserFavoriteInterface for list
 * display: the label, the subtext chosen by season, and grouping by team type name. Unlike the
 * division favourite, save and setFavorite here change only what the code shows: the flag. The id
 * and the timestamp are left alone.
 */
package de.galveno.egmmobil.lib.data;

import android.content.Context;

import com.orm.dsl.Ignore;
import com.orm.dsl.Table;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.util.FavoriteType;
import de.galveno.egmmobil.lib.interfaces.UserFavoriteInterface;

import java.lang.reflect.Type;

@Table
public class UserTeamPersistence extends BasePersistenceDB<UserTeamPersistence> implements UserFavoriteInterface {

    @Ignore
    private final static int DISCIPLINE_ID_FOOTBALL = 10;

    private String userId;
    private int sortIndex;

    private String favoriteId;
    private String type;
    private String label;
    private String teamNumber;

    private String seasonName;
    private String teamTypeName;
    private int disciplineId;
    private String disciplineName;

    private boolean isPreviousSeason;

    private boolean isFavorite;
    private long timestamp;

    public UserTeamPersistence(){}

    public UserTeamPersistence(Context context, String favoriteId, int sortIndex, String userId, FavoriteType type, String teamName, String teamNumber,
                               String seasonName, String teamTypeName, boolean isPreviousSeason, int disciplineId, String disciplineName, boolean isFavorite, long timestamp ){
        bind(favoriteId, sortIndex, userId, type, teamName, teamNumber, seasonName, teamTypeName, isPreviousSeason, disciplineId, disciplineName, isFavorite, timestamp);
    }


    @Override
    protected Type getDataType() {
        return UserTeamPersistence.class;
    }


    @Override
    protected Class<UserTeamPersistence> getClassType() {
        return UserTeamPersistence.class;
    }


    public void bind (String favoriteId, int sortIndex, String userId, FavoriteType type, String teamName, String teamNumber,
                      String seasonName, String teamTypeName, boolean isPreviousSeason, int disciplineId, String disciplineName, long timestamp) {
        // This overload has no favourite argument and passes on the object's current isFavorite
        // value. A new object without a prior bind therefore stays non-favourite.
        bind(favoriteId, sortIndex, userId, type, teamName, teamNumber, seasonName, teamTypeName, isPreviousSeason, disciplineId, disciplineName, isFavorite, timestamp);
    }


    public void bind (String favoriteId, int sortIndex, String userId, FavoriteType type, String teamName, String teamNumber,
                      String seasonName, String teamTypeName, boolean isPreviousSeason, int disciplineId, String disciplineName, boolean isFavorite, long timestamp){
        this.userId = userId;
        this.sortIndex = sortIndex;

        this.favoriteId = favoriteId;
        // The enum is stored as its string and turned back in getType by FavoriteType.fromName. A
        // null type would throw here.
        this.type = type.toString();
        this.label = teamName;
        this.teamNumber = teamNumber;

        this.seasonName = seasonName;
        this.teamTypeName = teamTypeName;
        this.isPreviousSeason = isPreviousSeason;

        this.isFavorite = isFavorite;
        this.timestamp = timestamp;

        this.disciplineId = disciplineId;
        this.disciplineName = disciplineName;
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
        // Only the flag changes. The row id and the timestamp stay, so a later save updates the
        // same row.
        isFavorite = favorite;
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


    public String getTeamNumber() {
        return teamNumber;
    }


    public String getSeasonName() {
        return seasonName;
    }


    public String getTeamTypeName() {
        return teamTypeName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUserId() {
        return userId;
    }


    @Override
    public String getSubtext(Context context, boolean previousSeason){
        // The old-season text, which adds the season name, is used only when the team is from a
        // previous season and the caller asks for that form.
        if ( isPreviousSeason() && previousSeason )
            return context.getString(R.string.userFavoritesSecondLineTeamOldSeason, teamNumber, seasonName, disciplineName);
        else
            return context.getString(R.string.userFavoritesSecondLineTeam, teamNumber, disciplineName);
    }


    @Override
    public String getGroupName(){
        return teamTypeName;
    }


    public int getDisciplineId() {
        return disciplineId;
    }


    public String getDisciplineName() {
        return disciplineName;
    }


    @Override
    public boolean isTableAvailable() {
        // Teams never report a table here, while the division favourite takes the value from its
        // DivisionVo.
        return false;
    }


}
