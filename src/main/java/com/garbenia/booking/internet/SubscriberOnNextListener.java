/*
 * Receives either a typed result or an error given as code and message strings.
 */
package com.garbenia.booking.internet;

public interface SubscriberOnNextListener<T> {
    void onNext(T t);
    void onError(String code, String message);
}
