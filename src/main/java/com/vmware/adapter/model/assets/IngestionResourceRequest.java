package com.vmware.adapter.model.assets;

import lombok.Data;

/**
 * Variables of the ingestVropsResources mutation
 */
@Data
public class IngestionResourceRequest {
    private String id;
    private ResourcePayloadInput input;
    private String version;
}
