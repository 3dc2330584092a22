/*
 * Retrofit endpoint declarations, each path relative to the base URL. Each returns an RxJava
 * Observable that emits the reply parsed into BaseResponse, with the payload type named in its
 * signature.
 */
package com.galvira.jbl.net.service;

import com.galvira.jbl.chs.bean.TopadBean;
import com.galvira.jbl.chs.bean.UpgradeBean;
import com.galvira.jbl.net.BaseResponse;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ServiceApi {

    @GET("getInfo")
    Observable<BaseResponse<TopadBean>> GET_INFO(@Query("uuid") String uuid);

    @GET("getDSPList")
    Observable<BaseResponse<List<TopadBean>>> getDSPList();

    @GET("getUpgrade")
    Observable<BaseResponse<UpgradeBean>> getUpgrade(@Query("type") String type, @Query("language") String language, @Query("app_name") String appName);

    /**
     * Each map entry is sent as a form field of the POST body.
     */
    @FormUrlEncoded
    @POST("saveConnectLog")
    Observable<BaseResponse<Object>> saveConnectLog(@FieldMap Map<String, String> map);
}
