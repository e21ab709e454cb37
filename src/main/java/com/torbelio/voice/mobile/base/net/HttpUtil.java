/*
 * Thin wrappers over OkGo for the app's JSON API and for file transfers. Each request helper
 * builds a GET or POST with the given tag and flat string params and runs it asynchronously. It
 * then turns the reply envelope, with keys code, codemsg, result or data, into calls on an
 * ObjectCallback, ListCallback or StatusCallback. Every JSON helper forwards OkGo's onAfter to the
 * caller with the same tag. That tag is also the OkGo request tag, so requests can be cancelled by
 * it.
 */
package com.torbelio.voice.mobile.base.net;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mackie.onyxgo.R;
import com.torbelio.library.ui.views.DialogBuilder;
import com.solvifen.io.files.StorageDirs;
import com.solvifen.util.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    public static final String TAG = "NetUtil";
    private static final String CODE_KEY = "code";
    private static final String CODE_MSG_KEY = "codemsg";
    private static final String RESULT_KEY = "result";
    private static final String DATA_KEY = "data";
    private static final String RESULTS_KEY = "results";

    /**
     * Fixed message passed to onError when the body is empty or its payload can't be mapped, and
     * by requestStatus for any non-zero code.
     */
    private static final String ERROR_MSG = "解析错误";


    /**
     * Copies the params into the GET query, turning each value into text with toString(), so every
     * value must be non-null here. A null or empty map adds nothing.
     */
    private static GetRequest getRequest(Object tag, String url, Map<String, Object> params) {
        GetRequest getRequest = OkGo.get(url);
        getRequest.tag(tag);
        if (params != null && params.isEmpty() == false) {
            Set<Map.Entry<String, Object>> entrys = params.entrySet();
            for (Map.Entry<String, Object> e : entrys) {
                getRequest.params(e.getKey(), e.getValue().toString(), new boolean[0]);
            }
        }
        return getRequest;
    }

    /**
     * Same as getRequest but builds a POST form body; a null value is sent as an empty string
     * rather than dropped.
     */
    private static PostRequest postRequest(Object tag, String url, Map<String, Object> params) {
        PostRequest getRequest = OkGo.post(url);
        getRequest.tag(tag);
        if (params != null && params.isEmpty() == false) {
            Set<Map.Entry<String, Object>> entrys = params.entrySet();
            for (Map.Entry<String, Object> e : entrys) {
                getRequest.params(e.getKey(), e.getValue() != null ? e.getValue().toString() : "", new boolean[0]);
            }
        }
        return getRequest;
    }


    /**
     * okGo下载文件
     */
    public static void downloadFile(final Object tag,final String fileUrl, final String saveFileName, final FirmwareCallback firmwareCallback) {
        OkGo.post(fileUrl)
                .tag(tag)
                .execute(new FileCallback(StorageDirs.INSTANCE.getDownloadPath(), saveFileName) {
                    private ProgressBar progressBar;
                    private DialogBuilder dialogBuilder;

                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        // progressBar is set in onBefore, which OkGo calls before any progress
                        // report, so it is ready here; the float progress is truncated to an int.
                        progressBar.setProgress((int)progress);
                    }

                    @Override
                    public void onBefore(final BaseRequest request) {
                        dialogBuilder = new DialogBuilder((Activity)tag);
                        dialogBuilder.createProgressDialog(R.layout.dialog_downapk_progress)
                                .setCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog's cancel button aborts the underlying OkHttp
                                        // call.
                                        request.getCall().cancel();
                                    }
                                })
                                .setCancelable(false)
                                .showDialogOnly();
                        progressBar = dialogBuilder.getProgressBar();
                    }

                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        dialogBuilder.dismiss();
                        // Success reports code 0, and an error reports code -1 with the exception
                        // message; both close the dialog first.
                        firmwareCallback.onSuccess(tag,0);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        dialogBuilder.dismiss();
                        firmwareCallback.onError(tag, -1, e.getMessage());
                    }


                });
    }

    /**
     * GETs the URL and maps the envelope's result to clazz, or its data when result is empty.
     * Success depends only on the mapped object being non-null, not on the code field.
     */
    public static <T> void requestObject(final Object tag, String url, Map<String, Object> params, final Class<T> clazz, final ObjectCallback<T> baseCallback) {
        GetRequest getRequest = getRequest(tag, url, params);
        getRequest.execute(new StringCallback() {
            // This state lives in the anonymous callback, and each call creates a fresh instance,
            // so concurrent requests never share it.
            int code = -1;
            String codeMsg = "";
            T entry = null;

            @Override
            public void onSuccess(String responseStr, Call call, Response response) {
                try {
                    if (!TextUtils.isEmpty(responseStr)) {
                        // new JSONObject throws on a body that is not a JSON object; the catch
                        // then reports the exception message.
                        JSONObject jsonObject = new JSONObject(responseStr);
                        code = jsonObject.optInt(CODE_KEY);
                        codeMsg = jsonObject.optString(CODE_MSG_KEY);
                        String tempStr = jsonObject.optString(RESULT_KEY);
                        // For example, {"code":0,"result":"","data":{...}} has an empty result, so
                        // data is mapped; a non-empty result always wins over data.
                        Object object = JsonUtils.fromJson(TextUtils.isEmpty(tempStr) ? jsonObject.optString(DATA_KEY) : tempStr, clazz);
                        entry = (T) object;
                        if (entry != null) {
                            baseCallback.onSuccess(tag, entry);
                        } else {
                            // A null mapped object is reported as ERROR_MSG.
                            baseCallback.onError(tag, ERROR_MSG);
                        }
                    } else {
                        baseCallback.onError(tag, ERROR_MSG);
                    }
                } catch (JSONException e) {
                    baseCallback.onError(tag, e.getMessage());
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                baseCallback.onAfter(tag);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Transport or HTTP failures report the exception message, and onAfter still runs
                // afterwards.
                LogUtils.info("postObj", "onError");
                baseCallback.onError(tag, e.getMessage());
            }
        });
    }

    /**
     * POSTs the request and reports only its status. Code 0 calls onSuccess; any other code, an
     * empty body or malformed JSON calls onError.
     */
    public static <T> void requestStatus(final Object tag, String url, Map<String, Object> params, final StatusCallback baseCallback) {
        PostRequest getRequest = postRequest(tag, url, params);
        getRequest.execute(new StringCallback() {
            // Starts at -1, so errors before any code is parsed, including empty bodies and
            // transport failures, report -1.
            int code = -1;
            String codeMsg = "";

            @Override
            public void onAfter(String s, Exception e) {
                baseCallback.onAfter(tag);
            }

            @Override
            public void onSuccess(String responseStr, Call call, Response response) {
                try {
                    LogUtils.info(TAG, "responseStr = " + responseStr);
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        code = jsonObject.optInt(CODE_KEY);
                        codeMsg = jsonObject.optString(CODE_MSG_KEY);
                        if (code == 0) {
                            baseCallback.onSuccess(tag, code);
                        } else {
                            // A non-zero code is reported with the fixed ERROR_MSG, not the
                            // server's codemsg.
                            baseCallback.onError(tag, code, ERROR_MSG);
                        }
                    } else {
                        baseCallback.onError(tag, code, ERROR_MSG);
                    }
                } catch (JSONException e) {
                    baseCallback.onError(tag, code, e.getMessage());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Network failures pass the current code, which is normally still -1.
                baseCallback.onError(tag, code, e.getMessage());
            }
        });
    }

    /**
     * POSTs the request and expects result to be a JSON object whose results field holds the
     * array, as in {"code":0,"result":{"results":[...]}}. Each element is mapped to clazz.
     */
    public static <T> void requestList(final Object tag, String url, Map<String, Object> params, final Class<T> clazz, final ListCallback<T> baseCallback) {
        PostRequest postRequest = postRequest(tag, url, params);
        postRequest.execute(new StringCallback() {
            int code = -1;
            String codeMsg = "";
            List<T> entryList = null;

            @Override
            public void onSuccess(String responseStr, Call call, Response response) {
                try {
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        code = jsonObject.optInt(CODE_KEY);
                        codeMsg = jsonObject.optString(CODE_MSG_KEY);
                        JSONObject result = jsonObject.optJSONObject(RESULT_KEY);
                        // A missing or non-object result is reported as an error. The return skips
                        // the list parse, and onAfter still follows from OkGo.
                        if (result == null) {
                            baseCallback.onError(tag, ERROR_MSG);
                            return;
                        }
                        entryList = JsonUtils.fromJsonList(result.optString(RESULTS_KEY), clazz);
                        // If the list maps to null, neither onSuccess nor onError is called, so
                        // the caller sees only onAfter.
                        if (entryList != null) {
                            baseCallback.onSuccess(tag, entryList);
                        }
                    } else {
                        baseCallback.onError(tag, ERROR_MSG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    baseCallback.onError(tag, e.getMessage());
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                baseCallback.onAfter(tag);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // super is called first, so the default StringCallback handling runs before the
                // caller is told.
                super.onError(call, response, e);
                baseCallback.onError(tag, e.getMessage());
            }


        });
    }

    /**
     * Works like requestObject but is sent as a POST and reads only result, with no fallback to
     * data.
     */
    public static <T> void requestObjectDirect(final Object tag, String url, Map<String, Object> params, final Class<T> clazz, final ObjectCallback<T> baseCallback) {
        PostRequest getRequest = postRequest(tag, url, params);
        getRequest.execute(new StringCallback() {
            int code = -1;
            String codeMsg = "";
            T entry = null;

            @Override
            public void onSuccess(String responseStr, Call call, Response response) {
                try {
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        code = jsonObject.optInt(CODE_KEY);
                        codeMsg = jsonObject.optString(CODE_MSG_KEY);
                        // optString returns an empty string when result is absent, and that empty
                        // string is still handed to the mapper.
                        Object object = JsonUtils.fromJson(jsonObject.optString(RESULT_KEY), clazz);
                        entry = (T) object;
                        if (entry != null) {
                            baseCallback.onSuccess(tag, entry);
                        } else {
                            baseCallback.onError(tag, ERROR_MSG);
                        }
                    } else {
                        baseCallback.onError(tag, ERROR_MSG);
                    }
                } catch (JSONException e) {
                    baseCallback.onError(tag, e.getMessage());
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                baseCallback.onAfter(tag);
            }


            @Override
            public void onError(Call call, Response response, Exception e) {
                baseCallback.onError(tag, e.getMessage());
            }
        });
    }

    /**
     * 上传文件
     */
    public static <T> void uploadFile(final Object tag, String url, File file, final Class<T> clazz, final ObjectCallback<T> baseCallback) {
        PostRequest postRequest = OkGo.post(url);
        postRequest.tag(tag);
        postRequest.params("fileName", file.getName(), new boolean[0]);
        postRequest.params("file_data", file);
        // Forces multipart encoding, so fileName travels as a form part alongside the file.
        postRequest.isMultipart(true);

        postRequest.execute(new StringCallback() {
            int code = 0;
            String codeMsg = "";
            T entry = null;

            @Override
            public void onSuccess(String responseStr, Call call, Response response) {
                try {
                    LogUtils.info(HttpUtil.TAG, "responseStr = " + responseStr);
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        code = jsonObject.optInt(CODE_KEY);
                        codeMsg = jsonObject.optString(CODE_MSG_KEY);
                        Object object = JsonUtils.fromJson(jsonObject.optString(RESULT_KEY), clazz);
                        entry = (T) object;
                        if (entry != null) {
                            baseCallback.onSuccess(tag, entry);
                        } else {
                            baseCallback.onError(tag, ERROR_MSG);
                        }
                    } else {
                        baseCallback.onError(tag, ERROR_MSG);
                    }
                } catch (JSONException e) {
                    baseCallback.onError(tag, e.getMessage());
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                baseCallback.onAfter(tag);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                baseCallback.onError(tag, e.getMessage());
            }

        });
    }
}
