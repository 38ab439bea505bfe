/*
 * Wraps the xUtils HttpUtils client. Each send first sets a 60-second connection timeout and a
 * 5-minute socket timeout, then passes the request on with a callback that forwards success and
 * failure to the caller's callback, skipping it when it is null.
 */
package com.lorrabex.canteen.api;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtil extends HttpUtils {

    public HttpUtil() {
        super();
    }

    @Override
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {

        // Both values are in milliseconds: 60 * 1000 = 60000 and 5 * 60 * 1000 = 300000. They are
        // set on this client, so they also hold for its later requests.
        configTimeout(60 * 1000);
        configSoTimeout(5 * 60 * 1000);

        // Only onSuccess and onFailure are overridden here, so the caller's other RequestCallBack
        // hooks receive nothing from this wrapper.
        return super.send(method, url, params, new RequestCallBack<T>() {

            @Override
            public void onSuccess(ResponseInfo<T> responseInfo) {

                if (callBack != null) {
                    callBack.onSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

                if (callBack != null) {
                    callBack.onFailure(e, s);
                }
            }
        });
    }
}
