/*
 * Metadata bean for one metrics push, giving resource type, whether it carries costs or usage
 * stats, time granularity, metric keys, and the payload's index and count.
 */
package com.vmware.adapter.model.metrics;

import com.vmware.adapter.model.ResourceType;
import lombok.Data;

import java.util.List;

@Data
public class MetricMetadataInput {
    private ResourceType resourceType;
    private MetricCollectionType collectionType;
    private CollectionGranularity collectionGranularity;
    private String collectorId;
    private String vCenterId;
    private List<MetricKeyInput> keys;
    private String collectedAt; // timestamp
    private int payloadIndex;
    private int noOfPayloads;
    private boolean hasMorePayloads;
}
