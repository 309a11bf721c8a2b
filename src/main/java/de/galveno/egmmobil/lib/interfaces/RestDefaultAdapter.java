package de.galveno.egmmobil.lib.interfaces;

import de.galveno.egmmobil.lib.vo.AppConfigurationVo;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.DivisionVo;
import de.galveno.egmmobil.lib.vo.FunctionaryPhotoVo;
import de.galveno.egmmobil.lib.vo.FunctionaryVo;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;
import de.galveno.egmmobil.lib.vo.LivetickerKickoffVo;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerContainerVo;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerVo;
import de.galveno.egmmobil.lib.vo.LivetickerVo;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;
import de.galveno.egmmobil.lib.vo.MatchListVo;
import de.galveno.egmmobil.lib.vo.PolicyCriterionMessageVo;
import de.galveno.egmmobil.lib.vo.RefereeDatesVo;
import de.galveno.egmmobil.lib.vo.RefereeIdCardVo;
import de.galveno.egmmobil.lib.vo.RefereePhotoVo;
import de.galveno.egmmobil.lib.vo.RefereeVo;
import de.galveno.egmmobil.lib.vo.SuspensionPeriodVo;
import de.galveno.egmmobil.lib.vo.TableEntryVo;
import de.galveno.egmmobil.lib.vo.TeamTypeTeamVo;
import de.galveno.egmmobil.lib.vo.UserVo;
import de.galveno.egmmobil.lib.vo.WamData;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * The main API as a Retrofit client with the default Gson converter. Paths are relative to the
 * main base URL. Every method blocks the calling thread until the server answers.
 * Filters such as from/to, include_team_ids or matchesFilterId are not declared here: the calling
 * service adds them as query parameters through BaseRequestInterceptor.
 * POST and PUT always need a request body, so value objects go as JSON (@Body) and single values
 * as a form (@Field; a null value is left out).
 */
public interface RestDefaultAdapter {

    /* User and configuration */

    @GET("/app/users/me")
    UserVo getUser();

    @FormUrlEncoded
    @POST("/app/users/me/agb")
    UserVo saveAgbinfo(@Field("agbId") String agbId);

    /**
     * Sent before login with the credentials of the form, so no token is needed. A policy
     * violation answers 400 with the same list as its body.
     */
    @FormUrlEncoded
    @POST("/app/password/check")
    List<PolicyCriterionMessageVo> postUserPasswordCheck(@Field("userName") String userName,
                                                         @Field("oldPassword") String oldPassword,
                                                         @Field("newPassword") String newPassword,
                                                         @Field("language") String language);

    @GET("/app/configuration")
    BasicResponse<AppConfigurationVo> getApiConfiguration();

    @FormUrlEncoded
    @POST("/app/users/me/pushtokens")
    BasicResponse<Boolean> savePushToken(@Field("token") String token);

    @FormUrlEncoded
    @PUT("/app/users/me/pushtokens")
    BasicResponse<Boolean> updatePushToken(@Field("token") String token, @Field("tokenOld") String tokenOld);

    @DELETE("/app/users/me/pushtokens/{token}")
    BasicResponse<Boolean> deletePushToken(@Path("token") String token);

    /* Teams, divisions, tables */

    @GET("/app/users/me/teams")
    BasicResponse<List<TeamTypeTeamVo>> getUserTeams();

    @GET("/app/users/me/teams/divisions")
    BasicResponse<List<DivisionVo>> getUserTeamDivisions();

    @GET("/app/divisions")
    BasicResponse<List<DivisionVo>> getUserDivisions();

    @GET("/app/wam")
    BasicResponse<WamData> getWamData();

    @GET("/app/divisions/{divisionId}/table")
    BasicResponse<List<TableEntryVo>> getDivisionTable(@Path("divisionId") String divisionId);

    /* Matches */

    @GET("/app/users/me/matches")
    BasicResponse<MatchListVo> getMatches();

    @GET("/app/users/me/matches/bydate")
    BasicResponse<MatchListVo> getMatchesByDate();

    @GET("/app/divisions/{divisionId}/matches")
    BasicResponse<MatchListVo> getDivisionMatches(@Path("divisionId") String divisionId);

    @GET("/app/matchofficials/matches")
    BasicResponse<MatchListVo> getMatchofficialsMatches();

    @GET("/app/matches/{matchId}")
    BasicResponse<MatchDetailsVo> getMatchDetails(@Path("matchId") String matchId);

    @POST("/app/matches/{matchId}/result")
    BasicResponse<MatchDetailsVo> postMatchResult(@Path("matchId") String matchId, @Body MatchDetailsVo matchDetails);

