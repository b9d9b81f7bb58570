/*
 * Runs Request2 requests over OkHttp and reports each outcome through a ResponseCallback or an
 * EventBus event. createTask builds a Call via buildCall, which takes headers from request.params,
 * a JSON or multipart body for POST, and a client from ClientCache; start then hands that Call to
 * dispatchCall. Rest and Upload calls are enqueued with an EventCallback, while Download calls run
 * downloadFile on a background executor that streams the body to request.path. Each path calls
 * removeTask with the transaction id before reporting, and a callback that returns true suppresses
 * the EventBus post.
 */
package com.nortetia.roav.base.netnew.okhttp;

import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.Gson;
import com.dortevex.base.infra.log.Logger;
import com.nortetia.roav.base.model.ErrorEvent;
import com.nortetia.roav.base.model.ResponseWrapper;
import com.nortetia.roav.base.netnew.BaseResponse;
import com.nortetia.roav.base.netnew.ProgressListener;
import com.nortetia.roav.base.netnew.Request2;
import com.nortetia.roav.base.netnew.ResponseCallback;
import com.nortetia.roav.base.netnew.executor.AbstractExecutor;
import com.nortetia.roav.base.netnew.parser.ParserFactory;
import com.nortetia.roav.base.netnew.executor2.ExecutorFactory;
import com.nortetia.roav.base.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 用okHttp请求网络数据
 */
public class NetworkCall extends AbstractExecutor {

    static final String TAG = NetworkCall.class.getSimpleName();

    /**
     * Content type of POST bodies serialized with Gson.
     */
    static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Content type of the file part in multipart form uploads.
     */
    static final MediaType FORM_TYPE = MediaType.parse("multipart/form-data");


    public NetworkCall() {
    }

