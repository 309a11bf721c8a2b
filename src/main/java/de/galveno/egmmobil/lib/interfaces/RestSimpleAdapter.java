package de.galveno.egmmobil.lib.interfaces;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The main API calls whose answer is plain text (see SimpleConverter); any non-empty answer counts
 * as success. Paths are relative to the main base URL. Every method blocks the calling thread
 * until the server answers.
 */
public interface RestSimpleAdapter {

    /**
     * Sent before login with the credentials of the form, so no token is needed.
     */
    @FormUrlEncoded
    @POST("/app/password/change")
    String postUserPasswordChange(@Field("userName") String userName,
                                  @Field("oldPassword") String oldPassword,
                                  @Field("newPassword") String newPassword,
                                  @Field("confirmPassword") String confirmPassword,
                                  @Field("language") String language);

    @FormUrlEncoded
    @POST("/app/password/reset")
    String postUserPasswordReset(@Field("userName") String userName, @Field("email") String email);

    /**
     * Logout: the server forgets the token of the request.
     */
    @DELETE("/app/users/me/token")
    String deleteToken();
}
