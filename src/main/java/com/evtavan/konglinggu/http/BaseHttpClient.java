package com.evtavan.konglinggu.http;

import java.util.Map;

/**
 * The HTTP client the host offers as a service. A failed request throws an unchecked exception,
 * which a BackgroundTask hands to onResult as its error.
 */
public interface BaseHttpClient {
    String get(String url);

    String post(String url, Map<String, String> params);
}