    @FormUrlEncoded
    @POST("/app/matchofficials/{matchOfficialId}/confirmation")
    BasicResponse<RefereeVo> postConfirmAssignment(@Path("matchOfficialId") String matchOfficialId, @Field("remark") String remark);

    /* Liveticker */

    @GET("/app/matches/{matchId}/liveticker/allowed")
    BasicResponse<Boolean> getLivetickerByMatchAllowed(@Path("matchId") String matchId);

    /**
     * Loads the ticker of the match and creates it first when there is none.
     */
    @GET("/app/matches/{matchId}/liveticker/open")
    BasicResponse<LivetickerVo> getLiveticker(@Path("matchId") String matchId);

    /**
     * Content is null when the match has no ticker.
     */
    @GET("/app/matches/{matchId}/liveticker")
    BasicResponse<LivetickerVo> getLivetickerByMatch(@Path("matchId") String matchId);

    @FormUrlEncoded
    @POST("/app/livetickers/{livetickerId}/matchinfos")
    BasicResponse<LivetickerVo> postMatchInfos(@Path("livetickerId") String livetickerId,
                                               @Field("spectators") Integer spectators,
                                               @Field("venue") String venue);

    @DELETE("/app/livetickers/{livetickerId}")
    BasicResponse<Boolean> deleteLiveticker(@Path("livetickerId") String livetickerId);

    @GET("/app/livetickers/{livetickerId}/events")
    BasicResponse<List<LivetickerEventVo>> getLivetickerEvents(@Path("livetickerId") String livetickerId);

    /**
     * An event without id is added; one with an id replaces the stored event.
     */
    @POST("/app/livetickers/{livetickerId}/events")
    BasicResponse<LivetickerEventVo> postLivetickerEvents(@Path("livetickerId") String livetickerId, @Body LivetickerEventVo event);

    @DELETE("/app/livetickerevents/{eventId}")
    BasicResponse<Boolean> deleteLivetickerEvent(@Path("eventId") String eventId);

    @GET("/app/livetickers/{livetickerId}/players")
    BasicResponse<LivetickerPlayerContainerVo> getLivetickerPlayers(@Path("livetickerId") String livetickerId);

    @POST("/app/livetickers/{livetickerId}/players")
    BasicResponse<LivetickerPlayerVo> postLivetickerPlayer(@Path("livetickerId") String livetickerId, @Body LivetickerPlayerVo player);

    @FormUrlEncoded
    @POST("/app/livetickers/{livetickerId}/players/update")
    BasicResponse<Boolean> postLivetickerPlayerUpdate(@Path("livetickerId") String livetickerId,
                                                      @Field("refreshInDB") boolean refreshInDB,
                                                      @Field("removeOwnPlayer") boolean removeOwnPlayer);

    @DELETE("/app/livetickerplayers/{playerId}")
    BasicResponse<Boolean> deleteLivetickerPlayer(@Path("playerId") String playerId);

    @FormUrlEncoded
    @POST("/app/livetickers/{livetickerId}/currentminute")
    BasicResponse<LivetickerKickoffVo> postLivetickerCurrentMinute(@Path("livetickerId") String livetickerId,
                                                                   @Field("matchSectionId") int matchSectionId,
                                                                   @Field("durationMillis") long durationMillis);

    /* Referee and functionary */

    @GET("/app/users/me/refereedates")
    BasicResponse<RefereeDatesVo> getRefereeDates();

    /**
     * A period without id is added; one with an id replaces the stored period.
     */
    @POST("/app/users/me/refereedates/suspensionperiods")
    BasicResponse<SuspensionPeriodVo> postSuspensionPeriod(@Body SuspensionPeriodVo suspensionPeriod);

    @DELETE("/app/users/me/refereedates/suspensionperiods/{suspensionPeriodId}")
    BasicResponse<Boolean> deleteSuspensionPeriod(@Path("suspensionPeriodId") String suspensionPeriodId);

    @GET("/app/users/me/refereeidcard")
    BasicResponse<RefereeIdCardVo> getRefereeIdCard();

    @POST("/app/users/me/refereeidcard/photo")
    BasicResponse<RefereeIdCardVo> postRefereePhoto(@Body RefereePhotoVo photo);

    @GET("/app/users/me/functionaryidcard")
    BasicResponse<FunctionaryVo> getFunctionaryIdCard();

    @POST("/app/users/me/functionaryidcard/photo")
    BasicResponse<FunctionaryVo> postFunctionaryPhoto(@Body FunctionaryPhotoVo photo);
}
