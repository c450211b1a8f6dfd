/*
 * Enumerates scalar and array value types, with no behaviour of their own.
 */
package com.vmware.adapter.model;

public enum DataType {
    STRING,INTEGER,NUMBER,BOOLEAN,STRING_ARRAY,INTEGER_ARRAY,DOUBLE,NUMBER_ARRAY;
}
