/*
 * Retrofit declarations for registering a device token and reading or setting push options, each
 * returning an RxJava Observable.
 */
package com.belromex.library.provider;

import com.nortevio.data.PushSettingResult;
import com.nortevio.data.Result;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface YGJryApi {

    /**
     * Form-encoded POST; Retrofit leaves out any field whose value is null, such as a null boxed
     * serverId.
     */
    @FormUrlEncoded
    @POST("/jry-device/ajax/notification/saveAndroidDeviceToken.do")
    Observable<Result> saveDeviceToken(
            @Field("deviceToken") String deviceToken,
            @Field("deviceId") String deviceId,
            @Field("imei") String imei,
            @Field("appId") String appId,
            @Field("serverId") Integer serverId,
            @Field("appVersion") String appVersion
    );

    /**
     * The leading slash makes each path start at the host root, dropping any path segment of the
     * base URL.
     */
    @GET("/jry-device/dxapp/fit/api/wp/getDxAppFitList")
    Observable<ArrayList<PushSettingResult>> getPushSettings(@Query("serverId") long serverId, @Query("dataTypes") String dataTypes);

    /**
     * serverId is a primitive, so it is always sent, while a null dataType or flag is left out of
     * the query.
     */
    @GET("/jry-device/dxapp/fit/api/wp/markDataFlag")
    Observable<PushSettingResult> setPushSwitch(@Query("serverId") long serverId, @Query("dataType") String dataType, @Query("flag") String flag);
}
