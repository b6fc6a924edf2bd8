/*
 * Declares the user centre calls made through ApiFactory.getUserCenterApi. Registration and
 * password reset each take two steps: first a verification code is requested for a phone number,
 * then the Register or Retrieve body is posted. Login, register and reset all answer with a
 * LoginResult.
 */
package com.belromex.library.provider;

import com.nortevio.data.LoginResult;
import com.nortevio.data.Register;
import com.nortevio.data.Result;
import com.nortevio.data.Retrieve;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The user centre: app accounts, their sessions and profiles.
 */
public interface UserCenterApi {

    /**
     * Sent as form fields, with appVersion alongside the credentials.
     */
    @FormUrlEncoded
    @POST("usercenter/login")
    Observable<Result<LoginResult>> login(@Field("account") String account, @Field("password") String password,
                                          @Field("appVersion") String appVersion);

    /**
     * The user of an app token (the tokenApp of a trade login).
     */
    @GET("usercenter/userByToken")
    Observable<Result<LoginResult>> getUserByToken(@Query("tokenApp") String tokenApp);

    @GET("usercenter/registerVerifyCode")
    Observable<Result> getRegisterVerifyCode(@Query("phone") String phone);

    @POST("usercenter/register")
    Observable<Result<LoginResult>> register(@Body Register register);

    /**
     * Unlike the register code request, this one also names the company.
     */
    @GET("usercenter/retrieveVerifyCode")
    Observable<Result> getRetrieveVerifyCode(@Query("phone") String phone, @Query("companyId") int companyId);

    @POST("usercenter/resetPassword")
    Observable<Result<LoginResult>> resetPassword(@Body Retrieve retrieve);

    /**
     * Passes the token explicitly as a form field, next to the new nickname.
     */
    @FormUrlEncoded
    @POST("usercenter/updateUserDetail")
    Observable<Result> updateUserDetail(@Field("nickname") String nickname, @Field("token") String token);
}
