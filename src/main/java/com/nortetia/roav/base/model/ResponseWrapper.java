/*
 * Serializable holder that pairs a transaction id with its parsed response.
 */
package com.nortetia.roav.base.model;

import com.nortetia.roav.base.netnew.BaseResponse;

import java.io.Serializable;

public class ResponseWrapper implements Serializable {
    public String transactionId;

    public BaseResponse response;
}
