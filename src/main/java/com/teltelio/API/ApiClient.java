/*
 * Supplies the Retrofit instances that the app's API interface calls run through. Each is aimed at
 * AppConfig.API_URL, decodes JSON with Gson, and gives connect, read and write the same timeout in
 * seconds. getClient keeps one plain instance in a static field. getAuthClient builds a fresh one
 * on each call, whose interceptor adds a bearer token to every request.
 */
package com.teltelio.API;

import com.teltelio.Class.User;
import com.teltelio.Utils.AppConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;
    private static Retrofit retrofitAuth = null;

    public static Retrofit getClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        httpClient.readTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        httpClient.writeTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS);

        // Only the first call builds a client; later calls return the cached instance, and the
        // builder made above goes unused.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getAuthClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        httpClient.readTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        httpClient.writeTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // User.token is read as each request goes out, so a token set after the client was
                // built is still sent.
                Request newRequest = request.newBuilder()
                        .addHeader("Authorization", "Bearer " + User.token)
                        .build();
                return chain.proceed(newRequest);
            }
        });

        // Each call makes a new client and overwrites retrofitAuth.
        retrofitAuth = new Retrofit.Builder()
                .baseUrl(AppConfig.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        return retrofitAuth;
    }

}
