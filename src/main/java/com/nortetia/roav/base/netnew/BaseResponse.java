/*
 * Common reply fields shared by every parsed response type.
 */
package com.nortetia.roav.base.netnew;

/**
 * Base of every parsed response. transaction is set by NetworkCall to the request's transaction
 * id; res_code 0 means success.
 */
public class BaseResponse {
    public int res_code;

    public String message;

    public String transaction;

    /**
     * Any nonzero res_code, negative ones included, counts as failure.
     */
    public boolean isSuccess() {
        return res_code == 0;
    }
}
