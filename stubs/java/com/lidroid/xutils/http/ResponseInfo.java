/*
 * Stand-in for xUtils 2's ResponseInfo: the answer of a request; result is the response body.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    @SuppressWarnings("unchecked")
    public ResponseInfo(Object result) {
        this.result = (T) result;
    }
}
