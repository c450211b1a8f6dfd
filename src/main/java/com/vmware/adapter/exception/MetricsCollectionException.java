/*
 * Checked exception for metric collection failures holding an ErrorCode; with only a code given,
 * getMessage returns null, so callers logging the message should expect that.
 */
package com.vmware.adapter.exception;

public class MetricsCollectionException extends Exception {

    private static final long serialVersionUID = 771999158555588778L;
    private final ErrorCode code;
    public MetricsCollectionException(ErrorCode code) {
        this.code=code;
    }

    public MetricsCollectionException(String message, Throwable cause, ErrorCode code) {
        super(message, cause);
        this.code=code;
    }

    public MetricsCollectionException(String message, ErrorCode code) {
        super(message);
        this.code=code;
    }

    public MetricsCollectionException(Throwable cause, ErrorCode code) {
        super(cause);
        this.code=code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
