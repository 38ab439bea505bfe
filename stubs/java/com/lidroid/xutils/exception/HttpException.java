/*
 * Stand-in for xUtils 2's HttpException: a request that got no answer or an answer that is not
 * 2xx.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
