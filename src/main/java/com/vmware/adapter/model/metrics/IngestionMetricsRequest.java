package com.vmware.adapter.model.metrics;

import lombok.Data;

/**
 * Variables of the ingestVropsMetrics mutation
 */
@Data
public class IngestionMetricsRequest {
    private String id;
    private MetricPayloadInput input;
    private String version;
}
