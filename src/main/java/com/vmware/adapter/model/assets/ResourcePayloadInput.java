/*
 * Carries the resources of one ingestVropsResources upload together with their metadata.
 */
package com.vmware.adapter.model.assets;

import java.util.List;

import lombok.Data;

@Data
public class ResourcePayloadInput {
    private List<ResourceInput> data;
    private ResourceMetadataInput metadata;
}
