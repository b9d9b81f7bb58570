/*
 * Download failure that carries an integer code alongside a message or cause; callers read the
 * code back through getCode.
 */
package com.nortetia.roav.download.error;

public class DownloadException extends Exception {
    private String message;
    private int code;

    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public DownloadException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.message = message;
    }

    /**
     * With only a cause, the message field stays null while the superclass derives its message
     * from the cause.
     */
    public DownloadException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
