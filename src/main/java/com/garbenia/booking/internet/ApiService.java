/*
 * Declares the emp endpoints as Retrofit methods; RetrofitHttpUtil builds the implementation
 * against PostToServer.SERVER. Each call returns an RxJava2 Observable that sends its request only
 * when subscribed. Paths have no leading slash, so Retrofit resolves them under the base URL. Gson
 * parses each answer into the named bean, or into a raw JsonObject where no bean is given.
 */
package com.garbenia.booking.internet;

import com.google.gson.JsonObject;
import com.garbenia.booking.bean.AirLinesBean;
import com.garbenia.booking.bean.BaseResponse;
import com.garbenia.booking.bean.FlightStatusListBean;
import com.garbenia.booking.bean.LoadAdsBean;
import com.garbenia.booking.bean.LowPriceRecBean;
import com.garbenia.booking.bean.MemInfoBean;
import com.garbenia.booking.bean.OderListBean;
import com.garbenia.booking.bean.QueryAgreementBean;
import com.garbenia.booking.bean.SearchBean;
import com.garbenia.booking.bean.SignCheckBean;
import com.garbenia.booking.bean.SignOnPhoneBean;
import com.garbenia.booking.bean.ThirdLoginBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The emp API (base PostToServer.SERVER). Every call posts a JSON body.
 */
public interface ApiService {

    @POST("emp/app/zh_CN/user/getIndexMemInfo.html")
    Observable<MemInfoBean> getMemInfo(@Body RequestBody body);

    @POST("emp/app/zh_CN/user/signChecked.html")
    Observable<SignCheckBean> signChecked(@Body RequestBody body);

    @POST("emp/app/zh_CN/user/signOnPhone.html")
    Observable<SignOnPhoneBean> signOnPhone(@Body RequestBody body);

    /**
     * Returns the bean-package BaseResponse, as do signOut and updateHeadImg; only phoneSignIn
     * uses the gateway one.
     */
    @POST("emp/app/zh_CN/user/getSignVarifyCode.html")
    Observable<BaseResponse> getSignVarifyCode(@Body RequestBody body);

    /**
     * Fully qualified because it is http.models.BaseResponse, a different class from the imported
     * bean BaseResponse, with its own ok, error and login fields.
     */
    @POST("emp/app/zh_CN/user/phoneSignIn.html")
    Observable<com.garbenia.booking.http.models.BaseResponse> phoneSignIn(@Body RequestBody body);

    @POST("emp/app/zh_CN/user/thirdLogin.html")
    Observable<ThirdLoginBean> thirdLogin(@Body RequestBody body);

    @POST("emp/app/zh_CN/home/loadAds.html")
    Observable<LoadAdsBean> loadAds(@Body RequestBody body);

    /**
     * A raw Gson JsonObject, as for getAirline and getUserInfo: callers read the fields by name,
     * and no bean type checks the shape.
     */
    @POST("emp/app/zh_CN/home/queryAirport.html")
    Observable<JsonObject> queryAirport(@Body RequestBody body);

    @POST("emp/app/zh_CN/home/getAirline.html")
    Observable<JsonObject> getAirline(@Body RequestBody body);

    @POST("emp/app/zh_CN/home/airlines.html")
    Observable<AirLinesBean> airlines(@Body RequestBody body);

    @POST("emp/app/zh_CN/home/cityAirlines.html")
    Observable<AirLinesBean> cityAirlines(@Body RequestBody body);

    /**
     * This path and lowPriceRec's have no app/zh_CN segment, unlike the others; the answer is
     * parsed into the same AirLinesBean as airlines.
     */
    @POST("emp/home/activity.html")
    Observable<AirLinesBean> getActivity(@Body RequestBody body);

    @POST("emp/app/zh_CN/user/getUserInfo.html")
    Observable<JsonObject> getUserInfo(@Body RequestBody body);

    @POST("emp/app/zh_CN/user/signOut.html")
    Observable<BaseResponse> signOut(@Body RequestBody body);

    @POST("emp/home/lowPriceRec.html")
    Observable<LowPriceRecBean> lowPriceRec(@Body RequestBody body);

    @POST("emp/app/zh_CN/home/search.html")
    Observable<SearchBean> search(@Body RequestBody body);

    @POST("emp/app/zh_CN/order/orderList.html")
    Observable<OderListBean> orderList(@Body RequestBody body);

    @POST("emp/app/zh_CN/home/queryAgreement.html")
    Observable<QueryAgreementBean> queryAgreement(@Body RequestBody body);

    @POST("emp/app/zh_CN/user/updateHeadImg.html")
    Observable<BaseResponse> updateHeadImg(@Body RequestBody body);

    @POST("emp/app/zh_CN/home/queryFlightStatus.html")
    Observable<FlightStatusListBean> queryFlightStatus(@Body RequestBody body);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String fileUrl);
}
