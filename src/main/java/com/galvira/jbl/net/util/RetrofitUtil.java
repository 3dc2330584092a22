/*
 * Creates Retrofit APIs that parse JSON with Gson and return RxJava 2 types.
 */
package com.galvira.jbl.net.util;

import com.galvira.jbl.chs.activity.TypeActivity;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    /** the app's API; a setting, so that another server can stand in */
    public static String baseUrl = TypeActivity.Url + "/";
    /**
     * One OkHttpClient is shared by every API created here, so they share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * baseUrl is read at each call, so a change only reaches APIs created afterwards.
     */
    public static <T> T obtainApi(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
