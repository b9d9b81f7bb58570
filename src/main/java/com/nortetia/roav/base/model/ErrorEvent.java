/*
 * Plain holder for a failed request's outcome; every field is public and set once by the
 * constructor, so receivers read them directly.
 */
package com.nortetia.roav.base.model;

import com.nortetia.roav.base.netnew.BaseResponse;

/**
 * Posted when a request fails. key is the request's transaction id, eventClass the class name of
 * the wrapper that a success would have posted, and response the parsed body if there was one.
 */
public class ErrorEvent<T extends BaseResponse> {
    public String key;

    public String eventClass;

    /**
     * code and message describe the failure as given to the constructor; nothing here ties them to
     * response.res_code.
     */
    public int code;

    public String message;

    public T response;

    public ErrorEvent(String key, String eventClass, int code, String message, T response) {
        this.key = key;
        this.eventClass = eventClass;
        this.code = code;
        this.message = message;
        this.response = response;
    }
}
