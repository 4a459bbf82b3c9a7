package com.evtavan.konglinggu.http;

/**
 * Completion callback of a request: a null Throwable means success, and msg is then the reply.
 */
public interface ErrorListener {
    void onError(String msg, Throwable e);
}
