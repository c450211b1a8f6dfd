/*
 * Checked exception for collection failures that carries an ErrorCode next to the usual message
 * and cause; each constructor matches one Exception constructor and adds the code, which getCode
 * returns unchanged.
 */
package com.vmware.adapter.exception;

public class CollectionRuntimeException extends Exception {

    private static final long serialVersionUID = 77199915877777878L;
    private final ErrorCode code;
    public CollectionRuntimeException(ErrorCode code) {
        this.code=code;
    }

    public CollectionRuntimeException(String message, Throwable cause, ErrorCode code) {
        super(message, cause);
        this.code=code;
    }

    public CollectionRuntimeException(String message, ErrorCode code) {
        super(message);
        this.code=code;
    }

    public CollectionRuntimeException(Throwable cause, ErrorCode code) {
        super(cause);
        this.code=code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
