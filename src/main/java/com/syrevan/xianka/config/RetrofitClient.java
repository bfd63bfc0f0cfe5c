/*
 * Builds and caches one process-wide ApiService. Retrofit runs it over an OkHttp client with fixed
 * timeouts, AuthInterceptor and the TLS settings from SslUtils. The base URL comes from Prefs
 * "host" and falls back to baseUrl. resetService rebuilds the service unconditionally, so a
 * changed host takes effect for later getService callers.
 */
package com.syrevan.xianka.config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import com.syrevan.xianka.common.Prefs;

public class RetrofitClient {

    private static Converter.Factory scalarsFactory = ScalarsConverterFactory.create();
    private static Converter.Factory gsonFactory = GsonConverterFactory.create();
    private static CallAdapter.Factory rxCallAdapterFactory = RxJava2CallAdapterFactory.create();
    /**
     * Null until the first getService or resetService call. Both of them overwrite it.
     */
    private static ApiService service;


    /**
     * Used only when Prefs holds no "host" value.
     */
    public static String baseUrl = "https://app.example/";

    //单例
    public static ApiService getService() {
        if (service == null) {
            // Retrofit tries converter factories in the order added, so String and primitive types
            // go through scalars and everything else through Gson.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(createClient())
                    .baseUrl(Prefs.getString("host", baseUrl))
                    .addConverterFactory(scalarsFactory)
                    .addConverterFactory(gsonFactory)
                    .addCallAdapterFactory(rxCallAdapterFactory)
                    .build();

            service = retrofit.create(ApiService.class);
        }
        return service;
    }


    /**
     * Every call builds a new client with its own AuthInterceptor and connection pool.
     */
    public static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read and write time out after 30 seconds, connecting after 10 seconds.
        builder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);


        // Registered as an application interceptor, so it sees each call once, and its 888 retry
        // happens inside that single interception.
        builder.addInterceptor(new AuthInterceptor());

        // getSslConfig supplies no certificates, so the platform default trust store is used.
        SslUtils.SslConfig sslConfig = SslUtils.getSslConfig();
        builder.sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager);
        OkHttpClient client = builder.build();
        return client;
    }


    /**
     * Replaces the cached service even if one exists. References already taken keep the old
     * instance and its old host.
     */
    public static void resetService() {
        Retrofit retrofit = new Retrofit.Builder()
                .client(createClient())
                .baseUrl(Prefs.getString("host", baseUrl))
                .addConverterFactory(scalarsFactory)
                .addConverterFactory(gsonFactory)
                .addCallAdapterFactory(rxCallAdapterFactory)
                .build();
        service = retrofit.create(ApiService.class);
    }


}
