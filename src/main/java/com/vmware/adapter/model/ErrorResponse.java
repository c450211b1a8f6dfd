/*
 * Pairs an ErrorCode with a message text; Lombok generates the accessors and the two-argument
 * constructor.
 */
package com.vmware.adapter.model;

import com.vmware.adapter.exception.ErrorCode;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ErrorResponse {
    private ErrorCode errorCode;
    private String errorMessage;
}
