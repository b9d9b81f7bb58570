/*
 * Base for executors that turn a request into a task of type M and track it until it is removed.
 * execute builds the task and logs it; when the task is not null, execute stores it in pending
 * under the request's transaction id before start runs it. execute is synchronized on each
 * executor instance.
 */
package com.nortetia.roav.base.netnew.executor;

import com.dortevex.base.infra.log.LogUtils;
import com.nortetia.roav.base.model.ResponseWrapper;
import com.nortetia.roav.base.netnew.BaseResponse;
import com.nortetia.roav.base.netnew.Executor2;
import com.nortetia.roav.base.netnew.Request2;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractExecutor<M> implements Executor2 {
    private static final String TAG = AbstractExecutor.class.getSimpleName();

    protected ConcurrentHashMap<String, M> pending = new ConcurrentHashMap<>(4);

    /**
     * Returns null when nothing is pending under that id.
     */
    protected M removeTask(String transaction) {
        return pending.remove(transaction);
    }

    @Override
    public synchronized <V extends ResponseWrapper, X extends BaseResponse> void execute(Request2<V, X> request) {
        M task = createTask(request);
        LogUtils.log(TAG, "start task, transaction=" + request.transactionId + ", call=" + task);
        if (task != null) {
            // A second request with the same id replaces the earlier entry.
            pending.put(request.transactionId, task);
            start(task, request);
        }
    }

    public abstract <V extends ResponseWrapper, X extends BaseResponse> M createTask(Request2<V, X> request);

    public abstract <V extends ResponseWrapper, X extends BaseResponse> void start(M task, Request2<V, X> request);
}
