/*
 * Builds one Retrofit ApiService on an OkHttp client with fixed timeouts, Gson conversion and
 * RxJava2 call adapters. Subclasses construct it, take an endpoint's Observable from
 * getApiService, and hand it with an Observer to toSubscribe, which runs the request off the main
 * thread.
 */
package com.garbenia.booking.internet;

import com.garbenia.booking.http.PostToServer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the emp API: Gson answers, RxJava2 Observables.
 */
public class RetrofitHttpUtil {
    /**
     * Seconds, set separately for connect, read and write, so one call can run past 20 seconds in
     * total.
     */
    private static final int DEFAULT_TIMEOUT = 20;

    protected ApiService apiService;

    protected RetrofitHttpUtil() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(PostToServer.SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // The converter and call-adapter factories must be added before build; without them the
        // bean and Observable return types fail when the proxy is created or called.
        apiService = retrofit.create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }

    /**
     * Requests on an io thread and answers the observer on the main thread.
     */
    protected <T> void toSubscribe(Observable<T> o, Observer<T> s) {
        // Disposing the subscription cancels the OkHttp call; unsubscribeOn(io) keeps that
        // cancellation off the main thread.
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }
}
