/*
 * Stand-in for xUtils 2's HttpHandler: the handle of one request; a cancelled one calls nothing
 * back.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
