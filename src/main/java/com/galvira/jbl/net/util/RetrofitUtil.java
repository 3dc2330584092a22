package com.galvira.jbl.net.util;

import com.galvira.jbl.chs.activity.TypeActivity;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    /** the app's API; a setting, so that another server can stand in */
    public static String baseUrl = TypeActivity.Url + "/";

    public static <T> T obtainApi(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
