/*
 * Root of the request body hierarchy; subclasses add their own fields and pass the transaction id
 * up through this constructor.
 */
package com.nortetia.roav.base.netnew;

/**
 * Base of every JSON request body. transaction becomes the request's transactionId when none is
 * set on the builder.
 */
public class BaseRequest {
    public String transaction;

    public BaseRequest(String transaction) {
        this.transaction = transaction;
    }
}
