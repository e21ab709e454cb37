// Stand-in for OkGo 2.x (com.lzy.okgo.request.PostRequest): a POST of a given body, a form, or a multipart form with files.
package com.lzy.okgo.request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final Map<String, File> files = new LinkedHashMap<>();
    private boolean multipart;
    private RequestBody requestBody;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest params(String key, File file) {
        files.put(key, file);
        return this;
    }

    /** Sends the parameters as a multipart form even when no file is among them. */
    public PostRequest isMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    /** A given body is sent as it is, in place of the parameters. */
    public PostRequest requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    protected Request buildRequest() {
        RequestBody body = requestBody;
        if (body == null && (multipart || !files.isEmpty())) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                form.addFormDataPart(file.getKey(), file.getValue().getName(), RequestBody.create(OCTET_STREAM, file.getValue()));
            }
            body = form.build();
        } else if (body == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        }
        return new Request.Builder().url(url).tag(tag).post(body).build();
    }
}
