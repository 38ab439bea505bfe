/*
 * Exposes one static method per canteen report endpoint. Each posts the given map to its UrlApi
 * URL through requestBaseApi. requestBaseApi builds a fresh HttpUtil per call, copies every map
 * entry into the POST body, and hands the raw response string to the caller's CallBack. On failure
 * it logs the URL with the error message and passes that message on. A null callBack only
 * suppresses the notification; the request is still sent.
 */
package com.lorrabex.canteen.api;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Iterator;
import java.util.Map;

public class NetWorkApi {
    public static final String TAG = "Canteen";

    public static void getOrderStatApi(Map<String, String> params, CallBack callBack) {
        requestBaseApi(UrlApi.ORDERSTAT_URL, params, callBack);
    }

    public static void getProductBuyApi(Map<String, String> params, CallBack callBack) {
        requestBaseApi(UrlApi.PRODUCTBUY_URL, params, callBack);
    }

    public static void getEntStatApi(Map<String, String> params, CallBack callBack) {
        requestBaseApi(UrlApi.ENTSTAT_URL, params, callBack);
    }

    public static void getStockDiffApi(Map<String, String> params, CallBack callBack) {
        requestBaseApi(UrlApi.STOCKDIFF_URL, params, callBack);
    }

    public static void getStockInApi(Map<String, String> params, CallBack callBack) {
        requestBaseApi(UrlApi.STOCKIN_URL, params, callBack);
    }

    public static void getStockInInfoApi(Map<String, String> params, CallBack callBack) {
        requestBaseApi(UrlApi.STOCKIN_INFO_URL, params, callBack);
    }

    public static void getStockOutApi(Map<String, String> params, CallBack callBack) {
        requestBaseApi(UrlApi.STOCKOUT_URL, params, callBack);
    }

    public static void getStockOutInfoApi(Map<String, String> params, CallBack callBack) {
        requestBaseApi(UrlApi.STOCKOUT_INFO_URL, params, callBack);
    }


    /**
     * params must not be null, because keySet() is read before any request starts. Each key
     * becomes one body parameter, with its value passed through unchanged.
     */
    static void requestBaseApi(final String url, Map<String, String> params, final CallBack callBack) {

        final HttpUtil httpUtil = new HttpUtil();
        final RequestParams requestParams = new RequestParams();
        final Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.get(key);
            requestParams.addBodyParameter(key, value);
        }
        // Typing the callback as String makes xUtils deliver the response body as text in
        // responseInfo.result.
        httpUtil.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (callBack != null) {
                    callBack.onSuccess(responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

                // Only the message string reaches the caller; the HttpException itself is logged
                // nowhere and is not passed on.
                Log.e(TAG, "onFailure: " + url + " : " + s);
                if (callBack != null) {
                    callBack.onFailure(s);
                }
            }
        });
    }


    /**
     * requestBaseApi passes the response body String as result, whatever T a caller declares.
     */
    public interface CallBack<T> {
        void onSuccess(T result);

        void onFailure(String error);
    }
}
