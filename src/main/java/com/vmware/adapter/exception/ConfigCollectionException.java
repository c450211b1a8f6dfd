/*
 * Checked exception for config collection that pairs the standard message and cause with an
 * ErrorCode; ConfigHandler reads the code back through getCode to keep it when rethrowing.
 */
package com.vmware.adapter.exception;

public class ConfigCollectionException extends Exception {

    private static final long serialVersionUID = 771999158555588778L;
    private final ErrorCode code;
    public ConfigCollectionException(ErrorCode code) {
        this.code=code;
    }

    public ConfigCollectionException(String message, Throwable cause, ErrorCode code) {
        super(message, cause);
        this.code=code;
    }

    public ConfigCollectionException(String message, ErrorCode code) {
        super(message);
        this.code=code;
    }

    public ConfigCollectionException(Throwable cause, ErrorCode code) {
        super(cause);
        this.code=code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
