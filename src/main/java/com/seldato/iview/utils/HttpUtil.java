package com.seldato.iview.utils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * One shared OkHttp client for downloads that need the raw body, such as gifs.
 */
public class HttpUtil {
    private static HttpUtil mInstance;
    private final OkHttpClient mClient = new OkHttpClient();

    public static synchronized HttpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new HttpUtil();
        }
        return mInstance;
    }

    /**
     * Blocking GET; the caller reads and closes the body.
     */
    public Response getGif(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        return mClient.newCall(request).execute();
    }
}
