/*
 * Holds an ingestion outcome flag and its error message, with Lombok-generated accessors.
 */
package com.vmware.adapter.model.assets;

import lombok.Data;

@Data
public class IngestionResponse {
    private boolean status;
    private String errorMsg;
}
