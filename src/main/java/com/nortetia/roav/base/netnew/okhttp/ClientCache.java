/*
 * Hands out OkHttp clients for requests, keeping one cached client for single-thread requests and
 * one for all others, each stored beside the ClientParam it was built from. getClient derives a
 * ClientParam from the request and passes it to buildClient together with the slot's previous
 * param. An equal param returns the cached client. Otherwise a new client is derived from the old
 * one, with this request's timeouts, dispatcher, socket factory and progress interceptors. The
 * static fields are the shared state, and only the synchronized getClient touches them.
 */
package com.nortetia.roav.base.netnew.okhttp;

import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.dortevex.base.infra.log.Logger;
import com.nortetia.roav.base.netnew.Request2;
import com.nortetia.roav.base.netnew.executor2.ExecutorFactory;

/**
 *  一个应用存在两个okhttpClient，threadCount 为 1 的请求用一个，其余请求用另一个
 */
public class ClientCache {
    private static final String TAG = ClientCache.class.getSimpleName();

    /**
     * Param the single-thread client was last built from; it is null until the first threadCount 1
     * request, which forces a build.
     */
    private static ClientParam singleParam;
    private static OkHttpClient singleClient;

    /**
     * Same pair for every request whose threadCount is not 1, which includes 0 and negative
     * counts.
     */
    private static ClientParam multiParam;
    private static OkHttpClient multiClient;


    /**
     * Requests with threadCount 1 share one cached client and all others share the second. Each
     * call replaces the stored param, so the slot's client is rebuilt whenever consecutive
     * requests differ. Synchronized so a slot's param and client are swapped together.
     */
    public synchronized static OkHttpClient getClient(Request2 request) {
        Logger.debug(TAG, "getClient: threadCount="+request.threadCount);
        if (request.threadCount == 1) {
            ClientParam prevParam = singleParam;
            // The new param is stored before buildClient runs, so prevParam still holds the value
            // the current client was built with.
            singleParam = ClientParam.fromRequest(request);
            singleClient = buildClient(singleClient, prevParam, singleParam);
            return singleClient;

        } else {
            ClientParam prevParam = multiParam;
            multiParam = ClientParam.fromRequest(request);
            multiClient = buildClient(multiClient, prevParam, multiParam);
            return multiClient;
        }
    }

    private static OkHttpClient buildClient(OkHttpClient client, ClientParam prevParam, final ClientParam currParam) {

        // A null prevParam means the slot has never been built, so the first call in each slot
        // always builds a client.
        if (prevParam != null && currParam.equals(prevParam)) {
            Logger.debug(TAG, "get old OkHttpClient, prevParam=" + prevParam + ", currParam="+currParam );
            return client;
        } else {
            Logger.debug(TAG, "get new OkHttpClient, prevParam=" + prevParam + ", currParam="+currParam );
            if (client == null) {
                // The first build starts from a default client, and newBuilder copies that
                // client's configuration, including its dispatcher and interceptors.
                client = new OkHttpClient();
            }
            OkHttpClient.Builder builder = client.newBuilder();
            // One timeout value applies to write, read and connect alike; for example, timeoutSec
            // 30 gives 30 seconds for each.
            builder.writeTimeout(currParam.timeoutSec, TimeUnit.SECONDS)
                    .readTimeout(currParam.timeoutSec, TimeUnit.SECONDS).connectTimeout(currParam.timeoutSec, TimeUnit.SECONDS);

            // A fresh slot counts as 0 threads, so the first build sets a new dispatcher unless
            // threadCount is 0. When only the timeout or listener changes, the dispatcher copied
            // from the old client is kept.
            int prevThreadCount = prevParam == null ? 0 : prevParam.threadCount;
            if (prevThreadCount != currParam.threadCount) {
                builder.dispatcher(new Dispatcher(ExecutorFactory.getExecutor(currParam.threadCount)));
            }

            // When the request has no factory, the default is set explicitly, so a factory from
            // the previous client is not carried over.
            if (currParam.socketFactory != null) {
                builder.socketFactory(currParam.socketFactory);
            } else {
                builder.socketFactory(SocketFactory.getDefault());
            }

            // Network interceptors come over from the previous client, so its progress ones are
            // dropped before this request's are added.
            List<Interceptor> interceptors = builder.networkInterceptors();
            if (interceptors != null && interceptors.size() > 0) {
                interceptors.clear();
            }

            // Upload progress is reported by RequestBodyInterceptor, which wraps the request body;
            // it is added only when a listener is given.
            if (currParam.type == Request2.RequestType.Upload && currParam.progressListener != null) {
                builder.networkInterceptors().add(new RequestBodyInterceptor(currParam.progressListener));
            }

            // For a Download whose filePath is empty, the response body is wrapped in
            // ProgressResponseBody. The anonymous interceptor captures currParam, which is why
            // that parameter is final.
            if (currParam.type == Request2.RequestType.Download && TextUtils.isEmpty(currParam.filePath)) {

                builder.networkInterceptors().add(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder().body(new ProgressResponseBody(response.body(), currParam.progressListener)).build();
                    }
                });

            }

            return builder.build();
        }

    }

}
