/*
 * Process-wide entry point for the app's HTTP calls. Every public method takes an RxJava Observer
 * and an OkHttp RequestBody and asks the inherited apiService for the matching call. It then
 * passes that call and the observer to the inherited toSubscribe. The request body is forwarded
 * unchanged, so building and encrypting it is up to the caller. A new endpoint follows the same
 * one-line pattern: fetch the call from apiService and hand it to toSubscribe.
 */
package com.garbenia.booking.internet;

import io.reactivex.Observer;

import okhttp3.RequestBody;

public class APIFactory extends RetrofitHttpUtil {

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization makes that creation thread-safe without locking. The implicit
     * constructor also runs the RetrofitHttpUtil constructor at that moment.
     */
    private static class SingletonHolder {
        private static final APIFactory INSTANCE = new APIFactory();
    }

    /**
     * Returns the same instance on every call.
     */
    public static APIFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The observer is a raw type, so its item type is not checked against this endpoint's response
     * type at compile time.
     */
    public <T> void getMemInfo(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.getMemInfo(request), subscriber);
    }

    public <T> void signChecked(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.signChecked(request), subscriber);
    }

    public <T> void signOnPhone(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.signOnPhone(request), subscriber);
    }

    public <T> void getSignVarifyCode(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.getSignVarifyCode(request), subscriber);
    }

    public <T> void phoneSignIn(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.phoneSignIn(request), subscriber);
    }

    public <T> void thirdLogin(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.thirdLogin(request), subscriber);
    }

    public <T> void loadAds(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.loadAds(request), subscriber);
    }

    public <T> void queryAirport(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.queryAirport(request), subscriber);
    }

    public <T> void getAirline(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.getAirline(request), subscriber);
    }

    public <T> void airlines(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.airlines(request), subscriber);
    }

    public <T> void cityAirlines(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.cityAirlines(request), subscriber);
    }

    public <T> void getActivity(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.getActivity(request), subscriber);
    }

    public <T> void getUserInfo(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.getUserInfo(request), subscriber);
    }

    public <T> void signOut(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.signOut(request), subscriber);
    }

    public <T> void lowPriceRec(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.lowPriceRec(request), subscriber);
    }

    /**
     * search through queryFlightStatus work the same way as the methods above.
     */
    public void search(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.search(request), subscriber);
    }

    public void orderList(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.orderList(request), subscriber);
    }

    public void queryAgreement(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.queryAgreement(request), subscriber);
    }

    public void updateHeadImg(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.updateHeadImg(request), subscriber);
    }

    public void queryFlightStatus(Observer subscriber, RequestBody request) {
        toSubscribe(apiService.queryFlightStatus(request), subscriber);
    }
}
