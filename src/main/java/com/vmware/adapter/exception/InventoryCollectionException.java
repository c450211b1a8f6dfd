/*
 * Checked exception for inventory collection that carries an ErrorCode along with the optional
 * message and cause; getCode hands back the code given at construction.
 */
package com.vmware.adapter.exception;

public class InventoryCollectionException extends Exception {

    private static final long serialVersionUID = 771999158888888778L;
    private final ErrorCode code;
    public InventoryCollectionException(ErrorCode code) {
        this.code=code;
    }

    public InventoryCollectionException(String message, Throwable cause, ErrorCode code) {
        super(message, cause);
        this.code=code;
    }

    public InventoryCollectionException(String message, ErrorCode code) {
        super(message);
        this.code=code;
    }

    public InventoryCollectionException(Throwable cause, ErrorCode code) {
        super(cause);
        this.code=code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