    /**
     * 用异步的方法下载
     *
     */
    private void downloadAsync(final Request2 request, final Call call) {

        // downloadFile blocks on call.execute(), so it runs on an executor sized by
        // request.threadCount.
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                // transactionId serves as the event tag, both for removeTask and for the error
                // event.
                downloadFile(request.transactionId, request.path, request.response, request.callback, request.progressListener, call);
            }
        }, ExecutorFactory.getExecutor(request.threadCount));
    }


    private RequestBody buildFormBody(Request2 request) {

        // The whole file at request.path becomes the file part, while the form fields come from
        // request.headers.
        File file = new File(request.path);
        RequestBody fileRequestBody = RequestBody.create(FORM_TYPE, file);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Tracks whether a form field named file carried the file; if none did, the file is
        // appended below as an unnamed part.
        boolean addFile = false;

        try {
            // Entries with a null key or value are skipped, and a field named file uses its value
            // as the file name of the file part.
            Set<Map.Entry<String, String>> formSet = request.headers != null ? request.headers.entrySet() : null;
            if (formSet != null) {
                for (Map.Entry<String, String> entry : formSet) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        if (entry.getKey().equals("file")) {
                            addFile = true;
                            builder.addPart(MultipartBody.Part.createFormData(entry.getKey(), entry.getValue(), fileRequestBody));
                        } else {
                            builder.addPart(MultipartBody.Part.createFormData(entry.getKey(), entry.getValue()));
                        }
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // An illegal field ends the loop at that point; the fields added so far are kept and
            // the body is still built.
            Logger.error(TAG, "add form header error, " + e.getMessage());
        }

        if (addFile == false) {
            builder.addPart(fileRequestBody);
        }

        return builder.build();
    }


    @Override
    public void start(Object task, Request2 request) {
        // The cast expects the Call that createTask produced for this request.
        dispatchCall((Call) task, request);
    }

    /**
     * 下载文件，并读取文件进度
     *
     */
    void downloadFile(String eventTag, String filePath, ResponseWrapper response, ResponseCallback callback, ProgressListener listener, Call call) {
        boolean isSuccess = false;

        // Class name of the response wrapper, carried in the ErrorEvent; empty when response is
        // null.
        String errorEventClz = response == null ? "" : response.getClass().getName();

        // Declared outside the try so the cleanup check below sees how many bytes arrived, even
        // after an exception.
        long downloadBytesRead = 0;

        try {
            Response downloadFileResponse = call.execute();
            // An error status is a failed download, not a file; the catch below reports it.
            if (!downloadFileResponse.isSuccessful()) {
                downloadFileResponse.close();
                throw new IOException("HTTP " + downloadFileResponse.code());
            }
            long totalBytes = downloadFileResponse.body().contentLength();
            long totalBytesRead = 0;
            // lastProgress starts at -1 so the first chunk always reports, even at 0 percent;
            // after that, a report happens only when the integer percent changes.
            int currProgress, lastProgress = -1;
            int bufferLen;
            byte[] buffer = new byte[2048];

            FileOutputStream fos = new FileOutputStream(filePath);
            InputStream is = downloadFileResponse.body().byteStream();
            while ((bufferLen = is.read(buffer)) != -1) {
                // Cancellation is checked between chunks, so the loop breaks with bufferLen still
                // above -1 and the download counts as failed.
                if (call.isCanceled() == false) {
                    fos.write(buffer, 0, bufferLen);
                    totalBytesRead += bufferLen;
                    downloadBytesRead = totalBytesRead;
                    // For example, 1,000,000 of 4,000,000 bytes gives 1,000,000 * 100 / 4,000,000
                    // = 25.
                    currProgress = (int) (totalBytesRead * 100 / totalBytes);
                    if (listener != null && lastProgress != currProgress) {
                        lastProgress = currProgress;
                        listener.onProgress(lastProgress);
                    }
                } else {
                    break;
                }
            }

            // 读到流末尾才算成功，中途取消不算
            isSuccess = bufferLen == -1;
            fos.close();
        } catch (Exception erro) {
            // Any exception, including the HTTP error thrown above, leaves isSuccess false and
            // falls through to cleanup and error reporting.
            Logger.debug(TAG, "download File(" + filePath + ") failed! isCancel=" + call.isCanceled(), erro);
        }

        boolean isCancel = call.isCanceled();
        Logger.debug(TAG, "download File(" + filePath + ") , success=" + isSuccess + ", cancel=" + isCancel + ", bytesRead=" + downloadBytesRead + ", intercepter=" + callback);

        //下载失败或者读取数据为0，删除文件
        if (!isSuccess || isCancel || downloadBytesRead == 0) {
            FileUtils.deleteFile(filePath);
        }

        // removeTask runs before any callback or event, whatever the outcome.
        removeTask(eventTag);

        if (isSuccess && !isCancel) {
            // A callback that returns true from onSuccess consumes the result; otherwise the
            // response wrapper is posted unchanged, with no parsed body attached.
            if (callback == null || !callback.onSuccess(response, null)) {
                if (response != null) {
                    EventBus.getDefault().post(response);
                }
            }
        } else {
            // 10010 marks a cancelled download and 10001 any other failure. The callback gets an
            // empty message, while the event says Server Error.
            int errorCode = isCancel ? 10010 : 10001;

            if (callback == null || !callback.onError(errorCode, "")) {
                EventBus.getDefault().post(new ErrorEvent<>(eventTag, errorEventClz, errorCode, "Server Error", null));
            }

        }
    }


    /**
     * 分发 Call 请求
     *
     * @param <V>    继承自 ResponseWrapper，调用接口成功后，发布的对象，这个对象会带数据结果
     */
    public <V extends ResponseWrapper, X extends BaseResponse> void dispatchCall(Call call, Request2<V, X> request) {

        Logger.debug(TAG, "do NetworkCall, type=" + request.requestType + ", threadCount=" + request.threadCount + ", url=" + request.url);

        // Request types other than these three are not dispatched.
        switch (request.requestType) {
            case Rest:
            case Upload:
                // enqueue runs the call on the client's dispatcher, which ClientCache may have
                // replaced with one built from ExecutorFactory.
                call.enqueue(new EventCallback<V, X>(request.transactionId, request.requestType, request.responseFormat, request.response, request.responseClass, request.callback));
                break;
            case Download:
                downloadAsync(request, call);
                break;
        }
    }

    @Override
    public Object createTask(Request2 request) {
        // Only builds the Call; nothing is sent until start dispatches it.
        return buildCall(request);
    }

    /**
     * 构建 Call 请求
     *
     * @param <V>    继承自 ResponseWrapper，调用接口成功后，发布的对象，这个对象会带数据结果
     */
    public <V extends ResponseWrapper, X extends BaseResponse> Call buildCall(Request2<V, X> request) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(request.url);

        // Entries of request.params are added as HTTP headers here, while request.headers supply
        // the multipart fields in buildFormBody.
        Set<Map.Entry<String, String>> headerSet = request.params != null ? request.params.entrySet() : null;
        if (headerSet != null) {
            try {
                for (Map.Entry<String, String> entry : headerSet) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        requestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            } catch (IllegalArgumentException e) {
                // A header that OkHttp rejects ends the loop, and the headers added before it are
                // kept.
                Logger.error(TAG, "add header error, " + e.getMessage());
            }
        }
        // Only POST gets a body; any other method leaves the builder at its default GET.
        if (request.method == Request2.HttpMethod.Post) {

            if (request.bodyFormat == Request2.BodyFormat.FORM) {

                Logger.debug(TAG, "Network Request, url:" + request.url + ", formHeader=" + request.headers);
                RequestBody formBody = buildFormBody(request);
                requestBuilder.post(formBody);

            } else {

                // Gson turns a null body into the JSON text null.
                String json = new Gson().toJson(request.body);
                Logger.debug(TAG, "Network Request, url:" + request.url + ", json=" + json);

                RequestBody body = RequestBody.create(JSON_TYPE, json);
                requestBuilder.post(body);

            }
        }

        // The client is fetched last, so it matches this request's threadCount, timeout, type and
        // listener.
        OkHttpClient httpClient = ClientCache.getClient(request);
        return httpClient.newCall(requestBuilder.build());
    }

    /**
     * @param <V> ResponseWrapper，提供 EventBus.post 发送的实体类并给它的成员变量 event.response 赋值
     * @param <T> BaseResponse ， Okhttp 接口请求完成后，会把 responseString 结果转换成 T 实体类
     */
    class EventCallback<V extends ResponseWrapper, T extends BaseResponse> implements Callback {
        private V event;
        private String eventClass;
        private Request2.ResponseFormat parserType;
        private String requestTag;
        private Class<T> responseClass;
        private Request2.RequestType requestType;
        private ResponseCallback<V, T> interceptor;

        public EventCallback(String requestTag, Request2.RequestType requestType, Request2.ResponseFormat parserType, V event, Class<T> responseClass, ResponseCallback<V, T> interceptor) {
            this.requestTag = requestTag;
            this.requestType = requestType;
            this.parserType = parserType;
            this.event = event;
            // The class name is captured for error events and is empty when no event is given.
            this.eventClass = event == null ? "" : event.getClass().getName();
            this.responseClass = responseClass;
            this.interceptor = interceptor;
        }

        @Override
        public void onFailure(Call call, IOException ioException) {

            Logger.debug(TAG, "onFailure, type=" + requestType + ", ioException=" + ioException);

            removeTask(requestTag);

            // A transport failure is always reported as code 10000; a callback returning true from
            // onError suppresses the ErrorEvent.
            if (interceptor == null || !interceptor.onError(10000, "Network Error")) {
                EventBus.getDefault().post(new ErrorEvent<T>(requestTag, eventClass, 10000, "Network Error", null));
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            removeTask(requestTag);

            Logger.debug(TAG, "onResponse, response=" + response + ", isSuccess=" + response.isSuccessful());

            // A status outside 200 to 299 is reported as 10001 without reading the body.
            if (!response.isSuccessful()) {

                if (interceptor == null || !interceptor.onError(10001, "Server Error")) {
                    EventBus.getDefault().post(new ErrorEvent<T>(requestTag, eventClass, 10001, "Server Error", null));
                }

            } else if (requestType == Request2.RequestType.Download || requestType == Request2.RequestType.Upload) {
                // Upload and Download responses are not parsed, so the event is posted without
                // setting its response field.
                if (interceptor == null || !interceptor.onSuccess(event, null)) {
                    if (event != null) {
                        EventBus.getDefault().post(event);
                    }
                }
            } else {

                String resultText = null;
                try {
                    // A read failure only prints the trace, and parsing then proceeds with null
                    // text.
                    resultText = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The parser is chosen by responseFormat and maps the text onto responseClass; a
                // null result is treated as a server error.
                T resp = ParserFactory.createParser(parserType).parse(resultText, responseClass);

                Logger.debug(TAG, "onResponse, type=" + requestType + ", resultText=" + resultText + ", resp=" + resp);

                if (resp == null) {
                    if (interceptor == null || !interceptor.onError(10001, "Server Error")) {
                        EventBus.getDefault().post(new ErrorEvent<T>(requestTag, eventClass, 10001, "Server Error", null));
                    }
                } else {
                    // The transaction id is stamped onto the parsed response before either outcome
                    // is reported.
                    resp.transaction = requestTag;
                    // A parsed body can still report failure; then the server's res_code and
                    // message go to onError and into an ErrorEvent that also carries resp.
                    if (resp.isSuccess()) {
                        if (interceptor == null || !interceptor.onSuccess(event, resp)) {
                            if (event != null) {
                                // This is the only path on which the parsed response is attached
                                // to the event before posting.
                                event.response = resp;
                                EventBus.getDefault().post(event);
                            }
                        }
                    } else {
                        if (interceptor == null || !interceptor.onError(resp.res_code, resp.message)) {
                            EventBus.getDefault().post(new ErrorEvent<T>(requestTag, eventClass, resp.res_code, resp.message, resp));
                        }
                    }
                }
            }
        }

    }
}
