// Stand-in for the Facebook SDK's FacebookCallback (kept under its obfuscated name h): a() is onCancel,
// a(j) onError, a(RESULT) onSuccess.
package com.facebook;

public interface h<RESULT> {
    void a();

    void a(j error);

    void a(RESULT result);
}
