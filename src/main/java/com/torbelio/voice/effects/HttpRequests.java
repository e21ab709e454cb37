/*
 * Builds OkGo requests tagged with the caller's object. GET requests carry the map as query
 * parameters. POST requests carry the whole map, serialized by Gson, as a JSON body, and that JSON
 * is also logged under TAG.
 */
package com.torbelio.voice.effects;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.solvifen.util.LogUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpRequests {

    public static final String TAG = "h";

    public static GetRequest buildGetRequest(Object tag, String url, Map<String, Object> args) {
        GetRequest request = OkGo.get(url);
        request.tag(tag);
        // Only Integer and String values become parameters; a value of any other type, such as
        // Long or Boolean, is left out of the request without notice.
        if (args != null && !args.isEmpty()) {
            for (Map.Entry<String, Object> entry : args.entrySet()) {
                if (entry.getValue() instanceof Integer) {
                    request.params(entry.getKey(), (int) entry.getValue());
                } else if (entry.getValue() instanceof String) {
                    request.params(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return request;
    }

    public static PostRequest buildPostRequest(Object tag, String url, Map<String, Object> args) {
        Gson gson = new GsonBuilder().create();
        PostRequest request = OkGo.post(url);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), gson.toJson(args));
        LogUtils.info(TAG, gson.toJson(args));
        request.requestBody(requestBody);
        request.tag(tag);
        return request;
    }

}
