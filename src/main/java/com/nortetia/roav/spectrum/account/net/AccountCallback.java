/*
 * Turns an OkHttp response or transport failure into exactly one call to onSuccess or onError, run
 * on the main thread. On the network thread, onResponse reads the body into a String, closes the
 * response and sorts the status code; onFailure handles requests that got no response. Either way
 * a small task object is posted, and that task calls one of the package-private dispatch methods,
 * which builds an ApiResponse or a ResponseError. Subclasses override only the two hooks, because
 * onFailure and onResponse are final and every path goes through this routing.
 */
package com.nortetia.roav.spectrum.account.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.network.RequestListener;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.util.AppLogger;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Response;

/**
 * Parses account API responses and delivers the results on the main thread.
 */
public abstract class AccountCallback extends RequestListener {
    /**
     * One Gson shared by every callback; it is also handed to each ApiResponse, so data parsing
     * uses the same instance.
     */
    private static final Gson GSON = new Gson();
    /**
     * Bound to the main looper, so posted tasks run on the UI thread whichever thread OkHttp calls
     * back on.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Both hooks are empty by default, so a subclass overrides only the outcome it cares about.
     */
    public void onSuccess(ApiResponse response) {
    }

    public void onError(ResponseError error) {
    }

    @Override
    public final void onFailure( Throwable throwable) {
        post(RequestErrorTask.create(this, throwable));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onResponse( Response response) {
        super.onResponse(response);

        String body;
        try {
            // A response body can be read only once, so it is captured here as a String before the
            // response is closed and the result is handed to another thread.
            body = response.body().string();
            AppLogger.info(response.request().tag() + " : " + response.code());
        } catch (IOException e) {
            post(IoErrorTask.create(this, response, e));
            return;
        } finally {
            // Runs on both the success path and the IOException path, so the response is released
            // before any task is posted.
            response.close();
        }

        // Routing by status: 2xx goes to success with the raw body. 4xx is decoded as a
        // ResponseError and falls back to a parse error if Gson throws or returns null, as it does
        // for an empty body. Every other code, including 1xx, 3xx and 5xx, becomes a server error.
        // For example, 404 with a JSON error object reaches onError with that object, and 503
        // arrives as server_error.
        int code = response.code();
        if (code >= 200 && code < 300) {
            post(SuccessTask.create(this, code, body));
        } else if (code >= 400 && code < 500) {
            ResponseError error = null;
            try {
                error = GSON.fromJson(body, ResponseError.class);
            } catch (Exception ignored) {
            }
            if (error == null) {
                post(ParseErrorTask.create(this, code));
            } else {
                post(ResponseErrorTask.create(this, error));
            }
        } else {
            post(ServerErrorTask.create(this, code));
        }
    }

    private void post(Runnable task) {
        MAIN_HANDLER.post(task);
    }

    void dispatchResponse(int code, String body) {
        onSuccess(new ApiResponse(GSON, code, body));
    }

    void dispatchError(ResponseError error) {
        onError(error);
    }

    void dispatchServerError(int code) {
        onError(new ResponseError(code, ResponseError.CODE_SERVER_ERROR, "server internal error"));
    }

    void dispatchParseError(int code) {
        onError(new ResponseError(code, ResponseError.CODE_PARSE, "unknown response format"));
    }

    void onIoError(Response response, IOException e) {
        onError(new ResponseError(response.code(), ResponseError.CODE_IO, e.getMessage()));
    }

    void dispatchRequestError(Throwable throwable) {
        // -1 marks a generic request failure. An UnknownHostException (the host name could not be
        // resolved) becomes -2, and its exception text is replaced by the localized no-network
        // message.
        int code = -1;
        String message = throwable.getMessage();
        if (throwable instanceof UnknownHostException) {
            code = -2;
            message = VivaApplication.getAppContext().getString(R.string.network_not_available);
        }
        onError(new ResponseError(code, ResponseError.CODE_REQUEST, message));
    }
}
