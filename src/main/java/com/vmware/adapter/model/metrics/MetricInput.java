/*
 * The stats of one resource with their timestamps; stats starts as an empty list, while timestamps
 * starts as null.
 */
package com.vmware.adapter.model.metrics;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class MetricInput {
    private String resourceId;
    private List<ResourceStatsInput> stats = new ArrayList<>();
    private List<String> timestamps;
}
