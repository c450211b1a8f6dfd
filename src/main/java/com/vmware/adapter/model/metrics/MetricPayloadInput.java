/*
 * Carries the metric items of one ingestVropsMetrics upload with their metadata.
 */
package com.vmware.adapter.model.metrics;

import java.util.List;

import lombok.Data;

@Data
public class MetricPayloadInput {
    private List<MetricInput> data;
    private MetricMetadataInput metadata;
}
