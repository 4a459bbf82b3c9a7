package com.evtavan.konglinggu.http;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The app's one HTTP client. Params go out as a form.
 */
public class OkHttpHelper implements BaseHttpClient {
    /**
     * Names a base URL such as http://127.0.0.1:8080. When set, each request keeps its path and
     * goes to that base instead of the scheme and host that the code names.
     */
    public static final String SERVER_PROPERTY = "lingxin.server";

    private static OkHttpHelper instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private OkHttpHelper() {
    }

    public static synchronized OkHttpHelper getInstance() {
        if (instance == null) {
            instance = new OkHttpHelper();
        }
        return instance;
    }

    @Override
    public String get(String url) {
        return execute(new Request.Builder().url(resolve(url)).get().build());
    }

    @Override
    public String post(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return execute(new Request.Builder().url(resolve(url)).post(form.build()).build());
    }

    /**
     * Posts the params and parses the reply. A failed request, or a reply that does not parse,
     * gives null.
     */
    public JSONObject getJson(String url, Map<String, String> params) {
        try {
            return new JSONObject(post(url, params));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private HttpUrl resolve(String url) {
        HttpUrl target = HttpUrl.get(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return target;
        }
        HttpUrl base = HttpUrl.get(server);
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    private String execute(Request request) {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + request.url());
            }
            return response.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
