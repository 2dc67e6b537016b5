// Stand-in for the MyOkHttp library (com.tsy.sdk.myokhttp): form POST and query GET over okhttp3.
package com.tsy.sdk.myokhttp;

import android.os.Handler;
import android.os.Looper;

import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * post() sends the params form-encoded, get() appends them to the url. A 2xx answer whose body is
 * a JSON object goes to onSuccess, anything else to onFailure; both on the main looper.
 */
public class MyOkHttp {
    private static OkHttpClient defaultClient;

    private final OkHttpClient client;

    public MyOkHttp() {
        this(sharedClient());
    }

    public MyOkHttp(OkHttpClient client) {
        this.client = client;
    }

    private static synchronized OkHttpClient sharedClient() {
        if (defaultClient == null) {
            defaultClient = new OkHttpClient();
        }
        return defaultClient;
    }

    public RequestBuilder post() {
        return new RequestBuilder(client, true);
    }

    public RequestBuilder get() {
        return new RequestBuilder(client, false);
    }

    public static class RequestBuilder {
        private final OkHttpClient client;
        private final boolean post;
        private String url;
        private Map<String, String> params;
        private Object tag;

        RequestBuilder(OkHttpClient client, boolean post) {
            this.client = client;
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public void enqueue(final JsonResponseHandler handler) {
            Request request;
            try {
                Request.Builder builder = new Request.Builder().tag(tag);
                if (post) {
                    FormBody.Builder form = new FormBody.Builder();
                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            if (e.getKey() != null && e.getValue() != null) {
                                form.add(e.getKey(), e.getValue());
                            }
                        }
                    }
                    builder.url(url).post(form.build());
                } else {
                    HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            if (e.getKey() != null && e.getValue() != null) {
                                httpUrl.addQueryParameter(e.getKey(), e.getValue());
                            }
                        }
                    }
                    builder.url(httpUrl.build()).get();
                }
                request = builder.build();
            } catch (RuntimeException e) {
                fail(handler, 0, "bad request: " + e.getMessage());
                return;
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(handler, 0, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    final int code = response.code();
                    String body;
                    try {
                        body = response.body() != null ? response.body().string() : "";
                    } catch (IOException e) {
                        fail(handler, code, e.toString());
                        return;
                    } finally {
                        response.close();
                    }
                    if (!response.isSuccessful()) {
                        fail(handler, code, "fail status=" + code + " body=" + body);
                        return;
                    }
                    final JSONObject json;
                    try {
                        // A body that is a JSON array fails here with "fail parse jsonobject",
                        // whereas the library's JsonResponseHandler hands an array to its own
                        // onSuccess(int, JSONArray).
                        json = new JSONObject(body);
                    } catch (JSONException e) {
                        fail(handler, code, "fail parse jsonobject, body=" + body);
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(code, json);
                        }
                    });
                }
            });
        }
    }

    private static void fail(final JsonResponseHandler handler, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(code, msg);
            }
        });
    }
}
